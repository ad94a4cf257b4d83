/*
 * Builds devices from a stored image: the device class is chosen by the ID's device type, the
 * parser turns the input into a root container, and buildImage turns each child container into
 * device fields or a DeviceObject attached to the image. The no-argument createDevice and
 * saveDevice are not supported and throw IllegalAccessError.
 */
package com.evreto.controllers.filtron.idd;

import com.evreto.commons.idd.Container;
import com.evreto.commons.types.ID;
import com.evreto.controllers.filtron.model.BTF1;
import com.evreto.controllers.filtron.model.F110;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.ImageBuilder;
import com.evreto.server.core.ImageParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.springframework.beans.factory.annotation.Autowired;

public class FiltronImageBuilder implements ImageBuilder {
	@Autowired private FieldFactory filtronFieldFactory;
	@Autowired private ImageParser imageParser;
		
	@Override
	public Device createDevice() throws DreamException{
		throw new IllegalAccessError("not applicable");
	}
	
	@Override
	public Device createDevice(ID did) throws DreamException{
		// Any device type other than BTF1 and F110 is rejected with a DreamException carrying the
		// ID's text.
		switch(did.getDeviceType()){
		case BTF1:
			return new BTF1(did);
		case F110:
			return new F110(did);
		default:
			throw new DreamException(did.toString());
		}
	}
			

	@Override
	public Device createDevice(ID did,InputStream input) throws DreamException{
		try {
			Device device = createDevice(did);
		
			Container imageRoot = imageParser.parseImage(input);
			buildImage(imageRoot,device);
			return device;
			
		}catch (Throwable e){
			// Catching Throwable turns every failure, including reflection errors from buildImage
			// and a DreamException from an unknown type, into a new DreamException.
			throw new DreamException(e);
		} finally {
			// The stream is closed whether or not building succeeded, and an error while closing
			// is ignored so it cannot replace the result.
			try {
				input.close();
			} catch (Exception e){}
		}

	}
		
	@Override
	public void saveDevice(Device device) throws DreamException{
		throw new IllegalAccessError("not applicable");
	}

	
	protected void buildImage(Container root,Device device) throws Exception{
		DeviceImage image = device.getImage();
		for(Container container : root.getContainers()){
			// the config container carries the device's own fields
			if (container.getType() == FIDD.CONTAINER_CONFIG){
				device.setFields(filtronFieldFactory.createFields(container));
				continue;
			}
			
			// The class name comes from the field factory by container type; the class needs a
			// public constructor taking one ID, or getConstructor throws.
			String clsName = filtronFieldFactory.getContianerClass(container.getType());
			Class cls = Class.forName(clsName);
			Class partypes[] = new Class[1];
			partypes[0] = ID.class;
			Constructor ct = cls.getConstructor(partypes);
			Object arglist[] = new Object[1];
			// The object's ID combines the device's ID with the container type and index, so two
			// containers of one type stay distinct by index.
			arglist[0] = new ID(device.getId(),container.getType(),container.getIndex());
			DeviceObject object = (DeviceObject)ct.newInstance(arglist);
			object.setFields(filtronFieldFactory.createFields(container));
			
			switch(container.getType()){
			case FIDD.CONTAINER_CONTROLLER:
				object.setDisplayString("Controller");
				break;
			case FIDD.CONTAINER_FLUSHING:
				object.setDisplayString("Flushing");
				break;
			}
			
			object.setDevice(device);
			image.addObject(object);
		}
		
	}
	
	
}
