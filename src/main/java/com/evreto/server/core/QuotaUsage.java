/*
 * Records one signed license cost charged to an affiliate, project and caller, with a subject and
 * a timestamp, for persistence. The constructor fixes the sign of the cost from whether the
 * license was used or given back. compareTo orders records by time, and clone copies the cost
 * license so the copy can be edited on its own.
 */
package com.evreto.server.core;

/**
 * A persistent document to record use of a quota item.
 */
public class QuotaUsage implements Identifiable, Comparable<QuotaUsage> {

	private String id = "";
	/**
	 * Defaults to the runtime class name, so a subclass instance stores its own class name.
	 */
	private String cls = getClass().getName();
	private long time;
	private String affiliate = "";
	private String project = "";
	private String caller = "";
	private String subject = "";
	private String subjectName = "";
	private License cost;
	private boolean added;

	public QuotaUsage() { }

	/**
	 * Constructs a usage record out of a single license.
	 * 
	 * @param lic
	 *      The quota item counted.
	 * @param used
	 *      True if it is used.
	 */
	public QuotaUsage(License lic, boolean used) {
		// Clones first so negating the amount leaves the caller's license untouched.
		this.cost = lic.clone();
		// A license of amount 3 gives a cost of 3 when used is true and -3 when it is false.
		this.cost.setAmount(this.cost.getAmount() * (used ? 1 : -1));
	}

	@Override
	public int compareTo(QuotaUsage other) {
		// A null argument sorts after this record.
		if (other == null) {
			return -1;
		}
		// Compares the sign of the long difference instead of narrowing it to int; times 8 and 2
		// give 1.
		if (this.time - other.time == 0) {
			return 0;
		}
		return this.time - other.time > 0 ? 1 : -1;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof QuotaUsage)) {
			return false;
		}
		QuotaUsage other = (QuotaUsage) o;
		// Subject and subjectName are not part of equality.
		return (
				id.equals(other.id) && time == other.time && added == other.added &&
				cost.equals(other.cost) &&
				affiliate.equals(other.affiliate) &&
				project.equals(other.project) &&
				caller.equals(other.caller));
	}

	@Override
	public QuotaUsage clone() {
		QuotaUsage clone = new QuotaUsage();
		clone.id = this.id;
		clone.time = this.time;
		clone.added = this.added;
		clone.cost = this.cost.clone();
		clone.affiliate = new String(this.affiliate);
		clone.project = new String(this.project);
		clone.caller = new String(this.caller);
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

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String user) {
		this.caller = user;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public License getCost() {
		return cost;
	}

	public void setCost(License license) {
		this.cost = license;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
