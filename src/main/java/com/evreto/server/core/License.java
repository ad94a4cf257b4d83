/*
 * Describes a quota of one product, device and access kind with an int amount, and lends parts of
 * that amount out and takes them back. is() compares only the three enums, while equals also
 * compares the amount. getTitle and getSubtitle build display text from the kind, and makeID joins
 * the three enum strings.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceType;

import java.io.Serializable;

public class License implements Serializable {

	/**
	 * Defaults are UNKNOWN, UNKNOWN, NONE and 0, so a License made without arguments has an empty
	 * title and subtitle.
	 */
	private ProductType product = ProductType.UNKNOWN;
	private DeviceType device = DeviceType.UNKNOWN;
	private AccessType access = AccessType.NONE;
	private int amount;

	public License() {
	}

	public License(License another) {
		product = another.product;
		device = another.device;
		access = another.access;
		amount = another.amount;
	}

	public License(ProductType product, DeviceType device, AccessType access, int amount) {
		this.product = product;
		this.device = device;
		this.access = access;
		this.amount = amount;
	}

	public License(ProductType product, DeviceType device, int amount) {
		this(product, device, AccessType.NONE, amount);
	}

	/**
	 * Shorter constructors fill in TARGET as the product, NONE as the access and 0 as the amount
	 * wherever those are not given.
	 */
	public License(DeviceType device, int amount) {
		this(ProductType.TARGET, device, AccessType.NONE, amount);
	}

	public License(DeviceType device) {
		this(ProductType.TARGET, device, AccessType.NONE, 0);
	}

	public License(ProductType product, DeviceType device, AccessType access) {
		this(product, device, access, 0);
	}

	public String getTitle() {
		// The whole string is upper-cased, device name included; for example, product TARGET with
		// device UNKNOWN gives NEXT UNKNOWN CONTROLLER.
		switch (product) {
		case PROJECT:
			return String.format("%s %s project", device.name(), access.isDesktop() ? "console" : "spot").toUpperCase();
		case USER:
			return String.format("Add %s %s user", device.name(), access.isDesktop() ? "console" : "spot").toUpperCase();
		case TARGET:
			return String.format("Next %s controller", device.name()).toUpperCase();
		case UNKNOWN:
			break;
		}
		return "";
	}

	public String getSubtitle() {
		switch (product) {
		case PROJECT:
			return String.format("%s project", access.isDesktop() ? "Desktop" : "Web");
		case USER:
			return String.format("Add %s user", access.isDesktop() ? "Desktop" : "Web");
		case TARGET:
			return "Add controller";
		case UNKNOWN:
			break;
		}
		return "";
	}

	@Override
	public String toString() {
		return String.format("%s: %d", getTitle(), amount);
	}

	@Override
	public License clone() {
		License clone = new License();
		clone.product = product;
		clone.device = device;
		clone.access = access;
		clone.amount = amount;
		return clone;
	}

	public boolean equals(Object o) {
		if (!(o instanceof License)) {
			return false;
		}
		License another = (License) o;
		return product.equals(another.product) && device.equals(another.device) && access.equals(another.access)
				&& amount == another.amount;
	}

	public boolean is(License another) {
		return product.equals(another.product) && device.equals(another.device) && access.equals(another.access);
	}

	/**
	 * Parameter order is product, access, device, unlike the constructors; it returns the full
	 * amount only when all three match, otherwise 0.
	 */
	public int getCost(ProductType product, AccessType access, DeviceType device) {
		if (this.product.equals(product) && this.device.equals(device) && this.access.equals(access)) {
			return amount;
		}
		return 0;
	}

	public int getCost(License lic) {
		return getCost(lic.getProduct(), lic.getAccess(), lic.getDevice());
	}

	public boolean canLease(License borrow) {
		// Compares amounts only, not kinds; true when the borrowed amount does not exceed this
		// one, for example 5 against 5.
		return amount - borrow.getAmount() >= 0;
	}

	public int lease(int borrow) {
		// Hands out at most what is left: with amount 5, lease(3) returns 3 and leaves 2, while
		// lease(5) or lease(7) returns 5 and leaves 0.
		if (amount - borrow <= 0) {
			int leased = amount;
			amount = 0;
			return leased;
		} else {
			amount -= borrow;
		}
		return borrow;
	}

	public void unlease(int borrow) {
		amount += borrow;
		// An addition past Integer.MAX_VALUE wraps to a negative number, so the sum is clamped;
		// for example, MAX_VALUE plus 1 stays at MAX_VALUE.
		if (amount < 0) {
			amount = Integer.MAX_VALUE;
		}
	}

	public ProductType getProduct() {
		return product;
	}

	public void setProduct(ProductType product) {
		this.product = product;
	}

	public DeviceType getDevice() {
		return device;
	}

	public void setDevice(DeviceType device) {
		this.device = device;
	}

	public AccessType getAccess() {
		return access;
	}

	public void setAccess(AccessType access) {
		this.access = access;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String makeID() {
		// No separator is placed between the three parts.
		return String.format("%s%s%s", product, device, access);
	}

}
