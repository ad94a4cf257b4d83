/*
 * Declares license accounting for projects, targets and users: quota changes between affiliates,
 * handling with a release flag, cost totals, and checks on role, access, target moves and
 * relocation. The can...Project checks return void, so they can refuse only by throwing
 * DreamException. calculateCost takes product, device, access in that order, unlike
 * License.getCost.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceType;

import java.util.Collection;

public interface LicensePolicy {

	public void adjustQuota(Affiliate affiliate, Affiliate target, Collection<License> licenses, boolean append, String module) throws DreamException;

	public void removeAffiliate(Affiliate affiliate, Affiliate target) throws DreamException;

	public void handleProject(Project project, Affiliate source, boolean release) throws DreamException;

	public void handleTarget(Project project, Target target, Affiliate source, boolean release) throws DreamException;

	public void handleUser(Project project, User user, Affiliate source, boolean release) throws DreamException;

	public int calculateCost(Project project, ProductType product, DeviceType device, AccessType access);

	public Collection<License> calculateCost(Project project);

	public boolean canChangeUserRole(User user, Role newRole);

	public boolean canChangeUserAccess(User user, AccessType newAccess);

	public void canAddTargetToProject(Project project, Target target) throws DreamException;

	public void canRemoveTargetFromProject(Project project, Target target) throws DreamException;

	public void checkRelocation(Project project, Affiliate bum) throws DreamException;

	public void logRelocation(Project project, Collection<License> licenses, Affiliate affiliate, Affiliate bum)
			throws DreamException;

}
