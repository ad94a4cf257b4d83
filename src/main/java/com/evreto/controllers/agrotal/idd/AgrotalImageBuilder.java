/*
 * Creates, loads and saves Agrotal device images. A file or stream is parsed by the ImageParser
 * into a Container tree. buildImage first reads the controller fields, then builds each object
 * kind whose count comes from those fields, filling its fields from the tree or from FieldFactory
 * defaults. Both factory and parser must be set through the setters before initialize, which
 * checks the @CheckInitialized fields. saveDevice writes the image back to the same file path that
 * createDevice(ID) reads.
 */
package com.evreto.controllers.agrotal.idd;

import com.evreto.commons.idd.Container;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.agrotal.model.Agrotal;
import com.evreto.controllers.agrotal.model.Program;
import com.evreto.controllers.agrotal.model.SequenceUnit;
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

public class AgrotalImageBuilder implements ImageBuilder, Initializable {
	
	private Logger log = Logger.getLogger(getClass());
	
	@CheckInitialized
	private FieldFactory fieldFactory;
	@CheckInitialized
	private ImageParser imageParser;
	
	@Override
	public void initialize() throws DreamException	{
		Utils.checkFieldsInitialized(this);
	}
	
	@Override
	public void terminate() throws DreamException {
	}
	
	@Override
	public Device createDevice() throws DreamException {
		// A new device gets ID 0 and the default controller fields that FieldFactory gives for
		// index 0, with no object containers.
		Device device = new Agrotal(new ID(0L));
		device.setFields(fieldFactory.createFields(AIDD.CONTAINER_CONTROLLER, 0));
		return device;
	}
	
	@Override
	public Device createDevice(ID deviceID) throws DreamException {
		// The path comes from the ID's idd index. When no file exists, the device is returned
		// without any fields or objects.
		File file = new File(Environment.makeTargetImageFileName(deviceID.getIddIndex()));
		if (!file.exists()) {
			return new Agrotal(deviceID);
		}
		try {
			// The overload below closes this stream in its finally block, so it is not closed
			// here.
			return createDevice(deviceID, new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new DreamException(e);
		}
	}
	
	@Override
	public Device createDevice(ID deviceID, InputStream input) throws DreamException {
		try {
			Container imageRoot = imageParser.parseImage(input);
			return buildImage(imageRoot, deviceID);
		} catch (DreamException e) {
			throw e;
		} catch (Throwable t) {
			throw new DreamException(t);
		} finally {
			try {
				input.close();
			} catch (Exception ignored) {
			}
		}
	}
	
	@Override
	public void saveDevice(Device device) throws DreamException {
		// A null device, or one with no image, returns before any file is opened, so an existing
		// file is left untouched.
		if (device == null) {
			return;
		}
		// Write failures are logged and thrown as DreamException; a failed save may leave a partial
		// file.
		ID deviceID = device.getId();
		OutputStream os = null;
		try {
			if (device.getImage() == null) {
				return;
			}
			File file = new File(Environment.makeTargetImageFileName(deviceID.getIddIndex()));
			log.trace(String.format("persisting [%s] image to [%s]", deviceID.getSid(), file.getPath()));
			os = new FileOutputStream(file);
			device.save(os);
			log.trace("image saved");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw (e instanceof DreamException) ? (DreamException) e : new DreamException(e);
		} finally {
			try {
				os.close();
			} catch (Exception ignored) {
			}
		}
	}
	
	/** build the device image from the parsed image tree.
	 * 	1. read controller fields
	 * 	2. for each object container, get its class and amount from the controller fields
	 * 	3. create the objects and add them to the device image
	 * 	4. read object fields, or use default values if the container is missing */
	protected Device buildImage(Container root, ID deviceID) throws Exception {
		Agrotal device = new Agrotal(deviceID);
		// Only the first controller node is used, and an image with no controller node is
		// rejected.
		List<Container> nodes = root.getContainers(AIDD.CONTAINER_CONTROLLER);
		if (nodes.isEmpty()) {
			throw new DreamException("empty image");
		}
		List<ImageField> fields = fieldFactory.createFields(nodes.get(0));
		device.setFields(fields);
		// Controller fields must be set before this loop, because getAmount reads each object
		// count from them.
		for (int c = AIDD.CONTAINER_MV; c <= AIDD.CONTAINER_PROGRAM; c++) {
			createObjects(root, device, c);
		}
		// special case of program. the check will throw if any of the valves specified by
		// the program does not exist
		for (Program p : device.getPrograms()) {
			// A null sequence unit stands for a program step whose valve was not built, and it
			// fails the whole load.
			for (SequenceUnit u : p.getSequence()) {
				if (u == null) {	
					throw new DreamException(String.format(
							"invalid image, program %d references non-existant valves", p.getPosition()+1));
				}
			}
		}
		return device;
	}

	protected void createObjects(Container root, Agrotal device, int container) throws Exception {
		DeviceImage image = device.getImage();
		ID did = device.getDeviceID();
		String clazz = fieldFactory.getContianerClass(container);
		int amount = getAmount(device, container);
			// A container kind without a class name or with a count of 0 gets no objects.
			if (clazz == null || amount == 0) {
				return;
			}
			for (int c = 0; c < amount; c++) {
				@SuppressWarnings("unchecked")
				Class<? extends DeviceObject> cls = (Class<? extends DeviceObject>) Class.forName(clazz);
				Constructor<? extends DeviceObject> ct = cls.getConstructor(new Class<?>[] {ID.class});
				DeviceObject obj = ct.newInstance(new Object[] {new ID(did, container, c)});
				obj.setDevice(device);
			 	image.addObject(obj);
				// Objects are indexed from 0. For example, if the count is 3 but the tree holds
				// only index 0 and 1, object 2 gets default fields from createFields(container,
				// 2).
				Container cnr = root.getContainer(container, c);
				if (cnr != null) {
					obj.setFields(fieldFactory.createFields(cnr));
				} else { // add default values
					obj.setFields(fieldFactory.createFields(container, c));
				}
			}
	}
	
	/** get the number of objects that can be read for device type */
	protected int getAmount(Agrotal device, int container) {
		// A reference field of 0 means the container kind has no count field, so no objects are
		// built for it.
		int totalField = fieldFactory.getTotalReferenceField(container);
		if (totalField == 0) {
			return 0;
		}
		String clazz = fieldFactory.getContianerClass(container);
		ImageField field = device.getField(totalField);
		if (field != null && clazz != null) {
			// The count is whatever integer the referenced controller field holds. For example, a
			// field value of 4 gives objects with index 0 to 3.
			return field.getIntValue();			
		}
		return 0;
	}

	public void setFieldFactory(FieldFactory fieldFactory) {
		this.fieldFactory = fieldFactory;
	}
	
	public void setImageParser(ImageParser imageParser) {
		this.imageParser = imageParser;
	}

}
