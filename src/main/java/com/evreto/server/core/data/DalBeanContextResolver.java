/*
 * Holds an online pair and an offline pair of data accessor and database manager, filled by
 * Qualifier-marked setters, and hands one back by mode.
 */
package com.evreto.server.core.data;

import com.evreto.server.core.Datalog;
import com.evreto.server.core.DatalogManager;

import org.springframework.beans.factory.annotation.Qualifier;

public class DalBeanContextResolver {

	Datalog onlineDao;
	Datalog offlineDao;
	
	DatalogManager onlineManager;
	DatalogManager offlineManager;
	
	@Qualifier("ONLINE")
	public void setOnlineDataAccessor(Datalog onlineDA){
		this.onlineDao = onlineDA;
	}
	
	@Qualifier("ONLINE")
	public void setOnlineDatabaseManager(DatalogManager dbm){
		this.onlineManager = dbm;
	}
	
	@Qualifier("OFFLINE")
	public void setOfflineDataAccessor(Datalog offlineDataAccessor) {
		this.offlineDao = offlineDataAccessor;
	}
	
	@Qualifier("OFFLINE")
	public void setOfflineDatabaseManager(DatalogManager dbManager){
		this.offlineManager = dbManager;
	}
	
	/**
	 * The getters that take no argument always return the online member.
	 */
	public Datalog getDataAccessor(){
		return this.onlineDao;
	}
	
	public DatalogManager getDatabaseManager(){
		return this.onlineManager;
	}
	
	/**
	 * Only the exact string ONLINE selects online; any other mode gives offline, and a null mode
	 * throws NullPointerException from equals.
	 */
	public Datalog getDataAccessor(String mode){
		if (mode.equals("ONLINE"))
			return this.onlineDao;
		
		return this.offlineDao;
	}
	
	public DatalogManager getDatabaseManager(String mode){
		if (mode.equals("ONLINE"))
			return this.onlineManager;
		
		return this.offlineManager;
	}
}
