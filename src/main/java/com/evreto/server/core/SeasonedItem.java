/*
 * Serializable pair of an object uid string and a season string. clone copies both references into
 * a new item, which is enough because Strings are immutable.
 */
package com.evreto.server.core;

import java.io.Serializable;

public class SeasonedItem implements Serializable, Cloneable
{
	private String oid;
	private String season;
	
	public SeasonedItem()
	{
	}
	
	public SeasonedItem clone()
	{
		SeasonedItem sc = new SeasonedItem();
		sc.oid = oid;
		sc.season = season;
		return sc;
	}
	
	public String getOid()
	{
		return oid;
	}
	
	public void setOid(String oid)
	{
		this.oid = oid;
	}
	
	public String getSeason()
	{
		return season;
	}
	
	public void setSeason(String season)
	{
		this.season = season;
	}
}
