/*
 * Holds one typed entry whose string values are keyed by integer position and kept in ascending
 * key order by the inherited TreeMap. The constructor stores the first value, and addValue adds
 * more. Readers get a gap-padded list, a single raw value, or an int parse that falls back to 0.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class Leaf extends TreeMap<Integer, String> implements Serializable
{
	/**
	 * Tag printed by toString; equals and hashCode come from the map, so two leaves with the same
	 * entries compare equal whatever their type or signature.
	 */
	private int type;
	/**
	 * Starts null and changes only through setSignature.
	 */
	private String signature;
	
	public Leaf(int type, int index, String value)
	{
		this.type = type;
		this.put(index, value);
	}

	@Override
	public String toString()
	{
		return type + " = " + getValues().toString();
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isArray()
	{
		// True only when more than one entry exists, so a leaf built by the constructor reports a
		// single value.
		return keySet().size() > 1; 
	}

	/**
	 * The list runs from position 0 to the highest key, so keys {0:"a", 2:"c"} give ["a", "0",
	 * "c"]. Negative keys never reach the list.
	 */
	public List<String> getValues()
	{
		if (size() == 0) return Lists.newArrayList();
		
		int listSize = 0;
		
		for(int key : keySet())
		if (key > listSize) listSize = key;
		
		listSize += 1;
		
		List<String> list = Lists.newArrayList();
		
		// missing positions are filled with "0"
		for(int pos = 0; pos < listSize; pos++)
		{
			String value = get(pos);
			list.add(value != null ? value : "0");
		}
		
		return list;
	}
	
	public String getValue()
	{
		return this.get(0);
	}
	
	/**
	 * A missing position 0 makes parseInt receive null, which throws NumberFormatException and so
	 * also yields 0.
	 */
	public int getIntValue()
	{
		try
		{
			return Integer.parseInt(this.get(0));
		}
		catch(NumberFormatException f)
		{
			return 0;
		}
	}
	
	/**
	 * Catches any exception, so both a missing position and non-numeric text give 0.
	 */
	public int getIntValue(int position)
	{
		try
		{
			return Integer.parseInt(this.get(position));
		}
		catch(Exception f)
		{
			return 0;
		}
	}
	
	public String getValue(int index)
	{
		return this.get(index);
	}
	
	public void addValue(int index, String value)
	{
		put(index, value);
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}
}
