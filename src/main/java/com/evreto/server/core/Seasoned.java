/*
 * Abstract base for named objects that carry a string id, a cls string, an int did, and a list of
 * SeasonedItem entries, each pairing an object uid with a season string. add, remove, contains and
 * unseason match items by comparing those strings with the given ID's uid and the Season's id.
 * makeID builds an ID from did, the subclass's type and the id's hash.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import java.util.List;

public abstract class Seasoned implements Identifiable, Cloneable
{
	protected String id; // persistent definition unique id
	protected String cls;
	protected int did;	 // db specific id
	protected
	String name;
	/**
	 * Starts as an empty ArrayList, and setItems replaces the list itself rather than copying its
	 * contents.
	 */
	protected List<SeasonedItem> items = Lists.newArrayList();
	
	public abstract ObjectType getType(); 

	public String toString()
	{
		return name;
	}
	
	public Seasoned clone()
	{
		return null;
	}

	public Object getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public List<SeasonedItem> getItems()
	{
		return items;
	}

	public void setItems(List<SeasonedItem> items)
	{
		this.items = items;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getDid()
	{
		return did;
	}

	public void setDid(int did)
	{
		this.did = did;
	}
	
    /**
     * Duplicates are not checked, so the same uid and season pair can be stored more than once.
     */
    public void add(ID oid, Season season)
    {
    	SeasonedItem it = new SeasonedItem();
    	it.setSeason(season.getId().toString());
    	it.setOid(oid.getUid());

        items.add(it);
    }

    /**
     * Only the first matching item is removed, so a pair that add stored twice still leaves one
     * copy behind.
     */
    public void remove(ID oid, Season season)
    {
        for (SeasonedItem it : items)
        {
            if (it.getOid().equals(oid.getUid()) && it.getSeason().equals(season.getId()))
            {
                items.remove(it);
                // Returning right after the removal is needed, because continuing the for-each
                // over an ArrayList modified inside the loop throws
                // ConcurrentModificationException.
                return;
            }
        }
    }

    public boolean remove(Season season)
	{
		// Matches are collected first and removed afterwards, for the same reason: this avoids
		// modifying the list while iterating over it. The method returns true only if at least one
		// item was removed.
		List<SeasonedItem> toRemove = Lists.newArrayList();

		for (SeasonedItem it : items)
		{
			if (it.getSeason().equals(season.getId()))
			{
				toRemove.add(it);
			}
		}

		return items.removeAll(toRemove);
	}

    /**
     * Keeps matching items but sets their season to an empty string, so they no longer match this
     * season. The method returns whether any item changed.
     */
    public boolean unseason(Season season)
    {
		boolean changed = false;

		for (SeasonedItem it : items)
		{
			if (it.getSeason().equals(season.getId()))
			{
				it.setSeason("");
				changed = true;
			}
		}

		return changed;
    }
    
    public void clear()
    {
    	items.clear();
    }

    public boolean contains(ID oid, Season season)
    {
        for (SeasonedItem it : items)
        {
            if (it.getOid().equals(oid.getUid()) && it.getSeason().equals(season.getId()))
            	return true;
        }
        
        return false;
    }

	public String getCls()
	{
		return cls;
	}

	public void setCls(String cls)
	{
		this.cls = cls;
	}

	public ID makeID()
	{
		// A null id gives hash 0 and an empty sid. Otherwise String.hashCode is used, which two
		// different ids can share, so the sid carries the full string.
		ID oid = new ID(	new ID(did),
							getType().toIDD(),
							id != null ? id.hashCode() : 0);
		oid.setSid(id != null ? id.toString() : "");
		return oid;
	}
}
