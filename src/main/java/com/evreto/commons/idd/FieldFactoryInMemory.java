/*
 * Serves the same field-definition queries as the XPath-based factory, but initialize parses the
 * XML once into a map from container index to ObjectDecriptor, which in turn maps field index to
 * FieldDecriptor. Each lookup goes container map, then descriptor map, and toField builds a new
 * ImageField from the stored attributes, so the document is not read again. terminate empties the
 * map.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class FieldFactoryInMemory implements FieldFactory {

	private Logger log = Logger.getLogger(getClass().getName());
	
	
	@CheckInitialized
	private String fieldsResource;
	
	private Map<Integer, ObjectDecriptor> containers;
	
	public FieldFactoryInMemory() {
		super();
	}

	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		containers = Maps.newHashMap();
		try {
			Element root = Utils.readResourceDocument(fieldsResource);
			@SuppressWarnings("unchecked")
			List<Element> list = root.selectNodes("container");
			for (Element e: list) {
				ObjectDecriptor od = new ObjectDecriptor(e);
				containers.put(od.index, od);
			}
		} catch (Exception e) {
			throw new DreamException(e);
		}
	}

	@Override
	public void terminate() throws DreamException {
		containers.clear();
	}

	public void setFieldsResource(String fieldsResource) {
		this.fieldsResource = fieldsResource;
	}

	@Override
	public List<ImageField> createFields(int container, int contianerIndex) {
		List<ImageField> fields = Lists.newArrayList();
		for (FieldDecriptor fd: getFieldsDescriptors(container)) {
			ImageField field = fd.toField();
			field.setSignature(container + ":" + contianerIndex + "." + field.getIndex());
			fields.add(field);
		}
		return fields;
	}

	@Override
	public List<ImageField> createSequenceFields(int programIndex, int valveIndex) {
		List<ImageField> fields = Lists.newArrayList();
		for (FieldDecriptor fd: getFieldsDescriptors(33)) {
			ImageField field = fd.toField();
			int findex = field.getIndex(); 
			field.setSignature(String.format("%d:%d.%d:%d.%d", 32, programIndex, 33, valveIndex, findex));
			fields.add(field);
		}
		return fields;
	}

	@Override
	public List<ImageField> createFields(Container node) {
		List<ImageField> fields = createFields(node.getType(), node.getIndex());
		for (ImageField field : fields) {
			int index = field.getIndex();
			Leaf leaf = node.getLeaf(index);
			if (leaf != null) {
				field.setSignature(leaf.getSignature());
				try {
					field.setValues(leaf.getValues());
				} catch (Exception e) {
					log.error(String.format("invalid value in field %s", field));
				}
			}
		}
		return fields;
	}
	
	@Override
	public List<ImageField> createNodeFields(Container node) {
		List<ImageField> fields = Lists.newArrayList();
		List<Leaf> leafs = node.getLeafs();
		for (Leaf leaf : leafs) {
			int containerType = node.getType();
			int leafType = leaf.getType();
			FieldDecriptor fd = getFieldDecriptor(containerType, leafType);
			if (fd == null) {
				log.warn("no field definition for " + containerType + ":" + leafType);
				continue;
			}
			ImageField field = fd.toField();
			field.setValues(leaf.getValues());
			field.setSignature(leaf.getSignature());
			fields.add(field);
		}
		return fields;
	}

	@Override
	public int getTotalReferenceField(int container) {
		ObjectDecriptor od = containers.get(container);
		return od != null ? od.totalRef: 0; 
	}

	@Override
	public String getContianerClass(int container) {
		ObjectDecriptor od = containers.get(container);
		return od != null ? od.clas: null; 
	}

	@Override
	public void setDefaults(Collection<ImageField> fields) {
		for (ImageField field: fields) {
			FieldDecriptor fd = getFieldDecriptor(field.getContainer(), field.getIndex());
			field.setStringValue(fd.def);
		}
	}

	@Override
	public String getName(int cx, int fx) {
		FieldDecriptor fd = getFieldDecriptor(cx, fx);
		return fd != null ? fd.name: null;
	}

	@Override
	public int getIndex(int cx, String name) {
		if (name == null || name.length() == 0) {
			return 0;
		}
		ObjectDecriptor od = containers.get(cx);
		if (od == null) {
			return 0;
		}
		for (FieldDecriptor fd: od.values()) {
			if (name.equals(fd.name)) {
				return fd.index;
			}
		}
		return 0;
	}

	@Override
	public boolean isArray(int cx, int fx) {
		FieldDecriptor fd = getFieldDecriptor(cx, fx);
		return fd != null ? fd.size > 1: false;
	}
	
	
	
	private FieldDecriptor getFieldDecriptor(int cx, int fx) {
		ObjectDecriptor od = containers.get(cx);
		return od != null ? od.get(fx): null;
	}

	
	/**
	 * Returns an empty list for an unknown container. For a known one, it returns the live values
	 * view of the descriptor map.
	 */
	private Collection<FieldDecriptor> getFieldsDescriptors(int cx) {
		ObjectDecriptor od = containers.get(cx);
		if (od == null) {
			return Lists.newArrayList();
		}
		return od.values();
	}

	private Class<?> getType(Element e){
		String type = e.attributeValue("type");
		if (type == null) {
			return Long.class;
		}
		if (type.equalsIgnoreCase("string")) {
			return String.class;
		}
		if (type.equalsIgnoreCase("boolean")) {
			return Boolean.class;
		}
		return Long.class;
	}
	
	
	private int getInteger(Element element, String attr, int def){
		try {
			return Integer.parseInt(element.attributeValue(attr));
		} catch (Exception e) {
			return def;
		}
	}
	
	private long getLong(Element element, String attr, long def){
		try {
			return Long.parseLong(element.attributeValue(attr));
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Boolean.parseBoolean is true only for the text true in any case and false for null.
	 */
	private boolean getBoolean(Element element, String attr, boolean def){
		try {
			return Boolean.parseBoolean(element.attributeValue(attr));
		} catch (Exception e) {
			return def;
		}
	}


	/**
	 * An inner class, so its constructor can use the enclosing factory's attribute helpers. An
	 * index of 0, whether written out or defaulted because it is missing or not a number, is
	 * rejected, and so is a missing class.
	 */
	class ObjectDecriptor extends HashMap<Integer, FieldDecriptor> {
		int index;
		int totalRef;
		String clas;
		public ObjectDecriptor(Element e) {
			super();
			index = getInteger(e, "index", 0);
			totalRef = getInteger(e, "totalRef", 0);
			clas = e.attributeValue("class");
			if(index == 0 || clas == null){
				throw new IllegalArgumentException("ObjectDecriptor must have index and class attributes");
			}
			@SuppressWarnings("unchecked")
			List<Element> list = e.selectNodes("field");
			for (Element fe: list) {
				// Fields that share an index overwrite one another, so the last one in the
				// document stays.
				FieldDecriptor fd = new FieldDecriptor(index, fe);
				put(fd.index, fd);
			}
		}
	}
	
	class FieldDecriptor {
		int container;
		int index;
		int size;
		int resolution;
		Class<?> type;
		boolean editable;
		boolean urgent;
		long min;
		long max;
		String name;
		String def;
		
		/**
		 * Missing or non-numeric attributes take defaults: size and res 1, editable and urgent
		 * false, min and max the Long extremes.
		 */
		public FieldDecriptor(int container, Element e) {
			super();
			this.container = container;
			this.index = getInteger(e, "index", 0);
			this.size = getInteger(e, "size", 1);
			this.resolution = getInteger(e ,"res", 1);
			this.editable = getBoolean(e, "editable", false);
			this.urgent = getBoolean(e, "urgent", false);
			this.type = getType(e);
			this.min = getLong(e, "min", Long.MIN_VALUE);
			this.max = getLong(e, "max", Long.MAX_VALUE);
			this.name = e.attributeValue("name");
			this.def = e.attributeValue("default");
		}
		
		/**
		 * Returns a new ImageField on each call; name and default are not carried onto it.
		 */
		public ImageField toField(){
			ImageField field = new ImageField(container, index, size, type, editable, urgent);
			field.setMin(min);
			field.setMax(max);
			field.setResolution(resolution);
			return field;
		}
	}
}
