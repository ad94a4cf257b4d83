/*
 * Stores a timestamped set of licenses with affiliate, reference and a leased flag, for
 * persistence. Records order by time through compareTo, clone copies each license so edits to the
 * copy leave this record unchanged, and getAmount looks up one license's amount.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;

import java.util.List;

/**
 * A persistent document to store quota based on a date.
 */
public class QuotaRecord implements Identifiable, Comparable<QuotaRecord> {

	private String id = "";
	/**
	 * Defaults to the runtime class name, so a subclass instance stores its own class name.
	 */
	private String cls = getClass().getName();
	private long time;
	private String reference = "";
	private String affiliate = "";
	private List<License> licenses;
	private boolean leased;

	@Override
	public int compareTo(QuotaRecord other) {
		// A null argument sorts after this record.
		if (other == null) {
			return -1;
		}
		// Compares the sign of the long difference instead of narrowing it to int; for example,
		// times 5 and 3 give 1, and equal times give 0.
		if (this.time - other.time == 0) {
			return 0;
		}
		return this.time - other.time > 0 ? 1 : -1;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof QuotaRecord))
			return false;
		QuotaRecord other = (QuotaRecord) o;
		// Only checks that each of this record's licenses appears in the other's list, so extra
		// licenses on the other side do not make the records unequal; reference is not compared.
		for (License license : licenses) {
			if (!other.licenses.contains(license)) {
				return false;
			}
		}
		return id.equals(other.id) && time == other.time && leased == other.leased && affiliate.equals(other.affiliate);
	}

	@Override
	public QuotaRecord clone() {
		QuotaRecord clone = new QuotaRecord();
		clone.affiliate = this.affiliate;
		clone.id = this.id;
		clone.licenses = Lists.newArrayList();
		for (License license : licenses) {
			clone.licenses.add(license.clone());
		}
		clone.reference = this.reference;
		clone.time = this.time;
		clone.leased = this.leased;
		return clone;
	}

	@Override
	public Object getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public boolean isLeased() {
		return leased;
	}

	public void setLeased(boolean leased) {
		this.leased = leased;
	}

	public List<License> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<License> licenses) {
		this.licenses = licenses;
	}

	public int getAmount(ProductType product, AccessType access, DeviceType device)
	{
		// Returns the first license matching all three types, or 0 when none matches.
		for (License license : this.licenses) {
			if (license.getProduct().equals(product) &&
				license.getDevice().equals(device) &&
				license.getAccess().equals(access)) {

				return license.getAmount();
			}
		}

		return 0;
	}

	public int getAmount(License lic)
	{
		// Passes access before device, to match the parameter order of the overload above.
		return getAmount(lic.getProduct(), lic.getAccess(), lic.getDevice());
	}
}
