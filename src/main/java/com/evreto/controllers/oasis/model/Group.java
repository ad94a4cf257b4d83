/*
 * Groups stations so the code can check for program activity and give the group a text label.
 * toString builds the label from one-based station indexes, and equals compares labels, so groups
 * with the same stations in the same order are equal.
 */
package com.evreto.controllers.oasis.model;

import java.util.List;

public class Group
{
	private List<Station> stations;
	
	public Group(List<Station> stations)
	{
		this.stations = stations;
	}

	public List<Station> getStations()
	{
		return stations;
	}
	
	public boolean isRunning()
	{
		for(Station station : stations)
		{
			if(station.getOutput().getState().isOpenedByProgram())
				return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Group))
			return false;
		return toString().equals(o.toString());
	}

	/**
	 * E.g. stations with IDD indexes 0 and 4 give "01 & 05"; one station gives "01"; none gives an
	 * empty label.
	 */
	@Override
	public String toString()
	{
		if(stations.isEmpty())
			return "";
		if(stations.size() == 1)
			return String.format("%02d", stations.get(0).getId().getIddIndex() + 1);
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i < stations.size(); i++)
		{
			Station station = stations.get(i);
			buff.append(String.format("%02d", station.getId().getIddIndex() + 1));
			if(i + 1 < stations.size())
				buff.append(" & ");
		}
		return buff.toString();
	}
}
