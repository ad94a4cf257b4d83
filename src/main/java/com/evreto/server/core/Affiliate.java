/*
 * Holds one affiliate node: its id, the parent id in affiliate, the child and project id lists,
 * and a Quota to which every licensing method delegates. Root status and depth are derived from
 * the parent id and the chain string. Equality compares id, name, country, user, parent and quota,
 * but not cls, chain or the child and project lists.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class Affiliate implements Identifiable, Serializable {
	private String id	= "";
	/**
	 * Defaults to the runtime class name, so a subclass instance records the subclass.
	 */
	private String cls	= getClass().getName();
	private String name	= "";
	private String country = "";
	private String user		= "";
	private String affiliate = "";
	private String chain	= ""; // '/'-delimited chain of ancestors
	private Collection<String> affiliates = Lists.newArrayList();
	private Collection<String> projects = Lists.newArrayList();
	private Quota quota			= new Quota();
	
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof Affiliate))
			return false;
		Affiliate  another = (Affiliate)o;
		return id.equals(another.id) &&
			   name.equals(another.name) &&
			   country.equals(another.country) &&
			   user.equals(another.user) &&
			   affiliate.equals(another.affiliate) &&
			   quota.equals(another.quota);
	}
	
	@Override
	public int hashCode() {
		// Hashes only id, which equals also compares, so equal objects hash alike; changing id
		// while the object sits in a hash-based collection stops it being found there.
		return id.hashCode();
	}
	
	@Override
	public Affiliate clone() {
		// Child and project lists are copied, so changes to the clone do not reach the original;
		// chain is copied as well.
		Affiliate clone = new Affiliate();
		clone.cls 		= cls;
		clone.country	= country;
		clone.id 		= id;
		clone.name 		= name;
		clone.affiliate = affiliate;
		clone.affiliates = Lists.newArrayList(affiliates);
		clone.projects  = Lists.newArrayList(projects);
		clone.quota		= quota.clone();
		clone.chain		= chain;
		clone.user		= user;
		return clone;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAffiliate() {
		return affiliate;
	}
	
	public void setAffiliate(String parent) {
		this.affiliate = parent;
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this affiliate.
	 */
	public Collection<String> getAffiliates() {
		return affiliates;
	}
	
	public void addAffiliate(String aid) {
		affiliates.add(aid);
	}
	
	public void removeAffiliate(String aid) {
		affiliates.remove(aid);
	}
	
	/**
	 * Stores the caller's collection itself, so later addAffiliate and removeAffiliate calls
	 * modify that same collection; setProjects works the same way.
	 */
	public void setAffiliates(Collection<String> affiliates) {
		this.affiliates = affiliates;
	}
	
	public Collection<String> getProjects() {
		return projects;
	}
	
	public void setProjects(Collection<String> projects) {
		this.projects = projects;
	}

	public void addProject(String pid) {
		projects.add(pid);
	}

	public void removeProject(String pid) {
		projects.remove(pid);
	}

	public Quota getQuota() {
		return quota;
	}

	public void setQuota(Quota quota) {
		this.quota = quota;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	/**
	 * Root when affiliate is null, empty or whitespace only, since StringUtils.hasText treats all
	 * three as having no text.
	 */
	public boolean isRoot() {
		return !StringUtils.hasText(affiliate);
	}
	
	/* Quota */
	
	public void lease(License license) throws DreamException {
		// Each licensing method forwards to the Quota, so any DreamException comes from it.
		quota.lease(license);
	}

	public void unlease(License license) throws DreamException {
		quota.unlease(license);
	}

	public void lease(Collection<License> licenses) throws DreamException {
		quota.lease(licenses);
	}

	public void unlease(Collection<License> licenses) throws DreamException {
		quota.unlease(licenses);
	}

	public void transfer(Affiliate child, Collection<License> licenses) throws DreamException {
		// transfer, exempt and reclaim hand over the child's own Quota object from getQuota as the
		// second party.
		quota.transfer(child.getQuota(), licenses);
	}
	
	public void exempt(Affiliate child, Collection<License> licenses) throws DreamException {
		quota.exempt(child.getQuota(), licenses);
	}
	
	public void allocate(Collection<License> licenses, boolean add) throws DreamException {
		quota.allocate(licenses, add);
	}
	
	public void reclaim(Affiliate child) throws DreamException {
		quota.reclaim(child.getQuota());
	}

	public String getChain() {
		return chain;
	}

	public void setChain(String chain) {
		this.chain = chain;
	}

	public int getLevel() {
		// Root is level 0; otherwise level is the count of '/' in chain plus one, so chain "a/b"
		// gives 2 and an empty chain gives 1.
		return isRoot() ? 0 : StringUtils.countOccurrencesOf(chain, "/") + 1;
	}
}
