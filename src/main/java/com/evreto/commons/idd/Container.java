/*
 * Holds a tree of nodes in which each node keeps child nodes grouped by integer type and then
 * index, plus leaves keyed by type. Callers grow it top-down with addContainer and addLeaf, and
 * the getters read it back in ascending key order.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Container implements Serializable{

	private int type;
	private int index;
	/**
	 * Outer key is the child type and inner key the child index; both are tree maps, so types 3
	 * and 7 come out as 3 then 7, each with indices ascending.
	 */
	private Map<Integer, Map<Integer, Container>> childContainers;
	private Map<Integer, Leaf> leaves;
	
	public Container(int type, int index) {
		this.type = type;
		this.index = index;
		this.childContainers = Maps.newTreeMap();
		this.leaves = Maps.newTreeMap();
	}

	public int getType() {
		return type;
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public String toString() {
		return type + ":" + index;
	}
	
	/**
	 * Returns the existing child when one is already at this type and index, so repeated paths in
	 * the input merge into one subtree.
	 */
	public Container addContainer(int type, int index) {
		Map<Integer, Container> typeMap = childContainers.get(type);
		if (typeMap == null) {
			//first child
			Container container = new Container(type, index);
			typeMap = Maps.newTreeMap();
			typeMap.put(container.getIndex(), container);
			childContainers.put(type, typeMap);
			return container; 
		}
		//existing child
		Container container = typeMap.get(index);
		if (container != null) {
			return container;
		}
		//new child
		container = new Container(type, index);
		typeMap.put(container.getIndex(), container);
		return container;
	}

	/**
	 * Leaves are keyed by type only: the first call for a type creates the Leaf, and later calls
	 * hand the index and value to that same Leaf instead of making a new one.
	 */
	public Leaf addLeaf(int type, int index, String value) {
		Leaf leaf = leaves.get(type);
		if (leaf == null) {
			leaf = new Leaf(type, index, value);
			leaves.put(type, leaf);
		}else{
			leaf.addValue(index, value);
		}
		return leaf;			
	}
	

	public List<Container> getContainers(int type) {
		List<Container> ret = Lists.newArrayList();
		Map<Integer, Container> containers = childContainers.get(type);
		if (containers == null) {
			return ret;
		}
		ret.addAll(containers.values());
		return ret;
	}
	
	
	/**
	 * Returns a fresh list ordered by ascending type, then ascending index within a type.
	 */
	public List<Container> getContainers() {
		List<Container> ret = Lists.newArrayList();
		for (int type: childContainers.keySet()) {
			ret.addAll(childContainers.get(type).values());
		}
		return ret;
	}

	

	public Container getContainer(int type, int index) {
		Map<Integer, Container> types = childContainers.get(type);
		if (types == null) {
			return null;
		}
		return types.get(index);
	}

	/**
	 * Returns the child at index 0 of this type, or null when there is no child of that type or
	 * none at index 0.
	 */
	public Container getContainer(int type) {
		Map<Integer, Container> types = childContainers.get(type);
		if (types == null) {
			return null;
		}
		return types.get(0);
	}
	
	public List<Leaf> getLeafs() {
		return Lists.newArrayList(leaves.values());
	}

	public Leaf getLeaf(int type) {
		return leaves.get(type);
	}

	public String getLeafValue(int type, int index) {
		Leaf leaf = leaves.get(type);
		if (leaf == null) {
			return null;
		}
		return leaf.get(index);
	}
	
	public String getLeafValue(int type) {
		Leaf leaf = leaves.get(type);
		if (leaf == null) {
			return null;
		}
		return leaf.get(0);
	}

}
