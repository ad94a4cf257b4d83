/*
 * Builds Oasis device objects from stored image data and writes them back. createDevice reads the
 * device's target image file (or a given stream), imageParser turns it into a Container tree, and
 * buildImage turns that tree into an Oasis object graph. buildImage runs in a fixed order: header
 * fields from container 1, placeholder objects for containers 2 to 8 sized from header totals,
 * values copied onto those placeholders by index, then links from main valve, filter site,
 * fertilizer and stations to outputs and from outputs and inputs to RTUs. fieldFactory and
 * imageParser must be set before initialize. saveDevice writes to the same file name createDevice
 * reads.
 */
package com.evreto.controllers.oasis.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Container;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.oasis.model.Fertilizer;
import com.evreto.controllers.oasis.model.FilterSite;
import com.evreto.controllers.oasis.model.Input;
import com.evreto.controllers.oasis.model.MainValve;
import com.evreto.controllers.oasis.model.Oasis;
import com.evreto.controllers.oasis.model.Output;
import com.evreto.controllers.oasis.model.Rtu;
import com.evreto.controllers.oasis.model.Station;
import com.evreto.controllers.oasis.types.InputType;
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
import java.util.List;

import org.apache.log4j.Logger;

public class OasisImageBuilder implements ImageBuilder, Initializable {

	private Logger log = Logger.getLogger(this.getClass());

	// properties
	
	@CheckInitialized
	private FieldFactory fieldFactory;
	@CheckInitialized
	private ImageParser imageParser;
	
	public OasisImageBuilder() {
	}
	
	@Override
	public void initialize() throws DreamException {
		
		// Checks the @CheckInitialized fields, so both setters must have been called before
		// initialize.
		Utils.checkFieldsInitialized(this);
		
	}
	
	@Override
	public void terminate() throws DreamException {
	}
	
	@Override
	public Device createDevice() throws DreamException {
		
		// A blank device with ID 0 that gets only header fields from createFields(1, 0); no child
		// objects are created.
		Device device = new Oasis(new ID(0L));
		
		device.setFields(fieldFactory.createFields(1, 0));
		return device;
	}
	
	@Override
	public Device createDevice(ID deviceID) throws DreamException {

		File file = new File(Environment.makeTargetImageFileName(deviceID.getIddIndex()));
		
		// With no stored image the device comes back without any fields, unlike the no-argument
		// createDevice.
		if (!file.exists())	return new Oasis(deviceID);
	
		try {
			// The stream opened here is closed by the overload's finally block.
			return createDevice(deviceID, new FileInputStream(file));
		}
		catch (FileNotFoundException e) {
			throw new DreamException(e);
		}
	}

	@Override
	public Device createDevice(ID deviceID, InputStream input) throws DreamException {
		
		try {
			
			Container imageRoot = imageParser.parseImage(input);
			// DreamException passes through unchanged, any other Throwable (Errors included) is
			// wrapped, and the stream is closed on every path with close failures ignored.
			return buildImage(imageRoot, deviceID);
		}
		catch(DreamException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new DreamException(e);
		}
		finally {
			try {input.close();} catch (Exception e){}
		}
	}
	
	@Override
	public void saveDevice(Device device) throws DreamException {
		
		if (device == null)	return;
		
		ID deviceID = device.getId();
		OutputStream os = null;
		
		try {
			
			// Devices without an image are skipped, leaving any existing file untouched.
			if (device.getImage() == null) return;
			
			File file = new File(Environment.makeTargetImageFileName(deviceID.getIddIndex()));
			
			log.trace(String.format("persisting [%s] image to [%s]", deviceID.getSid(),file.getPath()));
			// Opening the stream truncates an existing image file before save writes to it.
			os = new FileOutputStream(file);
			device.save(os);
			log.trace("image saved");
		}
		catch(Exception e) {
			// Save failures are logged and rethrown, so callers can tell that the write did not
			// succeed.
			log.error(e.getMessage(), e);
			throw new DreamException(e);
		}
		finally {
			try { os.close(); } catch (Exception e) {}
		}
	}

	protected Device buildImage(Container root, ID deviceID) throws Exception {
		
		Oasis device = new Oasis(deviceID);
		
		List<Container> nodes = root.getContainers(1);
		// Container 1 holds the controller header; only its first node is used.
		if (nodes.isEmpty()) throw new DreamException("empty image");
		
		List<ImageField> fields = fieldFactory.createFields(nodes.get(0));
		// Header fields are set first because createPlaceholders reads the object totals from
		// them, and placeholders come before setFields because setFields only fills objects that
		// already exist.
		device.setFields(fields);
		
		// create placeholders
		for(int c = 2; c <= 8; c++) createPlaceholders(device, c);
		
		// fill up the values
		for(int c = 2; c <= 8; c++) setFields(root, device,c);

		// make internal wire-ups
		wireupMainValve(root, device); 
		// The wire-ups run after all values are set, since they read output numbers and RF ids
		// from the filled objects.
		wireupFilterSite(root, device);
		wireupFertilizer(root, device);
		wireupStations(root, device);
		wireupRtus(root, device);
		
		return device;
	}

	/**
	 * Creates one object per counted item, built reflectively through the configured class's (ID)
	 * constructor with ID(device, container, i), added to the image and given default fields from
	 * createFields(container, i); nothing is created when the header lacks the total field or no
	 * class is configured.
	 */
	protected void createPlaceholders(Oasis device, int container) throws Exception {
		
		DeviceImage image = device.getImage();
		ID did = device.getDeviceID();
		int totalField = fieldFactory.getTotalReferenceField(container);
		String containerClass = fieldFactory.getContianerClass(container);
		
		ImageField field = device.getField(totalField);
		if ((field == null) || (containerClass == null)) return;
		
		int amount = getTotalContainers(device, container);
		
		for(int i = 0; i < amount; i++) {

			Class<?> cls = Class.forName(containerClass);
			Constructor<?> ct = cls.getConstructor(new Class[] {ID.class});
			Object[] arglist = new Object[1];
			arglist[0] = new ID(did, container, i);
			
			DeviceObject object = (DeviceObject) ct.newInstance(arglist);
			image.addObject(object);
			
			object.setFields(fieldFactory.createFields(container, i));
		}
	}

	/**
	 * Counts placeholders: container 4 gives 1 when filters exist (3 filters gives 1, 0 gives 0),
	 * container 8 always gives 4, and any other container uses the header total, so a station
	 * total of 12 yields 12 objects.
	 */
	protected int getTotalContainers(Oasis device, int container) {
		
		int totalField = fieldFactory.getTotalReferenceField(container);
		String containerClass = fieldFactory.getContianerClass(container);
		
		ImageField field = device.getField(totalField);
		if ((field == null) || (containerClass == null)) return 0;

		// a single filter site, present only when filters are configured
		if (container == 4) return (device.getNofFilters() > 0) ? 1 : 0; 
		// fixed number of inputs
		if (container == 8) return 4;
		
		return field.getIntValue();
	}

	protected void setFields(Container root, Oasis device, int container) throws Exception {

		DeviceImage image = device.getImage();
		List<Container> nodes = root.getContainers(container);
		
		for (Container node : nodes) {
			
			// Nodes whose index has no placeholder, such as indexes beyond the header total, are
			// dropped.
			DeviceObject object = image.getObject(container, node.getIndex());
			if (object == null)
				continue;
			
			object.setFields(fieldFactory.createFields(node));
		}
	}
	
	protected void wireupMainValve(Container root, Oasis device) throws Exception {
	
		if (device.getNofMainValves() == 0) return;
		
		DeviceImage image = device.getImage();
		
		MainValve valve = (MainValve)image.getObject(2, 0);
		
		// Output numbers are 1-based while object indexes are 0-based, so output number 5 resolves
		// to output object 4.
		Output output = (Output) image.getObject(6, valve.getOutputNumber() - 1);
		if (output == null) throw new DreamException(String.format("output %d main valve doesn't exist", valve.getOutputNumber()));
		
		valve.setOutput(output);
		valve.setDevice(device);
	}

	protected void wireupFilterSite(Container root, Oasis device) throws Exception {
	
		// TODO: multiple filter sites are not supported
		
		int nofFilters = device.getNofFilters();
		if (nofFilters == 0) return;
		
		DeviceImage image = device.getImage();
		FilterSite site = (FilterSite)image.getObject(4, 0);
		
		List<Output> outputs = Lists.newArrayList();
		// Filter valves use consecutive outputs: first output 3 with 2 filters collects output
		// objects 2 and 3, in that order.
		int first = site.getFirstOutputNumber();

		for(int index = first; index < first + nofFilters; index++) {
			
			Output output = (Output) image.getObject(6, index-1);
			// The message shows the 0-based object index, not the output number.
			if (output == null) throw new DreamException("output for filter valve doesn't exist: " + (index-1));
			
			outputs.add(output);
		}

		site.setOutputs(outputs);
		site.setDevice(device);
	}

	protected void wireupFertilizer(Container root, Oasis device) throws Exception {
		
		if (device.getNofFerts() == 0) return;
		
		DeviceImage image = device.getImage();
		Fertilizer fert = (Fertilizer)image.getObject(3, 0);
		
		// Same 1-based to 0-based conversion as the main valve.
		Output output = (Output) image.getObject(6, fert.getOutputNumber()-1);
		if (output == null) throw new DreamException("output for fertilizer doesn't exist");
		
		fert.setOutput(output);
		fert.setDevice(device);
	}

	protected void wireupStations(Container root, Oasis device) throws Exception {

		int nofStations = device.getNofStations();
		InputType startContact = device.getStartContact();
		// Zero stations fails the whole image build.
		if (nofStations == 0) throw new DreamException("number of stations mustn't be zero");

		DeviceImage image = device.getImage();
		for(int index = 0; index < nofStations; index++) {
			Station station = (Station) image.getObject(5, index);
			if (station == null) throw new DreamException("station doesn't exist: "+index);

			Output output = (Output) image.getObject(6, station.getOutputNumber());
			if (output == null) throw new DreamException("output doesn't exist for station: "+index);
			
			station.setOutput(output);
			station.setDevice(device);
			// Every station gets the same start contact read from the header.
			station.setStartContact(startContact);
		}
	}

	protected void wireupRtus(Container root, Oasis device) throws Exception {

		DeviceImage image = device.getImage();
		int nofOutputs = device.getNofOutputs();
		
		// An output is linked only when both its RF id and RTU output are nonzero; RF id 2 selects
		// RTU object 1, and a missing RTU leaves the output unlinked.
		for(int index = 0; index < nofOutputs; index++) {

			Output output = (Output) image.getObject(6, index);
			if (output == null) {
				// Logs the 1-based number while looking up the 0-based index.
				log.warn(String.format("rf output %d doesn't exist in image", index+1));
				continue;
			}
			
			if (output.getRFID() == 0)
				continue;
			if (output.getRtuOutput() == 0)
				continue;
			
			Rtu rtu = (Rtu) image.getObject(7, output.getRFID() - 1);
			if (rtu != null) output.setRtu(rtu);
		}

		int nofInputs = device.getNofInputs();
		
		for(int index = 0; index < nofInputs; index++) {

			Input input = (Input) image.getObject(8, index);
			if (input == null) {
				log.warn(String.format("rf input %d doesn't exist in image", index+1));
				continue;
			}
			
			// The type comes from the 1-based input position and is set before the RF checks, so
			// every present input gets a type even when it has no RTU.
			input.setType(InputType.fromIDD(index+1));
			
			if (input.getRFID() == 0) 
				continue;
			if (input.getRtuInput() == 0)
				continue;
			
			Rtu rtu = (Rtu) image.getObject(7, input.getRFID() - 1);
			if (rtu != null) input.setRtu(rtu);
		}
	}

	// accessors 
	
	public void setFieldFactory(FieldFactory fieldFactory) {
		this.fieldFactory = fieldFactory;
	}
	public void setImageParser(ImageParser imageParser) {
		this.imageParser = imageParser;
	}
	
}
