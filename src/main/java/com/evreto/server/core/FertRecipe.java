/*
 * Holds a recipe of float settings on top of the name, ids and item list inherited from Seasoned,
 * and reports its type as FERTRECIPE. clone gives a separate copy in which each item is cloned
 * too. save() turns the name and settings into a JsonBag.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.JsonBag;

import java.io.OutputStream;

public class FertRecipe extends Seasoned implements Persistent {

	private float gravity;
	private float npercent;
	private float ppercent;
	private float kpercent;
	/**
	 * Coefficients start at 1.0, 0.44 and 0.83 and delution starts at 100, so a fresh recipe saves
	 * these values rather than zeros.
	 */
	private float ncoef = 1.0f;
	private float pcoef = 0.44f;
	private float kcoef = 0.83f;
	private float m1;
	private float m2;
	private float m3;
	private float m4;
	private float m5;
	private float m6;
	private float delution = 100f;

	public FertRecipe() {
		// cls takes the runtime class name, so an instance of a subclass records its own class
		// name rather than FertRecipe.
		this.cls = getClass().getName();
	}

	public FertRecipe(int did, String name) {
		this.cls = getClass().getName();
		this.name = name;
		this.did = did;
	}

	public ObjectType getType() {
		return ObjectType.FERTRECIPE;
	}

	@Override
	public FertRecipe clone() {
		// Every field is copied by hand, so any new field must be added here too or clones will
		// lose it.
		final FertRecipe clone = new FertRecipe();
		clone.cls = cls;
		clone.did = did;
		clone.id = id;
		clone.name = name;
		// A fresh list of cloned items keeps the copy's items apart from the original's; items
		// must be non-null, since the loop iterates it directly.
		clone.items = Lists.newArrayList();
		for (final SeasonedItem item : items) {
			clone.items.add(item.clone());
		}
		clone.gravity = gravity;
		clone.npercent = npercent;
		clone.ppercent = ppercent;
		clone.kpercent = kpercent;
		clone.ncoef = ncoef;
		clone.pcoef = pcoef;
		clone.kcoef = kcoef;
		clone.m1 = m1;
		clone.m2 = m2;
		clone.m3 = m3;
		clone.m4 = m4;
		clone.m5 = m5;
		clone.m6 = m6;
		clone.delution = delution;
		return clone;
	}

	public float getGravity() {
		return gravity;
	}

	public void setGravity(float gravity) {
		this.gravity = gravity;
	}

	public float getNpercent() {
		return npercent;
	}

	public void setNpercent(float npercent) {
		this.npercent = npercent;
	}

	public float getPpercent() {
		return ppercent;
	}

	public void setPpercent(float ppercent) {
		this.ppercent = ppercent;
	}

	public float getKpercent() {
		return kpercent;
	}

	public void setKpercent(float kpercent) {
		this.kpercent = kpercent;
	}

	public float getNcoef() {
		return ncoef;
	}

	public void setNcoef(float ncoef) {
		this.ncoef = ncoef;
	}

	public float getPcoef() {
		return pcoef;
	}

	public void setPcoef(float pcoef) {
		this.pcoef = pcoef;
	}

	public float getKcoef() {
		return kcoef;
	}

	public void setKcoef(float kcoef) {
		this.kcoef = kcoef;
	}

	public float getM1() {
		return m1;
	}

	public void setM1(float m1) {
		this.m1 = m1;
	}

	public float getM2() {
		return m2;
	}

	public void setM2(float m2) {
		this.m2 = m2;
	}

	public float getM3() {
		return m3;
	}

	public void setM3(float m3) {
		this.m3 = m3;
	}

	public float getM4() {
		return m4;
	}

	public void setM4(float m4) {
		this.m4 = m4;
	}

	public float getM5() {
		return m5;
	}

	public void setM5(float m5) {
		this.m5 = m5;
	}

	public float getM6() {
		return m6;
	}

	public void setM6(float m6) {
		this.m6 = m6;
	}

	public float getDelution() {
		return delution;
	}

	public void setDelution(float delution) {
		this.delution = delution;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void save(OutputStream os) throws Exception {
	}

	/**
	 * The filter is ignored; the result is the same bag that save() builds.
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		return save();
	}

	@Override
	public JsonBag save() {
		// Writes name and the fourteen numeric settings in a fixed order; id, did, cls and items
		// are left out, so this bag alone cannot rebuild a whole recipe.
		final JsonBag bag = new JsonBag();
		bag.append("name", name);
		bag.append("gravity", gravity);
		bag.append("npercent", npercent);
		bag.append("ppercent", ppercent);
		bag.append("kpercent", kpercent);
		bag.append("ncoef", ncoef);
		bag.append("pcoef", pcoef);
		bag.append("kcoef", kcoef);
		bag.append("delution", delution);
		bag.append("m1", m1);
		bag.append("m2", m2);
		bag.append("m3", m3);
		bag.append("m4", m4);
		bag.append("m5", m5);
		bag.append("m6", m6);
		return bag;
	}

}
