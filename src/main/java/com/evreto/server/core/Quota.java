package com.evreto.server.core;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.evreto.commons.types.DeviceType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A quota consists of allocated and current sub-quotas of licenses.
 */
public class Quota implements Serializable {

	/**
	 * Allocated and current are kept as parallel lists; most methods assume a license found in one
	 * is also present in the other.
	 */
	private List<License> allocated = Lists.newArrayList();
	private List<License> current = Lists.newArrayList();

	public Quota() { }

	/**
	 * Constructs a new quota from the given licenses. Both allocated and current
	 * sub quotas get the same amounts of the given licenses.
	 *
	 * @param allocated
	 *      A list of licenses.
	 */
	public Quota(List<License> allocated) {
		// Every item is cloned twice so the two sub-quotas never share a License object, and
		// leasing from current leaves allocated unchanged.
		for (License item : allocated) {
			this.allocated.add(item.clone());
		}
		for (License item : allocated) {
			this.current.add(item.clone());
		}
	}

	/**
	 * Constructs a new quota from the given allocated and current license lists.
	 *
	 * @param allocated
	 *      A list of allocated licenses.
	 * @param current
	 *      A list of current licenses.
	 */
	public Quota(List<License> allocated, List<License> current) {
		for (License item : allocated) {
			this.allocated.add(item.clone());
		}
		for (License item : current) {
			this.current.add(item.clone());
		}
	}

	/**
	 * Creates a new quota with the given allocated and current counts for all licenses.
	 *
	 * @param amount
	 *      The amount of assigned and current licenses.
	 * @return The quota.
	 */
	public static Quota create(int amount) {
		// This list repeats listSupportedLicenses with amounts; add any new supported license to
		// both methods.
		List<License> list = Lists.newArrayList();
		list.add(new License(ProductType.PROJECT, DeviceType.DREAM, AccessType.WEB, amount));
		list.add(new License(ProductType.PROJECT, DeviceType.DREAM, AccessType.DESKTOP, amount));
		list.add(new License(ProductType.PROJECT, DeviceType.SAPIR, AccessType.WEB, amount));
		list.add(new License(ProductType.PROJECT, DeviceType.SAPIR, AccessType.DESKTOP, amount));
		list.add(new License(ProductType.PROJECT, DeviceType.OASIS, AccessType.WEB, amount));
		list.add(new License(ProductType.PROJECT, DeviceType.AGROTAL, AccessType.WEB, amount));
		list.add(new License(ProductType.USER, DeviceType.DREAM, AccessType.WEB, amount));
		list.add(new License(ProductType.USER, DeviceType.DREAM, AccessType.DESKTOP, amount));
		list.add(new License(ProductType.USER, DeviceType.SAPIR, AccessType.WEB, amount));
		list.add(new License(ProductType.USER, DeviceType.SAPIR, AccessType.DESKTOP, amount));
		list.add(new License(ProductType.USER, DeviceType.OASIS, AccessType.WEB, amount));
		list.add(new License(ProductType.USER, DeviceType.AGROTAL, AccessType.WEB, amount));
		list.add(new License(ProductType.TARGET, DeviceType.DREAM, AccessType.NONE, amount));
		list.add(new License(ProductType.TARGET, DeviceType.SAPIR, AccessType.NONE, amount));
		list.add(new License(ProductType.TARGET, DeviceType.OASIS, AccessType.NONE, amount));
		list.add(new License(ProductType.TARGET, DeviceType.AGROTAL, AccessType.NONE, amount));
		return new Quota(list);
	}

	/**
	 * Lists all supported licenses in managed system.
	 *
	 * @return The list of licenses.
	 */
	public static List<License> listSupportedLicenses() {
		List<License> list = Lists.newArrayList();
		list.add(new License(ProductType.PROJECT, DeviceType.DREAM, AccessType.WEB));
		list.add(new License(ProductType.PROJECT, DeviceType.DREAM, AccessType.DESKTOP));
		list.add(new License(ProductType.PROJECT, DeviceType.SAPIR, AccessType.WEB));
		list.add(new License(ProductType.PROJECT, DeviceType.SAPIR, AccessType.DESKTOP));
		list.add(new License(ProductType.PROJECT, DeviceType.OASIS, AccessType.WEB));
		list.add(new License(ProductType.PROJECT, DeviceType.AGROTAL, AccessType.WEB));
		list.add(new License(ProductType.USER, DeviceType.DREAM, AccessType.WEB));
		list.add(new License(ProductType.USER, DeviceType.DREAM, AccessType.DESKTOP));
		list.add(new License(ProductType.USER, DeviceType.SAPIR, AccessType.WEB));
		list.add(new License(ProductType.USER, DeviceType.SAPIR, AccessType.DESKTOP));
		list.add(new License(ProductType.USER, DeviceType.OASIS, AccessType.WEB));
		list.add(new License(ProductType.USER, DeviceType.AGROTAL, AccessType.WEB));
		list.add(new License(ProductType.TARGET, DeviceType.DREAM, AccessType.NONE));
		list.add(new License(ProductType.TARGET, DeviceType.SAPIR, AccessType.NONE));
		list.add(new License(ProductType.TARGET, DeviceType.OASIS, AccessType.NONE));
		list.add(new License(ProductType.TARGET, DeviceType.AGROTAL, AccessType.NONE));
		// A fresh Quota is used only to reach the instance sort method; the list is returned in
		// display order.
		return new Quota().sort(list);
	}

	@Override
	public Quota clone() {
		Quota clone = new Quota();
		for (License item : allocated) {
			clone.allocated.add(item.clone());
		}
		for (License item : current) {
			clone.current.add(item.clone());
		}
		return clone;
	}

	/**
	 * Removes all zero entries in allocated and current sub quotas.
	 *
	 * @return The trimmed quota.
	 */
	public Quota trim() {
		Quota clone = new Quota();
		for (License lic : allocated) {
			if (lic.getAmount() > 0) {
				clone.allocated.add(lic.clone());
				// Assumes every allocated entry has a current counterpart; a missing one ends in a
				// NullPointerException here.
				License curr = find(true, lic);
				clone.current.add(curr.clone());
			}
		}
		return clone;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Quota)) {
			return false;
		}
		Quota another = ((Quota) o);
		// Comparison is positional, so two quotas holding the same licenses in a different order
		// are not equal.
		if (allocated.size() != another.allocated.size()) {
			return false;
		}
		if (current.size() != another.current.size()) {
			return false;
		}
		for (int i = 0; i < allocated.size(); i++) {
			if (!allocated.get(i).equals(another.allocated.get(i))) {
				return false;
			}
		}
		for (int i = 0; i < current.size(); i++) {
			if (!current.get(i).equals(another.current.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		for (License a : allocated) {
			// The parenthesised figure is allocated minus current, the used amount; for example
			// "10,7(3)".
			License c = find(true, a);
			buff.append(String.format(
					"%s: %d,%d(%d)%n",
					a.getTitle(),
					a.getAmount(),
					c.getAmount(),
					a.getAmount() - c.getAmount()));
		}
		return buff.toString();
	}

	/**
	 * Leases the given license of current quota.
	 *
	 * @param item
	 *      The license to lease.
	 * @throws DreamException
	 */
	public void lease(License item) throws DreamException {
		// Leasing draws only on the current sub-quota; allocated stays as granted.
		License mine = find(true, item);
		if (mine == null) {
			throw new DreamException(String.format("no quota for %s", item));
		}
		if (!mine.canLease(item)) {
			throw new DreamException(String.format("not enough quota for %s", item));
		}
		mine.lease(item.getAmount());
	}

	/**
	 * Leases the given list of licenses from the current sub-quota. Nothing is
	 * leased unless all licenses can be leased.
	 *
	 * @param items
	 *      The list of licenses to lease.
	 * @throws DreamException
	 */
	public void lease(Collection<License> items) throws DreamException {
		// All items are checked before any is leased, so a failure leaves the quota untouched.
		for (License item : items) {
			License mine = find(true, item);
			if (mine == null) {
				throw new DreamException(String.format("no quota for %s", item));
			}
			if (!mine.canLease(item)) {
				throw new DreamException(String.format("not enough quota for %s", item));
			}
		}
		for (License item : items) {
			find(true, item).lease(item.getAmount());
		}
	}

	/**
	 * Unleases the given license from the current sub-quota.
	 *
	 * @param item
	 *      The license to unlease.
	 * @throws DreamException
	 */
	public void unlease(License item) throws DreamException {
		// An unknown license is added as a zero entry to both sub-quotas so the parallel lists
		// stay aligned before the amount is returned.
		if (find(true, item) == null) {
			current.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
			allocated.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
		}
		find(true, item).unlease(item.getAmount());
	}

	/**
	 * Unleases the given list of licenses from the current sub-quota.
	 *
	 * @param items
	 *      The list of licenses to unlease.
	 * @throws DreamException
	 */
	public void unlease(Collection<License> items) throws DreamException {
		// Missing entries are created for all items first, so the second pass can call find
		// without a null check.
		for (License item : items) {
			if (find(true, item) == null) {
				current.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
				allocated.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
			}
		}
		for (License item : items) {
			find(true, item).unlease(item.getAmount());
		}
	}

	/**
	 * Add or subtracts the given list of license amounts to the given list of licenses.
	 * Also updates the current sub-quota.
	 *
	 * @param items
	 *      The list of licenses to either allocated or unallocated.
	 * @param add
	 *      When true, adds amount to license amounts. Otherwise removes.
	 * @throws DreamException
	 */
	public void allocate(Collection<License> items, boolean add) throws DreamException {
		for (License item : items) {
			// Presence is checked in allocated, but current is updated too, which relies on the
			// two lists holding the same licenses.
			if (find(false, item) == null) {
				current.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
				allocated.add(new License(item.getProduct(), item.getDevice(), item.getAccess(), 0));
			}
		}
		for (License item : items) {
			if (add) {
				// Allocating raises both allocated and current by the same amount, so the used
				// amount (allocated minus current) is unchanged.
				find(false, item).unlease(item.getAmount());
				find(true, item).unlease(item.getAmount());
			}
			else {
				find(false, item).lease(item.getAmount());
				find(true, item).lease(item.getAmount());
			}
		}
	}

	/**
	 * Transfers all given licenses from this quota to another quota.
	 *
	 * @param receiver
	 *      The quota to get the subtractions.
	 * @param items
	 *      The list of licenses to transfer.
	 * @throws DreamException
	 */
	public void transfer(Quota receiver, Collection<License> items) throws DreamException {
		// Ensure right data.
		for (License item : items) {
			// Zero-amount items are skipped in both passes, so they need no matching entry in this
			// quota.
			if (item.getAmount() == 0) {
				continue;
			}
			License mine = find(true, item);
			if (mine == null) {
				throw new DreamException(String.format("no quota for %s", item));
			}
			if (!mine.canLease(item)) {
				throw new DreamException(String.format("not enough quota for %s", item));
			}
		}
		// Transfer.
		for (License item : items) {
			if (item.getAmount() == 0) {
				continue;
			}
			License mine = find(true, item);
			mine.lease(item.getAmount());
			// The receiver may not know the license yet; the copy from the item then serves as its
			// starting amount.
			License rxlic = receiver.find(false, item);
			if (rxlic == null) {
				rxlic = new License(item);
				receiver.allocated.add(rxlic);
			}
			else {
				rxlic.unlease(item.getAmount());
			}
			// Allocated and current are looked up separately because the receiver's lists may not
			// contain the same licenses.
			rxlic = receiver.find(true, item);
			if (rxlic == null) {
				rxlic = new License(item);
				receiver.current.add(rxlic);
			}
			else {
				rxlic.unlease(item.getAmount());
			}
		}
	}

	/**
	 * Takes back the given amounts, limited by the borrower's current amounts,
	 * from the borrower's quota into this quota's current sub-quota.
	 */
	public void exempt(Quota borrower, Collection<License> items) throws DreamException {
		for (License item : items) {
			int amount = item.getAmount();
			License borrowerCurrent = borrower.find(true, item);
			License borrowerAllocated = borrower.find(false, item);
			// Items the borrower lacks in either sub-quota are skipped rather than failing.
			if (amount == 0 || borrowerCurrent == null || borrowerAllocated == null) {
				continue;
			}
			// At most the borrower's unused amount is taken back; for example asking for 5 when 3
			// are current takes 3.
			int toExempt = Math.min(amount, borrowerCurrent.getAmount());
			borrowerCurrent.lease(toExempt);
			borrowerAllocated.lease(toExempt);
			// Assumes this quota holds the license in its current sub-quota; a missing entry fails
			// with a NullPointerException.
			License thisCurrent = find(true, item);
			thisCurrent.unlease(toExempt);
		}
	}

	/**
	 * Returns the borrower's allocated amounts back to this quota's current sub-quota.
	 * See {@link #exempt(Quota, Collection)}
	 */
	public void reclaim(Quota borrower) throws DreamException {
		// The borrower's whole allocation is returned, including any part it has used; the
		// borrower itself is left unchanged.
		for (License item : borrower.allocated) {
			License mine = find(true, item);
			if (mine != null) {
				mine.unlease(item.getAmount());
			}
		}
	}

	/**
	 * Finds a {@link License} object from specified sub-quota.
	 *
	 * @param curr
	 *      When true searches the current sub-quota. Otherwise allocated.
	 * @param match
	 *      The license to match.
	 * @return The matching license. Null if not found.
	 */
	public License find(boolean curr, License match) {
		// Returns the stored instance, not a copy, so callers change this quota by changing the
		// result.
		List<License> list = curr ? current : allocated;
		for (License item : list) {
			if (item.is(match)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Retrieves current amount of the quota item.
	 *
	 * @param product
	 *      The product type.
	 * @param device
	 *      The device type.
	 * @param access
	 *      The access type.
	 * @return The current amount of quota.
	 */
	public int getCurrent(ProductType product, DeviceType device, AccessType access) {
		License match = new License(product, device, access);
		for (License item : current) {
			if (item.is(match)) {
				return item.getAmount();
			}
		}
		// An absent license reads as zero, the same as an empty entry.
		return 0;
	}

	/**
	 * Retrieves allocated amount of the quota item.
	 *
	 * @param product
	 *      The product type.
	 * @param device
	 *      The device type.
	 * @param access
	 *      The access type.
	 * @return The allocated amount of quota.
	 */
	public int getAllocated(ProductType product, DeviceType device, AccessType access) {
		License match = new License(product, device, access);
		for (License item : allocated) {
			if (item.is(match)) {
				return item.getAmount();
			}
		}
		return 0;
	}

	/**
	 * Retrieves allocated amount of the quota item.
	 *
	 * @param lic
	 *      The license whose allocated amount to get.
	 * @return The allocated amount of quota.
	 */
	public int getAllocated(License lic) {
		return getAllocated(lic.getProduct(), lic.getDevice(), lic.getAccess());
	}

	/**
	 * Retrieves used amount of the quota item.
	 *
	 * @param product
	 *      The product type.
	 * @param device
	 *      The device type.
	 * @param access
	 *      The access type.
	 * @return The used amount of quota.
	 */
	public int getUsed(ProductType product, DeviceType device, AccessType access) {
		License match = new License(product, device, access);
		// getUsed builds the entire used list on each call, so this lookup costs a full pass over
		// the quota.
		for (License item : getUsed()) {
			if (item.is(match)) {
				return item.getAmount();
			}
		}
		return 0;
	}

	/**
	 * Retrieves the used amount of the given license.
	 *
	 * @param lic
	 *      The license whose used amount to get.
	 * @return The used amount.
	 */
	public int getUsed(License lic) {
		return getUsed(lic.getProduct(), lic.getDevice(), lic.getAccess());
	}

	/**
	 * Updates current quota amount from the given license.
	 *
	 * @param actual
	 *      The license to set as current.
	 */
	public void updateCurrent(License actual) {
		License curr = find(true, actual);
		License aloc = find(false, actual);
		// Only entries with a positive allocation are updated; the result is clamped at zero, so 5
		// allocated with 8 in use gives current 0.
		if (curr != null && aloc != null && aloc.getAmount() > 0) {
			curr.setAmount(Math.max(0, aloc.getAmount() - actual.getAmount()));
		}
	}

	/**
	 * Returns a sorted copy; changes to it do not reach the quota.
	 */
	public List<License> getAllocated() {
		return sort(allocated);
	}

	/**
	 * Stores the list itself rather than a copy; it must be kept in step with the current list.
	 */
	public void setAllocated(List<License> allocated) {
		this.allocated = allocated;
	}

	public List<License> getCurrent() {
		return sort(current);
	}

	public void setCurrent(List<License> current) {
		this.current = current;
	}

	/**
	 * Sorts the given list of licenses for easier understanding in visual contexts.
	 *
	 * @param input
	 *      The list of licenses to sort.
	 * @return The sorted list.
	 */
	public List<License> sort(List<License> input) {
		Function<License, Integer> assignWeights = new Function<License, Integer>() {
			@Override
			public Integer apply(License lic) {
				// The device weight dominates the key; product adds 0, 10 or 20 and access adds 1
				// for desktop and 2 otherwise. A user web license on a device of weight 2 sorts at
				// 2012.
				int d = lic.getDevice().getWeight() * 1000;
				int a = lic.getAccess().isDesktop() ? 1 : 2;
				switch (lic.getProduct()) {
				case PROJECT:
					return d + a;
				case USER:
					return d + a + 10;
				case TARGET:
					return d + a + 20;
				}
				// Any other product type gets weight 0 and sorts first.
				return 0;
			}
		};
		Ordering<License> ordering = Ordering.natural().onResultOf(assignWeights);
		return ordering.sortedCopy(input);
	}

	/**
	 * Represents used quota in allocated form.
	 * Used amount is calculated as follows: allocated - current.
	 */
	public List<License> getUsed() {
		List<License> used = Lists.newArrayList();
		for (License a : allocated) {
			License c = find(true, a);
			// An allocated entry with no current counterpart counts as zero used.
			if (c == null) {
				License u = a.clone();
				u.setAmount(0);
				used.add(u);
			}
			else {
				License u = a.clone();
				// Can be negative when current exceeds allocated.
				u.setAmount(a.getAmount() - c.getAmount());
				used.add(u);
			}
		}
		return sort(used);
	}

	/**
	 * Lists used quotas greater than zero.
	 *
	 * @return The used quota.
	 */
	public List<License> getUsedOnly() {
		List<License> used = Lists.newArrayList();
		for (License lic : getUsed()) {
			if (lic.getAmount() > 0) {
				used.add(lic);
			}
		}
		return used;
	}

	/**
	 * Ensures that the quota is compatible with all licenses supported by
	 * current system.
	 *
	 * @param amount
	 *      The amount to set if the quota is not compatible.
	 * @return True if the quota is modified.
	 */
	public boolean ensureCompatibility(int amount) {
		boolean changed = false;
		for (License item : listSupportedLicenses()) {
			// Only the current sub-quota is checked; if allocated already holds the license it
			// ends up there twice.
			if (find(true, item) == null) {
				item.setAmount(amount);
				// The supported-list instance goes to allocated and a clone to current, so the two
				// never share an object.
				allocated.add(item);
				current.add(item.clone());
				changed = true;
			}
		}
		return changed;
	}
}
