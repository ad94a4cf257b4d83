/*
 * Declares the contract for a hardware input or output point. It covers the point's id, direction,
 * analog or digital kind and open state, the interface, RTU, plug and IO numbers that locate it,
 * and an optional linked analog sensor.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;

public interface IO {

	public ID getId();

	public boolean isOutput();
	public boolean isAnalog();

	public boolean isOpened();
	public boolean isOpenedManually();

	public int getInterfaceNumber();
	public int getIoNumber();
	public int getRtuNumber();
	public int getPlugNumber();

	public void setInterfaceNumber( int interfaceNumber );
	public void setIoNumber( int ioNumber );
	public void setRtuNumber( int rtuNumber );
	public void setPlugNumber( int plugNumber );


	public int getAnalogSensorIndex();
	public Sensor getAnalogSensor();
	
	public void setAnalogSensor( Sensor sensor );

}
