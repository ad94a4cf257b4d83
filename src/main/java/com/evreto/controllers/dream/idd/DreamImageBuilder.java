/*
 * Builds in-memory images of Dream and Sapir controllers, either fresh with default fields or by
 * parsing a stored image into a tree of numbered containers and turning it into typed, linked
 * device objects. Loading runs in phases: system fields from container 1, empty placeholder
 * objects for containers 4 to 51 sized by count fields, parsed values laid over those
 * placeholders, and then a fixed chain of wireup steps that resolve the index references between
 * objects. Program sequences are parsed from a text leaf into units of valves and valve groups.
 * Saving writes a non-empty image to the same per-device file name that createDevice(ID) reads
 * back. The field factory and image parser are injected through setters before initialize.
 */
package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Container;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.Leaf;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Battery;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.DrainageSite;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.InfluenceDataPolicy;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RTU;
import com.evreto.controllers.dream.model.Sapir;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.model.WaterSourceProgram;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.ImageBuilder;
import com.evreto.server.core.ImageParser;
import com.evreto.server.core.Initializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Image builder for Dream and Sapir devices; it keeps no per-device state, so one instance can
 * build and save many devices, each call working only on the Device it creates or receives.
 */
public class DreamImageBuilder implements ImageBuilder, Initializable {

	/**
	 * Logger for the broken references that are skipped while building, which are only logged as
	 * warnings.
	 */
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Supplies field lists for containers, system fields and sequence positions, plus container
	 * class names and count fields.
	 */
	@CheckInitialized
	private FieldFactory fieldFactory;
	/**
	 * Turns an image stream into the Container tree that buildImage and unserializePrograms walk.
	 */
	@CheckInitialized
	private ImageParser imageParser;
	
	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
	}

	/**
	 * The builder opens nothing that outlives a single call, so there is nothing to release here.
	 */
	@Override
	public void terminate() throws DreamException {
	}
	
	@Override
	public Device createDevice()  throws DreamException {
		// The current time in whole seconds becomes the serial, so two devices created within the
		// same second share a serial and an ID.
		long serial = System.currentTimeMillis()/1000;
		Dream o = newDevice(new ID(serial));
		// Container 1 with index 0 holds the device-level fields.
		o.setFields(fieldFactory.createFields(1, 0));	// device specific fields
		o.setSerialNumber((int)serial);
		return o;
	}
	
	/**
	 * Loads the device from its per-device image file if one exists; otherwise it builds a fresh
	 * device with factory defaults.
	 */
	@Override
	public Device createDevice(ID did) throws DreamException {
		// The file name comes from the IDD index alone, the same name saveDevice writes to.
		File f = new File(Environment.makeTargetImageFileName(did.getIddIndex()));
		if (!f.exists()) {
			Dream o = newDevice(did);
			o.setFields(fieldFactory.createFields(1, 0));
			fieldFactory.setDefaults(o.getFields().values());
			o.setSerialNumber(did.getIddIndex());
			// Field 264 of container 1 holds the device type code that createDeviceID decodes,
			// where 3 means Sapir, so a default device that is saved and later reloaded keeps its
			// type.
			o.getField(264).setValue(did.getDeviceType().isSapir() ? 3 : 0);
			return o;
		}
		// FileInputStream declares FileNotFoundException, for example when the file vanishes
		// between the exists check and the open, so that case is wrapped; the three-argument
		// overload closes the stream.
		try {
			return createDevice(did, new FileInputStream(f));
		} catch (FileNotFoundException e) {
			throw new DreamException(e);
		}
	}

	/**
	 * Parses the stream and builds the device; when deviceID is null, buildImage derives the type
	 * and serial from the image itself.
	 */
	@Override
	public Device createDevice(ID deviceID, InputStream input) throws DreamException {
		try {
			Container imageRoot = imageParser.parseImage(input);
			return buildImage(imageRoot, deviceID);
		} catch (DreamException e) {
			throw e;
		} catch (Throwable e) {
			throw new DreamException(e);
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Writes the device image to its per-device file; a null device is ignored.
	 */
	@Override
	public void saveDevice(Device device) throws DreamException {
		if (device == null) return;
		final ID deviceID = device.getId();
		final DeviceImage image = device.getImage();
		
		OutputStream os = null;
		try {
			// A null or empty image is skipped, so an existing file is left untouched instead of
			// being truncated, because FileOutputStream truncates the file as it opens it.
			if (image != null && !image.isEmpty()) {
				File f = new File(Environment.makeTargetImageFileName(deviceID.getIddIndex()));	
				log.trace(String.format("persisting [%d] image to [%s]", deviceID.getIddIndex(), f.getPath()));
				os = new FileOutputStream(f);
				device.save(os);
				log.trace(String.format("image [%d] saved", deviceID.getIddIndex()));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DreamException(e);
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Derives an ID from the first container 1 node: field 264 chooses the type and field 249 the
	 * serial. Example: leaves "3" and "1234" give ID(SAPIR, 1234), while an unparseable type
	 * leaves 0, which maps to DREAM.
	 */
	protected ID createDeviceID(Container root) {
		int type = 0, serial = 0;
		Container c = root.getContainers(1).get(0);
		try {
			type = Integer.parseInt(c.getLeafValue(264));
		} catch (Exception e) {
			//do nothing we'll assume it's a dream device
		}
		
		try {
			serial = Integer.parseInt(c.getLeafValue(249));
		} catch (Exception e) {
			//no readable serial number, we just use zero
		}
		
		return new ID(type == 3 ? DeviceType.SAPIR : DeviceType.DREAM, serial);
	}
	
	/**
	 * Builds a complete device from a parsed image; the phase order matters because each phase
	 * looks up objects and fields set by the earlier ones.
	 */
	protected Device buildImage(Container root, ID deviceID) throws Exception {
		if (deviceID == null) deviceID = createDeviceID(root);
		final Device device = newDevice(deviceID);
		List<Container> nodes = root.getContainers(1);
		// Without a container 1 node there are no system fields and so no object counts, so the
		// build stops here.
		if (nodes.isEmpty()) throw new DreamException(String.format("empty image %d, aborting", deviceID.getIddIndex()));
		List<ImageField> fields = fieldFactory.createFields(nodes.get(0));
		device.setFields(fields); // system fields
		
		// Every placeholder first gets factory default fields; the second loop then overwrites the
		// fields of objects that have a parsed node. Objects without a node keep their defaults,
		// and nodes beyond the counted range are ignored because no placeholder matches them.
		for (int container = 4; container <= 51; container++)
			createPlaceholders(device, container);
		
		for (int container = 4; container <= 51; container++)
			setFields(root, device, container);
		
		// Groups resolve valves from the image and programs need groups that already hold valves,
		// so wireupGroups must follow wireupValves and wireupPrograms must follow wireupGroups.
		// applyPositions needs the site and meter fields already set.
		wireupBattery(root, device);
		wireupWaterSources(root, device);
		wireupWaterPumps(root, device);
		wireupFertsites(root, device);
		wireupFertilizers(root, device);
		wireupFilterSites(root, device);
		wireupFilters(root, device);
		wireupLines(root, device); //wiring up valves and lines still requires 2 steps, so be careful where you mess with them ...
		wireupValves(root, device);
		wireupGroups(root, device);
		wireupPrograms(root, device);
		wireupDavis(root, device);
		wireupAnalogInputs(root, device);
		wireupRTUs(root, device);
		wireupDrainagesites(root, device);
		wireupInfluences(root, device);
		applyPositions(device);
		wireupAlarms(root, device);
		
		// The serial is taken from the ID that was passed in or derived, not from the image field.
		device.setSerialNumber(deviceID.getIddIndex());
		device.imageReady();
		return device;
	}
	
	/**
	 * Gives consecutive positions from 0, in the order getObjects returns them, separately to
	 * central fert sites, central filter sites and free-type water meters. Example: fert sites 1
	 * and 3 central with 2 not central gives positions 0 and 1, and site 2 gets none.
	 */
	private void applyPositions(Device device) {
		DeviceImage image = device.getImage();
		int position = 0;
		for (FertSite site : image.getObjects(FertSite.class)) {
			if (site.isCentral()) site.setPosition(position++);
		}
		position = 0;
		for (FilterSite site : image.getObjects(FilterSite.class)) {
			if (site.isCentral()) site.setPosition(position++);
		}
		position = 0;
		for (WaterMeter wm: image.getObjects(WaterMeter.class)) {
			if (wm.getType().isFree()) wm.setPosition(position++);
		}
	}

	/**
	 * fill in the image store with empty placeholder objects
	 */
	protected void createPlaceholders(Device device, int container) throws Exception { 
		// A container with no class name has no object representation and gets no placeholders.
		String containerClass = fieldFactory.getContianerClass(container);
		if (containerClass == null) return;
		DeviceImage image = device.getImage();
		ID did = device.getId();
		// The count comes from the device's system fields, so the system fields must be set before
		// this runs.
		int amount = getTotalContainers(device, container);
		
		for (int i = 1; i <= amount; i++) {
			// Reflection needs each container class to have a public constructor taking a single
			// ID; objects get 1-based indices that match the node indices used later by getObject.
			Class<?> cls  = Class.forName(containerClass);
			Constructor<?> ct = cls.getConstructor(new Class[] { ID.class });
			DeviceObject object = (DeviceObject)ct.newInstance(new Object[] { new ID(did, container, i) });
			object.setDevice(device);
			image.addObject(object);
			object.setFields(fieldFactory.createFields(container, i));
		}
	}
	
	/**
	 * create empty object for image population
	 */
	protected Dream newDevice(ID did) {
		if (did == null) return null;
		return did.isPartOf(DeviceType.DREAM) ? new Dream(did) : new Sapir(did);
	}
	
	protected int getTotalContainers(Device device, int container) {
		// The battery count is fixed at 1 rather than read from a field.
		if (container == 37) return 1; //there is only 1 battery
		
		int totalField 			= fieldFactory.getTotalReferenceField(container);
		String containerClass 	= fieldFactory.getContianerClass(container);
		ImageField field 		= device.getField(totalField);
		
		// Containers without a count field or a class get no objects.
		if (field == null || containerClass == null) return 0; //some containers do not have a total count field
		
		int amount = field.getIntValue();
		// Nine fertilizer sets are made per counted unit, and wireupFertsites relies on this
		// layout. Example: a count of 4 yields sets 1 to 36.
		if (container == 23) amount *= 9; //special case for fertilizer sets, 9 sets per fert site
		
		return amount;
	}

	/**
	 * Replaces an object's default fields with values parsed from its node, matched by container
	 * and node index.
	 */
	protected void setFields(Container root, Device device, int container) throws Exception {
		DeviceImage image 	= device.getImage();
		List<Container> nodes = root.getContainers(container);
		for (Container node: nodes) {
			DeviceObject object = image.getObject(container, node.getIndex());
			if (object != null) object.setFields(fieldFactory.createFields(node));
		}
	}
	
	/**
	 * getTotalContainers always reports one battery for container 37, so a placeholder normally
	 * already exists; this only fills the gap when none was made.
	 */
	protected void wireupBattery(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		if (image.getObject(37, 1) == null) //if we did not already create a battery for this image
		{
			Battery battery = new Battery(new ID(device.getId(), 37, 1));
			battery.setFields(fieldFactory.createFields(37, 1));
			// The cast holds because newDevice only makes Dream or Sapir, a Dream subtype.
			battery.setDaqRate(((Dream)device).getBatteryLogRate());
			image.addObject(battery);
		}
	}
	
	protected void wireupWaterSources(Container root, Device device) throws Exception {
		// Water source programs must have their fields and stage data before sources link to them.
		makeWaterSourcePrograms(root, device); //this must be 1st !!!
		DeviceImage image 		= device.getImage();
		List<Container> nodes 	= root.getContainers(7);
		for (Container node: nodes) {
			WaterSource source				= (WaterSource)image.getObject(7, node.getIndex());
			if (source == null) continue;
			// Meter and program are looked up by indices held in the source's own fields; a
			// missing one is set as null.
			WaterMeter meter 				= (WaterMeter)image.getObject(6, source.getWaterMeterIndex());
			source.setWaterMeter(meter);
			WaterSourceProgram program		= (WaterSourceProgram)image.getObject(9, source.getProgramIndex());
			source.setProgram(program);
		}		
	}
	
	/**
	 * Links each pump to the water source named by the pump's source index; unknown pumps or
	 * sources are logged and skipped.
	 */
	protected void wireupWaterPumps(Container root, Device device) throws Exception {
		final DeviceImage image = device.getImage();
		ID did = device.getId();
		final List<Container> nodes = root.getContainers(8);
		for (Container node: nodes) {
			WaterPump pump = (WaterPump)image.getObject(8, node.getIndex());
			if (pump == null) {
				log.warn(String.format("%d, unexpected pump %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			WaterSource source = (WaterSource)image.getObject(7, pump.getSourceIndex());
			if (source == null) {
				log.warn(String.format("%d, unexpected water source index %d", did.getIddIndex(), pump.getSourceIndex()));
				continue;
			}
			
			source.setPump(pump);
		}
	}

    /**
     * Loads each water source program's fields plus per-stage data from its container 10 child
     * nodes.
     */
    protected void makeWaterSourcePrograms(Container root, Device device) throws Exception {
 		DeviceImage image = device.getImage();
		List<Container> nodes = root.getContainers(9);
		for (Container node: nodes) {
			WaterSourceProgram program = (WaterSourceProgram)image.getObject(9, node.getIndex());
			if (program == null) continue;
			
			program.setFields(fieldFactory.createFields(node));
			List<Container> stages = node.getContainers(10);
			for (Container stageNode: stages) {		
				// Stage nodes are 1-based and stages are 0-based, so node 1 is stage 0.
				int stage 		= stageNode.getIndex()-1;
				Leaf leaf 		= stageNode.getLeaf(104);		
				if (leaf != null) {
					// Leaf 104 is stored in thousandths; for example, 2500 becomes a stage limit
					// of 2.5.
					float value = (float)leaf.getIntValue() / 1000f;
					program.setStageLimit(stage, value);
				}
									
				leaf 			= stageNode.getLeaf(103);
				if (leaf != null) {
					int map = leaf.getIntValue();
					program.setPumpMap(stage, map);
				}				
			}

			image.addObject(program);
		}
	}

	/**
	 * Resolves each valve group's member valves from the comma-separated key:value list in field
	 * 100; only the value part is used, as a valve index in container 11.
	 */
	protected void wireupGroups(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(24);
		for (Container node: nodes) {
			ValveGroup group 	= (ValveGroup)image.getObject(24, node.getIndex());
			if (group == null) {
				log.warn(String.format("%d, unexpected object %s", did.getIddIndex(), node));
				continue;
			}
			
			ImageField field 	= group.getField(100);
			if (field == null) continue;
							
			String value 		= field.getValue().toString().trim();
			if (value.isEmpty()) continue;

			// Spring's tokenizer trims tokens and drops empty ones. Example: "1:5, 2:7" gives
			// "1:5" and "2:7", which add valves 5 and 7.
			String[] split 		= StringUtils.tokenizeToStringArray(value, ","); // each token is in the format of key:value
			
			for (String vstring: split) {
				String[] part	= StringUtils.tokenizeToStringArray(vstring, ":");
				// A token without exactly one key and one value aborts the whole image build
				// rather than just this group.
				if (part == null || part.length != 2) throw new DreamException("invalid value format of field: " + field.getSignature());
				
				int vindex 		= Integer.parseInt(part[1]);
				Valve valve 	= (Valve)image.getObject(11, vindex);
				// Valve indices with no matching valve are skipped without a warning.
				if (valve != null) group.addValve(valve);
			}
		}
	}

	/**
	 * Links each fertilizer to its agitator (field 108) and fert meter (field 107), and registers
	 * it with the fert site named in field 106.
	 */
	protected void wireupFertilizers(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(17);
		for (Container node: nodes) {
			Fertilizer fert = (Fertilizer)image.getObject(17, node.getIndex());
			if (fert == null) {
				log.warn(String.format("%d, unexpected fertilizer %s", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			// getField is dereferenced directly, so these fields are expected to exist for every
			// fertilizer.
			int index				= fert.getField(108).getIntValue();
			Agitator agitator		= (Agitator)image.getObject(20, index);
			fert.setAgitator(agitator);
			
			index					= fert.getField(107).getIntValue();
			FertMeter fertMeter		= (FertMeter)image.getObject(18, index);
			fert.setFertMeter(fertMeter);
	
			index					= fert.getField(106).getIntValue();
			FertSite site			= (FertSite)image.getObject(16, index);
			if (site != null) site.setFertilizer(fert);
		}
	}

	/**
	 * add booster, ecph unit and fertilizer sets to fert sites
	 */
	protected void wireupFertsites(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(16);
		for (Container node: nodes) {
			FertSite site 		= (FertSite)image.getObject(16, node.getIndex());
			if (site == null) {
				log.warn(String.format("%d, unexpected fertsite %s", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			int index 			= site.getField(104).getIntValue();
			Booster booster		= (Booster)image.getObject(19, index);
			site.setBooster(booster);
			
			// The ECPH unit is looked up by the site's own index, not by the value of field 105,
			// which only acts as a flag. Example: site 2 with a nonzero field 105 uses ECPH unit
			// 2.
			int card 			= site.getField(105).getIntValue(); // does this fert site have an ecph?		
			if (card != 0) {
				EcphUnit ecph 	= (EcphUnit)image.getObject(21, site.getId().getIddIndex());
				if (ecph == null) log.warn(String.format("%d, missing ECPH unit for %s", did.getIddIndex(), site.getId()));
				site.setEcphUnit(ecph);
			}
			
			int position = 0;		
			// Site n owns sets (n-1)*9+1 to (n-1)*9+9, stored at positions 0 to 8. Example: site 2
			// takes sets 10 to 18; a missing set is stored as null.
			int from	 = (node.getIndex()-1) * 9 + 1;
			int until 	 = from + 9;
			
			for (int findex = from; findex < until; findex++) {
				FertilizerSet fset = (FertilizerSet)image.getObject(23, findex);
				site.putSet(fset, position++);
			}
		}
	}
	
	/**
	 * Links each valve to its controlling contact and attaches it to its line, then checks that
	 * every line has a full list of valves.
	 */
	protected void wireupValves(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		
		List<Container> nodes = root.getContainers(11);
		for (Container node: nodes) {
			Valve valve = (Valve)image.getObject(11, node.getIndex());
			if (valve == null) {
				log.warn(String.format("%d, unexpected valve %s", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			// Index 0 means the valve has no controlling contact.
			int cid = valve.getControlContactIndex();
			if (cid != 0) {
				Contact contact = (Contact)image.getObject(35, cid);
				if (contact != null) contact.setControlledValve(valve);
			}
			
			Line line = (Line)image.getObject(4, valve.getLineIndex());
			if (line == null) {
				log.warn(String.format("%d, unexpected line %d referenced by valve %d", did.getIddIndex(), valve.getLineIndex(), valve.getId().getIddIndex()));
				continue;
			}
			
			// The line records the valve; if the valve still reports no line afterwards, it is
			// logged as orphaned.
			line.setValve(valve);
			if (valve.getLine() == null) log.warn(String.format("%d, valve %d is orhpaned", did.getIddIndex(), node.getIndex()));
		}
		
		//selftesting 
		for (Line line: image.getObjects(Line.class)) {
			if (line.getValves().isEmpty()) log.warn(String.format("%d, line %d doesn't have valves", did.getIddIndex(), line.getId().getIddIndex()));

			List<Valve> valves = line.getValves();
			for (int i = 0; i < valves.size(); i++)
				if (valves.get(i) == null) throw new DreamException(String.format("%d, line %d doesn't have valve in position %d", did.getIddIndex(), line.getId().getIddIndex(), i));
		}
	}

	/**
	 * Resolves each filter site's DP sensor from field 120 and its downstream valve from field
	 * 119; missing targets are set as null.
	 */
	protected void wireupFilterSites(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(12);
		for (Container node: nodes) {
			FilterSite site = (FilterSite)image.getObject(12, node.getIndex());
			if (site == null) {
				log.warn(String.format("%d, unexpected filtersite %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			int index 		= site.getField(120).getIntValue();
			DpSensor dp		= (DpSensor)image.getObject(15, index); // differential pressure readings
			site.setDpSensor(dp);
			
			index	 		= site.getField(119).getIntValue();
			DownstreamValve dsv = (DownstreamValve)image.getObject(14, index);
			site.setDownstreamValve(dsv);
		}
	}

	/**
	 * Registers each filter with the filter site named in its field 102; filters pointing at an
	 * unknown site are logged and skipped.
	 */
	protected void wireupFilters(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(13);
		for (Container node: nodes) {
			Filter filter = (Filter)image.getObject(13, node.getIndex());
			if (filter == null) {
				log.warn(String.format("%d, unexpected filter %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			int index 	= filter.getField(102).getIntValue();
			FilterSite site = (FilterSite)image.getObject(12, index);
			if (site == null) {
				log.warn(String.format("%s, filter %d is wired to non-existant site %d", did.getIddIndex(), filter.getId().getIddIndex(), index));
				continue;
			}
			
			site.setFilter(filter);
		}
	}

	/**
	 * Resolves the optional references in a line's fields: main valve (102), water meter (113),
	 * pressure meter (114), local and central fert sites (115, 103) and local and central filter
	 * sites (116, 104). A missing field leaves that link unset.
	 */
	protected void wireupLines(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(4);
		for (Container node: nodes) {
			Line line = (Line)image.getObject(4, node.getIndex());
			if (line == null) {
				log.warn(String.format("%d, unexpected line %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			ImageField field = line.getField(102);
			if (field != null) {
				MainValve mainValve = (MainValve)image.getObject(5, field.getIntValue());
				line.setMainValve(mainValve);
				// Only the main valve is linked back to its line; the other objects are not told
				// which line uses them.
				if (mainValve != null) mainValve.setLine(line);
			}
							
			field = line.getField(113);
			if (field != null) {
				WaterMeter waterMeter = (WaterMeter)image.getObject(6, field.getIntValue());
				line.setWaterMeter(waterMeter);
			}
			
			field = line.getField(114);
			if (field != null) {
				PressureMeter pressureMeter = (PressureMeter)image.getObject(22, field.getIntValue());
				line.setPressureMeter(pressureMeter);
			}
			
			field = line.getField(115);
			if (field != null) {
				FertSite fertSite = (FertSite)image.getObject(16, field.getIntValue());
				line.setLocalFertSite(fertSite);
			}
			
			field = line.getField(103);
			if (field != null) {
				FertSite fertSite = (FertSite)image.getObject(16, field.getIntValue());
				line.setCentralFertSite(fertSite);
			}
			
			field = line.getField(116);
			if (field != null) {
				FilterSite filterSite = (FilterSite)image.getObject(12, field.getIntValue());
				line.setLocalFilterSite(filterSite);
			}
			
			field = line.getField(104);
			if (field != null) {
				FilterSite filterSite = (FilterSite)image.getObject(12, field.getIntValue());
				line.setCentralFilterSite(filterSite);
			}

			image.addObject(line); //add line object
		}
	}
	
	/**
	 * Replaces the Davis placeholders with a single station built from the first container 34
	 * node. If no placeholder existed, nothing is built, even when nodes are present.
	 */
	protected void wireupDavis(Container root, Device device) throws Exception {
		DeviceImage image 	= device.getImage();
		ID did 				= device.getId();
		
		Collection<DeviceObject> temp = image.getObjects(ObjectType.DAVIS);
		if (temp.isEmpty()) return;
		for(DeviceObject o: temp) image.removeObject(o);
		
		List<Container> nodes = root.getContainers(34);
		if (nodes.isEmpty()) return; // no davis on this image
		Container node 		= nodes.get(0);
		Davis station 		= new Davis(new ID(did, 34, node.getIndex()));
		station.setFields(fieldFactory.createFields(node));
		
		// Sensors named in leaves 104, 113 and 114 are added only when they exist and are flagged
		// as Davis sensors.
		Leaf leaf			= node.getLeaf(104);
		if (leaf != null) {	
			Sensor sensor		= (Sensor)image.getObject(31, leaf.getIntValue());
			if (sensor != null && sensor.isDavis()) station.addSensor(sensor);
		}
		
		leaf			= node.getLeaf(113);
		if (leaf != null) {	
			Sensor sensor		= (Sensor)image.getObject(31, leaf.getIntValue());
			if (sensor != null && sensor.isDavis()) station.addSensor(sensor);
		}
		
		leaf			= node.getLeaf(114);
		if (leaf != null) {	
			Sensor sensor		= (Sensor)image.getObject(31, leaf.getIntValue());
			if (sensor != null && sensor.isDavis()) station.addSensor(sensor);
		}		
		
		// Rain and frost contacts come from leaves 105 and 109; an unknown index sets null.
		leaf			= node.getLeaf(105);
		if (leaf != null) {	
			Contact contact	= (Contact)image.getObject(35, leaf.getIntValue());
			station.setRainContact(contact);
		}

		leaf			= node.getLeaf(109);
		if (leaf != null) {	
			Contact contact	= (Contact)image.getObject(35, leaf.getIntValue());
			station.setFrostContact(contact);
		}
		
		//add every sensor flagged as a davis sensor
		for (Sensor sensor: image.getIterable(Sensor.class)) 
			if (sensor.isDavis()) station.addSensor(sensor);
		
		image.addObject(station);
	}
	
	/**
	 * For every IO returned by getIOs(true, false) that is analog, attaches the sensor in
	 * container 31 named by its analog sensor index; unknown indices are logged and skipped.
	 */
	protected void wireupAnalogInputs(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		for (IO io: image.getIOs(true, false)) {
			if (!io.isAnalog()) continue; // this IO is not an analog input
			int index = io.getAnalogSensorIndex();
			Sensor sensor = (Sensor)image.getObject(31, index);
			if (sensor == null) {
				log.warn(String.format("%d, unexpected reference to analog sensor %d in %s", did.getIddIndex(), index, io));	
				continue;
			}
			
			io.setAnalogSensor(sensor);
		}
	}
	
	/**
	 * Attaches each RTU to the interface card named by its card index, then warns if the RTU still
	 * reports no card.
	 */
	protected void wireupRTUs(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();

		List<Container> nodes = root.getContainers(45);
		for (Container node: nodes) {
			RTU rtu = (RTU)image.getObject(45, node.getIndex());
			// RTU nodes without a placeholder are skipped without a warning, unlike most other
			// wireup steps.
			if (rtu == null) continue;
			
			Interface card = (Interface)image.getObject(26, rtu.getCardIndex());
			if (card == null) {
				log.warn(String.format("%d, unexpected card %d referenced by rtu %d", did.getIddIndex(), rtu.getCardIndex(), rtu.getId().getIddIndex()));
				continue;
			}
			
			card.setRTU(rtu);
			if (rtu.getCard() == null) log.warn(String.format("%d, rtu %d is orhpaned", did.getIddIndex(), node.getIndex()));
		}
	}
	
	/**
	 * Adds each drainage site that has a node to the image again; nodes without a placeholder are
	 * logged and skipped.
	 */
	protected void wireupDrainagesites(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(47);
		
		for (Container node: nodes) {
			DrainageSite drainage = (DrainageSite)image.getObject(47, node.getIndex());
			if (drainage == null) {
				log.warn(String.format("%d, unexpected drainage site %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			image.addObject(drainage);
		}
	}
	
	/**
	 * Same pattern as drainage sites, for container 48 influence data policies.
	 */
	protected void wireupInfluences(Container root, Device device) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getId();
		List<Container> nodes = root.getContainers(48);
		for (Container node: nodes) {
			InfluenceDataPolicy influence = (InfluenceDataPolicy)image.getObject(48, node.getIndex());
			if (influence == null) {
				log.warn(String.format("%d, unexpected influence data policy %d", did.getIddIndex(), node.getIndex()));
				continue;
			}
			
			image.addObject(influence);
		}
	}
	
	/**
	 * Builds an Alarm for each container 46 node, passing the device to its constructor and
	 * loading the fields from the node.
	 */
	protected void wireupAlarms(Container root, Device device) throws Exception {
		ID did = device.getId();
		List<Container> nodes = root.getContainers(46);
		for (Container node: nodes) {
			ID aid = new ID(did, 46, node.getIndex());
			Alarm alarm = new Alarm(aid, device);
			alarm.setFields(fieldFactory.createFields(node));
		}
	}

	/**
	 * Parses programs from a separate stream against an already built device, whose image supplies
	 * the valves and groups in each sequence. The programs are returned, not added to the image,
	 * and have no device set.
	 */
	public List<Program> unserializePrograms(Device device, InputStream input) throws Exception {
		List<Program> list 		= Lists.newArrayList();
		ID did 					= device.getId();
		Container imageRoot 	= imageParser.parseImage(input);
		List<Container> nodes 	= imageRoot.getContainers(32);
		
		for (Container node: nodes) {
			ID pid 				= new ID(did, 32, node.getIndex());
			Program program 	= new Program(pid);
			program.setFields(fieldFactory.createFields(node));
			Leaf leaf 	= node.getLeaf(121);
			// Programs without a sequence leaf 121 are left out of the result.
			if (leaf == null) continue;
		
			try {
				List<Container> snodes = node.getContainers(33);
				buildSequence(device, program, leaf.getValue(), snodes);
				list.add(program);
			} catch (Exception e) {
				log.warn(String.format("target %d, program %d can't be unserialized: %s", did.getIddIndex(), pid.getIddIndex(), e.getMessage()));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds programs from container 32 and adds them to the image only when they have a sequence
	 * leaf and that sequence builds without error.
	 */
	protected void wireupPrograms(Container root, Device device) throws Exception {
		final DeviceImage image 		= device.getImage();
		final ID did 					= device.getId();
		final List<Container> nodes 	= root.getContainers(32);
		
		for (Container node: nodes) {
			ID pid 				= new ID(did, 32, node.getIndex());
			Program program 	= new Program(pid);
			program.setFields(fieldFactory.createFields(node));
			program.setDevice(device);
			// On Dream devices, program field 105 is given a length of 1.
			if (device.getType().isDream()) {
				ImageField field = program.getField(105);
				if (field != null) field.setLength(1);
			}
			
			Leaf leaf 	= node.getLeaf(121);
			if (leaf == null) continue;
		
			try {
				List<Container> snodes = node.getContainers(33);
				buildSequence(device, program, leaf.getValue(), snodes);
			} catch (Exception e) {
				log.error(String.format("%d, program %d is invalid - %s", did.getIddIndex(), pid.getIddIndex(), e.getMessage()));
				continue;
			}

			image.addObject(program);
		}
	}

	/**
	 * wire a program with valves and build the sequence
	 * apply program sequence configuration based on container content coming from IDD file 
	 */
	protected void buildSequence(Device device, Program program, String string, List<Container> nodes) throws Exception {
		DeviceImage image 		= device.getImage();
		ID did 					= device.getId();
	
		// A null or empty sequence clears the program's sequence and is not an error.
		if (string == null || string.isEmpty()) {
			program.clearSequence();
			return;
		}
	
		List<SequenceUnit> sequence	= Lists.newArrayList();
		// The list is attached before it is filled, so if an exception is thrown partway the
		// program keeps a partial sequence; wireupPrograms then leaves that program out.
		program.setSequence(sequence);
		
		int position 	= 0;
		String[] usplit = StringUtils.tokenizeToStringArray(string, ">");
		for (String ustring: usplit) {
			ustring 			= ustring.trim();
			SequenceUnit unit 	= new SequenceUnit(program);
			// The unit type is derived from the whole trimmed unit text, before it is split into
			// valves.
			unit.setType(SequenceUnitType.fromIDD(ustring));
			sequence.add(unit);
			
			String[] vsplit = StringUtils.tokenizeToStringArray(ustring, "&+"); //valves within a unit are separated by "&" or "+"
			
			for (String vstring: vsplit) {
				ID vid = IDUtils.makeID(did, vstring);
				if (vid == null) throw new DreamException(String.format("sequence [%s] format is invalid", string));
				
				SequenceValve svalve = null;
				
				if (vid.getType().equals(ObjectType.VALVEGROUP)) {		
					ValveGroup group = (ValveGroup)image.getObject(vid);
					if (group == null) throw new DreamException(String.format("no group [%s] found for building [%s]", vid, string));
					if (group.getValves().isEmpty()) throw new DreamException(String.format("no valves in group [%s], sequence [%s] is not valid", vid, string));
					svalve = new SequenceValve(program, unit, group);
				} else if (vid.getType().equals(ObjectType.VALVE)) {
					Valve valve = (Valve)image.getObject(vid);
					if (valve == null) throw new DreamException(String.format("no valve [%s] found for building [%s]", vid, ustring));
					svalve = new SequenceValve(program, valve);
				} else 
					throw new DreamException(String.format("unexpected object [%s] in sequence [%s]", vid, ustring));
				
				// position counts valves across the whole sequence, not per unit. Example: "a>b&c"
				// puts a at 0, b at 1 and c at 2, and each position gets its own sequence fields.
				List<ImageField> fields = fieldFactory.createSequenceFields(program.getId().getIddIndex(), position);
				svalve.setFields(new Fields(fields));
				
				//apply container values over defaults
				if (nodes != null)
					for (Container vnode: nodes) {
						// A container 33 node whose index equals the position overrides the
						// default values leaf by leaf; fields without a matching leaf keep their
						// defaults.
						if (position != vnode.getIndex()) continue;
						for (ImageField field: fields) {
							Leaf leaf = vnode.getLeaf(field.getIndex());
							if (leaf != null) field.setValues(leaf.getValues());
						}
					}
	
				unit.addValve(svalve);
				position++;
			}
		}			
		
		// Once every unit is built, the program writes the sequence back into its own field.
		program.updateSequenceField();
	}

	/**
	 * Must be called before initialize, along with setImageParser.
	 */
	public void setFieldFactory(FieldFactory fieldFactory) {
		this.fieldFactory = fieldFactory;
	}

	public void setImageParser(ImageParser imageParser) {
		this.imageParser = imageParser;
	}
}
