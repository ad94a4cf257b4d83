package com.evreto.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evreto.commons.types.DeviceType;

import java.util.Arrays;

import org.junit.Test;

/**
 * Licence quota arithmetic through Affiliate: allocated stays as granted, current is what is left,
 * used is allocated minus current.
 */
public class QuotaTest {

	/**
	 * In assertQuota the amount is ignored; only product, device and access pick the entry.
	 */
	private static License controllers(int amount) {
		return new License(DeviceType.DREAM, amount);
	}

	private static License oasisControllers(int amount) {
		return new License(DeviceType.OASIS, amount);
	}

	private static License webUsers(int amount) {
		return new License(ProductType.USER, DeviceType.DREAM, AccessType.WEB, amount);
	}

	private static Affiliate affiliate(License... licenses) {
		Affiliate affiliate = new Affiliate();
		affiliate.setQuota(new Quota(Arrays.asList(licenses)));
		return affiliate;
	}

	/** Asserts allocated, current and used of the licence's kind. */
	private static void assertQuota(Affiliate affiliate, License kind, int allocated, int current, int used) {
		Quota quota = affiliate.getQuota();
		assertEquals("allocated " + kind.getTitle(), allocated, quota.getAllocated(kind));
		assertEquals("current " + kind.getTitle(), current,
				quota.getCurrent(kind.getProduct(), kind.getDevice(), kind.getAccess()));
		assertEquals("used " + kind.getTitle(), used, quota.getUsed(kind));
	}

	/**
	 * The DreamException message must match exactly; any other exception fails the test.
	 */
	private static void assertRefused(String message, Runnable call) {
		try {
			call.run();
			fail("expected: " + message);
		} catch (DreamException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void leaseDrawsOnCurrentOnly() {
		Affiliate affiliate = affiliate(controllers(5), webUsers(2));

		// Leasing 3 of 5 controllers: current 5 − 3 = 2, used 3. Allocated stays 5.
		affiliate.lease(Arrays.asList(controllers(3), webUsers(2)));
		assertQuota(affiliate, controllers(0), 5, 2, 3);
		assertQuota(affiliate, webUsers(0), 2, 0, 2);

		// The whole rest may be leased.
		affiliate.lease(controllers(2));
		assertQuota(affiliate, controllers(0), 5, 0, 5);
	}

	@Test
	public void leaseRefusesMissingOrShortQuotaAndLeasesNothing() {
		Affiliate affiliate = affiliate(controllers(5), webUsers(2));

		// A kind with no entry gives "no quota"; too small a current gives "not enough quota".
		assertRefused("no quota for NEXT OASIS CONTROLLER: 1", () -> affiliate.lease(oasisControllers(1)));
		assertRefused("not enough quota for NEXT DREAM CONTROLLER: 6", () -> affiliate.lease(controllers(6)));
		// All or nothing: the controllers that would fit are not leased either.
		assertRefused("not enough quota for ADD DREAM SPOT USER: 3",
				() -> affiliate.lease(Arrays.asList(controllers(1), webUsers(3))));
		// The error names the OASIS item although the DREAM item before it would fit.
		assertRefused("no quota for NEXT OASIS CONTROLLER: 1",
				() -> affiliate.lease(Arrays.asList(controllers(1), oasisControllers(1))));

		assertQuota(affiliate, controllers(0), 5, 5, 0);
		assertQuota(affiliate, webUsers(0), 2, 2, 0);
		// A refused lease adds no entry for the unknown kind.
		assertNull(affiliate.getQuota().find(true, oasisControllers(0)));
	}

	@Test
	public void unleaseReturnsToCurrentAndAddsAnUnknownLicence() {
		Affiliate affiliate = affiliate(controllers(5));
		affiliate.lease(controllers(3));

		// Unknown kind: a zero entry in both sub-quotas, then the amount returned to current.
		affiliate.unlease(oasisControllers(2));
		// Used is allocated minus current, so returning an unknown kind makes it negative: 0 − 2 =
		// −2.
		assertQuota(affiliate, oasisControllers(0), 0, 2, -2);

		affiliate.unlease(Arrays.asList(controllers(1), webUsers(1)));
		assertQuota(affiliate, controllers(0), 5, 3, 2);
		assertQuota(affiliate, webUsers(0), 0, 1, -1);
	}

	@Test
	public void allocateMovesAllocatedAndCurrentTogether() {
		Affiliate affiliate = affiliate(controllers(5));
		affiliate.lease(controllers(3));

		affiliate.allocate(Arrays.asList(controllers(4), oasisControllers(2)), true);
		// true adds to both allocated and current: 5 + 4 = 9, 2 + 4 = 6. Used stays 3.
		assertQuota(affiliate, controllers(0), 9, 6, 3);
		assertQuota(affiliate, oasisControllers(0), 2, 2, 0);

		affiliate.allocate(Arrays.asList(controllers(2)), false);
		// false takes from both: 9 − 2 = 7, 6 − 2 = 4.
		assertQuota(affiliate, controllers(0), 7, 4, 3);
	}

	@Test
	public void transferMovesParentCurrentIntoChildAllocation() {
		Affiliate parent = affiliate(controllers(5), webUsers(2));
		Affiliate child = affiliate(controllers(1));

		// The zero OASIS item is skipped although the parent has no such licence.
		parent.transfer(child, Arrays.asList(controllers(3), webUsers(2), oasisControllers(0)));
		// The parent's allocation stays the same and its current drops by 3. The child gains 3 in
		// both: 1 + 3 = 4.
		assertQuota(parent, controllers(0), 5, 2, 3);
		assertQuota(parent, webUsers(0), 2, 0, 2);
		assertQuota(child, controllers(0), 4, 4, 0);
		assertQuota(child, webUsers(0), 2, 2, 0);
		assertNull(child.getQuota().find(false, oasisControllers(0)));

		// Nothing moves when one item is short or missing.
		assertRefused("not enough quota for ADD DREAM SPOT USER: 1",
				() -> parent.transfer(child, Arrays.asList(controllers(1), webUsers(1))));
		assertRefused("no quota for NEXT OASIS CONTROLLER: 1",
				() -> parent.transfer(child, Arrays.asList(controllers(1), oasisControllers(1))));
		// The refused transfers left both sides as before.
		assertQuota(parent, controllers(0), 5, 2, 3);
		assertQuota(child, controllers(0), 4, 4, 0);
	}

	@Test
	public void exemptAndReclaimGiveBackToParentCurrent() {
		Affiliate parent = affiliate(controllers(10));
		Affiliate exempted = affiliate();
		Affiliate reclaimed = affiliate();
		parent.transfer(exempted, Arrays.asList(controllers(4)));
		parent.transfer(reclaimed, Arrays.asList(controllers(4)));
		exempted.lease(controllers(1));
		reclaimed.lease(controllers(1));
		// 10 − 4 − 4 = 2 left with the parent. The child leases do not touch the parent.
		assertQuota(parent, controllers(0), 10, 2, 8);

		// At most the child's unused amount (3 of the 5 asked) comes back.
		parent.exempt(exempted, Arrays.asList(controllers(5)));
		// The child had 4 allocated with 1 leased, so 3 come back: allocated 1, current 0. The
		// parent goes to 2 + 3 = 5.
		assertQuota(exempted, controllers(0), 1, 0, 1);
		assertQuota(parent, controllers(0), 10, 5, 5);

		// Reclaim returns the child's whole allocation, used part included, and leaves the child.
		parent.reclaim(reclaimed);
		// All 4 return to the parent's current: 5 + 4 = 9, used 1.
		assertQuota(parent, controllers(0), 10, 9, 1);
		assertQuota(reclaimed, controllers(0), 4, 3, 1);
	}
}
