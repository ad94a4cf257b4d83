/*
 * Answers field-definition questions by running XPath queries against an XML document that
 * initialize loads; every query starts from that root element, so initialize must run first.
 * Definitions are container elements with an index attribute that hold field elements. createField
 * turns one field element into an ImageField and fills in defaults for missing attributes, and the
 * createFields variants add signatures or copy in values from a parsed Container tree.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class FieldFactoryImpl implements FieldFactory {

	private Logger log = Logger.getLogger(getClass().getName());
	private Element root;
	
	@CheckInitialized
	private String fieldsResource;
	
	public FieldFactoryImpl(){
		super();
	}
	
	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		try {
			root = Utils.readResourceDocument(fieldsResource);
		} catch (Exception e) {
			throw new DreamException(e);
		}
	}

	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public int getTotalReferenceField(int container) {
		String xpath = String.format("container[@index='%d']", container);
		Element element = (Element) root.selectSingleNode(xpath);
		if (element == null) {
			return 0;
		}
		try {
			return Integer.parseInt(element.attributeValue("totalRef"));
		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public String getContianerClass(int container) {
		String xpath = "container[@index='" + container + "']";
		Element element = (Element) root.selectSingleNode(xpath);
		if (element == null) {
			return null;
		}
		return element.attributeValue("class");
	}

	
	@Override
	public List<ImageField> createFields(int container, int contianerIndex) {
		List<ImageField> fields = Lists.newArrayList();
		String xpath = String.format("container[@index='%d']/field", container);
		List<Element> list = root.selectNodes(xpath);
		for (Element element : list) {
			ImageField field = createField(element);
			field.setSignature(container + ":" + contianerIndex + "." + field.getIndex());
			fields.add(field);
		}
		return fields;
	}

	@Override
	public void setDefaults(Collection<ImageField> fields) {
		for (ImageField field : fields) {
			String xpath = String.format("container[@index='%d']/field[@index='%d']", field.getContainer(), field.getIndex());
			Element element = (Element) root.selectSingleNode(xpath);
			if (element != null) {
				field.setStringValue(element.attributeValue("default"));
			}
		}
	}

	@Override
	public String getName(int cx, int fx) {
		String xpath = String.format("container[@index='%d']/field[@index='%d']", cx, fx);
		Element element = (Element) root.selectSingleNode(xpath);
		return element != null ? element.attributeValue("name") : null;
	}
	
	@Override
	public int getIndex(int cx, String name) {
		String xpath = String.format("container[@index='%d']", cx);
		Element containerElement = (Element) root.selectSingleNode(xpath);
		Element element = null;
		if (containerElement != null) {
			// names are compared directly rather than embedded in the xpath expression
			List<Element> list = containerElement.elements("field");
			for (Element candidate : list) {
				if (String.valueOf(name).equals(candidate.attributeValue("name"))) {
					element = candidate;
					break;
				}
			}
		}
		try {
			return element != null ? Integer.parseInt(element.attributeValue("index")) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	
	@Override
	public boolean isArray(int cx, int fx) {
		String xpath = String.format("container[@index='%d']/field[@index='%d']", cx, fx);
		Element element = (Element) root.selectSingleNode(xpath);
		return element != null ? getSize(element) > 1: false;
	}

	
	@Override
	public List<ImageField> createSequenceFields(int programIndex, int valveIndex) {
		List<ImageField> fields = Lists.newArrayList();
		String xpath = String.format("container[@index='%d']/field", 33);
		List<Element> list = root.selectNodes(xpath);
		for (Element element : list) {
			ImageField field = createField(element);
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
			String xpath = String.format("container[@index='%d']/field[@index='%d']", containerType, leafType);
			Element element = (Element) root.selectSingleNode(xpath);
			if (element == null) {
				log.warn("no field definition for " + containerType + ":" + leafType);
				continue;
			}
			ImageField field = createField(element);
			field.setValues(leaf.getValues());
			field.setSignature(leaf.getSignature());
			fields.add(field);
		}
		return fields;
	}
	
	/**
	 * Reads the container number from the parent element's index attribute. If that index or the
	 * field's own index is missing or not numeric, NumberFormatException is thrown.
	 */
	private ImageField createField(Element element) {
		int container = Integer.parseInt(element.getParent().attributeValue("index"));
		int index = Integer.parseInt(element.attributeValue("index"));
		Class<?> type = getType(element);
		boolean editable = getEditable(element);
		boolean urgent = getUrgent(element);
		ImageField field =	new ImageField(container, index, getSize(element), type, editable, urgent);
		Pair<Long, Long> range = getRange(element);
		field.setMin(range.getFirst());
		field.setMax(range.getSecond());
		field.setResolution(getResolution(element));
		return field;
	}
	
	private int getSize(Element e){
		try{ 
			return Integer.parseInt(e.attributeValue("size"));
		}catch (Exception e1) {
			return 1;
		}
	}
	
	/**
	 * Only string and boolean, in any letter case, map to their own classes; a missing or other
	 * type gives Long.
	 */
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
	
	/**
	 * Boolean.valueOf is true only for the text true in any case, so a missing attribute gives
	 * false.
	 */
	private boolean getEditable(Element e){
		return Boolean.valueOf(e.attributeValue("editable"));
	}

	private boolean getUrgent(Element e){
		return Boolean.valueOf(e.attributeValue("urgent"));
	}

	
	/**
	 * Each bound falls back on its own, so a field with only max=100 gets the range Long.MIN_VALUE
	 * to 100.
	 */
	private Pair<Long, Long> getRange(Element element){
		Pair<Long, Long> range = new Pair<Long, Long>(Long.MIN_VALUE, Long.MAX_VALUE); 
		try {
			range.setFirst(Long.parseLong(element.attributeValue("min")));
		} catch (Exception e) {
		}
		
		try {
			range.setSecond(Long.parseLong(element.attributeValue("max")));
		} catch (Exception e) {
		}
		return range;
	}
	
	private int getResolution(Element element) {
		try {
			return Integer.parseInt(element.attributeValue("res"));
		} catch (Exception e) {
			return 1;
		}
	}


	public void setFieldsResource(String fieldsResource) {
		this.fieldsResource = fieldsResource;
	}
	
}
