/*
 * Geometry of an object: a shape type, an ordered list of (x, y) pairs read as longitude then
 * latitude, and a map of string properties. Constructors pick the shape from the object's ID type
 * or start a point with one coordinate. isValid only holds once there is an ID, a shape other than
 * None and at least one coordinate. Properties are stored as strings and parsed back by the typed
 * getters, which fall back to a default.
 */
package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.GeometryType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Pair;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ObjectLocation implements Serializable, Persistent{
	private GeometryType type = GeometryType.None;
	private List<Pair<Double, Double>> coordinates = Lists.newArrayList();
	private Map<String, String> properties = Maps.newHashMap();
	private ID oid;
	
	public ObjectLocation(){
		oid = new ID();
		type = GeometryType.None;
	}
	
	/**
	 * LINE maps to LineString, POLYGON to Polygon and any other ID type to Point; no coordinate is
	 * added, so isValid stays false until addPoint is called.
	 */
	public ObjectLocation(ID oid) {
		this.oid = oid;
		
		switch (oid.getType()){
		case LINE:
			type = GeometryType.LineString;
			break;
		
		case POLYGON:
			type = GeometryType.Polygon;
			break;
			
		default:
			type = GeometryType.Point;
			break;
		}
	}
	
	public ObjectLocation(ID oid, double x, double y) {
		this.oid = oid;
		type = GeometryType.Point;
		addPoint(x, y);
	}
	
	public String toString(){
		return String.format("lg: %f, lt: %f", getLongitude(0), getLatitude(0));
	}
	
	/**
	 * Compares the ID and the coordinates in order; type and properties are ignored.
	 */
	public boolean equals(Object o){
		if (o instanceof ObjectLocation){
			ObjectLocation other = (ObjectLocation)o;
			
			if (!oid.equals(other.oid))
				return false;
			
			if (coordinates.size() != other.coordinates.size()){
				return false;
			}
			else{
				for (int i = 0; i < coordinates.size(); i++){
					if (!coordinates.get(i).equals(other.coordinates.get(i))){
						return false;
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	public GeometryType getType() {
		return type;
	}

	public void setType(GeometryType type) {
		this.type = type;
	}
	
	public boolean isValid(){
		return oid != null && !GeometryType.None.equals(type) && !coordinates.isEmpty();
	}

	public List<Pair<Double, Double>> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Pair<Double, Double>> coordinates) {
		this.coordinates = coordinates;
	}
	
	public void addPoint(double x, double y){
		this.coordinates.add(new Pair<Double, Double>(x, y));
	}
	
	/**
	 * Removes the first pair matching both values and returns right after the removal, so the loop
	 * never continues over the changed list; Double.equals treats 0.0 and -0.0 as different.
	 */
	public boolean removePoint(double x, double y){
		for (Pair<Double, Double> pair : coordinates){
			if (pair.getFirst().equals(x) && pair.getSecond().equals(y)){
				coordinates.remove(pair);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Edits the stored pair in place, so lists handed out by getCoordinates see the change; an
	 * out-of-range index is ignored.
	 */
	public void updatePoint(int point, double x, double y){
		if (point >= 0 && coordinates.size() > point){
			coordinates.get(point).setFirst(x);
			coordinates.get(point).setSecond(y);
		}
	}
	
	/**
	 * Returns 0.0 for a negative index or an empty list; any other index goes straight to the
	 * list.
	 */
	public double getLongitude(int point){
		return (point >= 0 && !coordinates.isEmpty()) ? coordinates.get(point).getFirst() : 0.0;
	}
	
	public double getLatitude(int point){
		return (point >= 0 && !coordinates.isEmpty()) ? coordinates.get(point).getSecond() : 0.0;
	}
	
	public ID getOid() {
		return oid;
	}
	
	public void setOid(ID oid) {
		this.oid = oid;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	
	/**
	 * Stores value.toString(), so a null value throws.
	 */
	public void setProperty(String name, Object value){
		properties.put(name, value.toString());
	}
	
	public void setProperty(String name, List<ID> ids){
		properties.put(name, IDUtils.toString(ids));
	}
	
	public String getStringProperty(String name, String def){
		return properties.getOrDefault(name, def);
	}
	
	/**
	 * A missing key gives def, but a present value that is not true in any case parses as false
	 * rather than def.
	 */
	public boolean getBooleanProperty(String name, boolean def){
		try{
			String value = properties.get(name);
			if (value == null)
				return def;
			
			return Boolean.parseBoolean(value);
		}
		catch (Exception e){
			return def;
		}
	}
	
	/**
	 * A missing key or unparsable text such as abc makes parseInt throw, and the catch returns
	 * def.
	 */
	public int getIntProperty(String name, int def){
		try{
			return Integer.parseInt(properties.get(name));
		}
		catch (Exception e){
			return def;
		}
	}
	
	public List<ID> getIDsProperty(String name){
		return IDUtils.fromStrings(properties.get(name));
	}
	
	@Override
	public void save(OutputStream os) throws Exception {
		
	}

	@Override
	public JsonBag save(PassFilter filter) {
		return null;
	}

	@Override
	public JsonBag save() {
		return null;
	}
}
