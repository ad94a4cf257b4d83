/*
 * Keeps administrative state in two concurrent maps keyed by device serial: targets, which are
 * registered from a device signature or saved, and Dream preferences, which are created on demand.
 * initialize must run before findAdmin returns a user with the admin id, name and ADMIN role;
 * terminate does nothing. save and update touch only these maps, and update accepts only the
 * "name" key. Apart from id2display, which returns its argument, the rest of the interface throws
 * UnsupportedOperationException, so callers can rely only on the target, preference and admin
 * methods.
 */
package com.evreto.server.impl;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Affiliate;
import com.evreto.server.core.AccessType;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Identifiable;
import com.evreto.server.core.License;
import com.evreto.server.core.LicensePolicy;
import com.evreto.server.core.Project;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Administrative data in memory: the targets of the loaded devices, their Dream preferences and
 * the console's user, an administrator.
 */
public class AdministratorImpl implements Administrator {

	/**
	 * Used only for the trace line that save writes.
	 */
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Keyed by device serial, the key that newTarget, save, findTargetBySerial and update all use.
	 * A concurrent map lets threads register and look up targets without outside locking.
	 */
	private final Map<Integer, Target> targets = Maps.newConcurrentMap();
	/**
	 * Keyed by the device ID's idd index. findDreamPrefs also writes that index as the prefs'
	 * serial, so save and findDreamPrefs agree on the key.
	 */
	private final Map<Integer, DreamPrefs> prefs = Maps.newConcurrentMap();
	/**
	 * One shared instance: findAdmin hands out this same object each time, so a change made by any
	 * caller is seen by all of them.
	 */
	private final User admin = new User();

	@Override
	public void initialize() throws DreamException {
		// These values are set here rather than at construction. Until initialize runs, findAdmin
		// returns the user without this id, username and role.
		admin.setId("admin");
		admin.setUsername("admin");
		admin.setRole(Role.ADMIN);
	}

	/**
	 * Nothing is released, and both maps keep their entries after terminate.
	 */
	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public Target newTarget() throws DreamException {
		// This is an unchecked exception despite the declared DreamException, so callers that
		// catch only DreamException see it propagate. The same holds for every throwing method
		// below.
		throw new UnsupportedOperationException();
	}

	@Override
	public Target newTarget(String name) throws DreamException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Registers the target of a device that connects with this signature.
	 */
	@Override
	public Target newTarget(DeviceSignature signature) throws DreamException {
		Target target = new Target();
		// The id is the type's name, a colon and the serial. For example, serial 1234 gives the
		// type name followed by ":1234".
		target.setId(signature.getType().name() + ":" + signature.getSerial());
		target.setDeviceType(signature.getType());
		target.setSerial(signature.getSerial());
		// Targets are keyed by serial alone, so a later signature with the same serial replaces
		// the earlier target, even one of a different type.
		targets.put(signature.getSerial(), target);
		return target;
	}

	@Override
	public Target findTargetBySerial(int serial) {
		// Returns null when no target with this serial was registered or saved.
		return targets.get(serial);
	}

	@Override
	public User findAdmin() {
		return admin;
	}

	@Override
	public DreamPrefs findDreamPrefs(ID did, boolean create) {
		// Only the idd index of did is used as the key, so IDs with the same index share one
		// preferences object.
		DreamPrefs p = prefs.get(did.getIddIndex());
		// When create is false, a missing entry stays missing and null is returned. When create is
		// true, a new DreamPrefs is given the index as its serial, stored and returned.
		if (p == null && create) {
			p = new DreamPrefs();
			p.setSerial(did.getIddIndex());
			prefs.put(did.getIddIndex(), p);
		}
		return p;
	}

	@Override
	public void save(Identifiable o) throws DreamException {
		// Preferences and targets go into their map under their own serial, replacing any entry
		// with that serial. Any other type throws before the trace line, so nothing is logged for
		// it.
		if (o instanceof DreamPrefs) {
			prefs.put(((DreamPrefs) o).getSerial(), (DreamPrefs) o);
		} else if (o instanceof Target) {
			targets.put(((Target) o).getSerial(), (Target) o);
		} else {
			throw new UnsupportedOperationException(o.getClass().getName());
		}
		log.trace("saved " + o.getId());
	}

	/**
	 * Only the targets' "name" is kept here.
	 */
	@Override
	public void update(Collection<ID> ids, String key, Object value) throws DreamException {
		// Any other key throws before a single target is changed.
		if (!"name".equals(key)) {
			throw new UnsupportedOperationException(key);
		}
		for (ID id : ids) {
			// The lookup uses the device part of each ID, so an object ID inside a device renames
			// that device's target. IDs whose device has no registered target are skipped without
			// error.
			Target target = targets.get(id.getDeviceID().getIddIndex());
			if (target != null) {
				// String.valueOf turns a null value into the text "null" instead of clearing the
				// name.
				target.setName(String.valueOf(value));
			}
		}
	}

	/**
	 * The ids of affiliates and projects are their display names here.
	 */
	@Override
	public String id2display(String oid) {
		// Returns the argument unchanged, including null.
		return oid;
	}

	@Override
	public Affiliate newAffiliate() throws DreamException {
		// Creating affiliates, projects and users throws instead of creating anything.
		throw new UnsupportedOperationException();
	}

	@Override
	public Affiliate newAffiliate(String name, String country) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Project newProject(String name, AccessType accessType, DeviceType deviceType) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public User newUser(String login, String locale, AccessType accessType) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRootAffiliateID() {
		// From here on, lookups and listings throw rather than return empty results, so a caller
		// cannot treat this store as merely empty.
		throw new UnsupportedOperationException();
	}

	@Override
	public <T extends Identifiable> T get(Object id, Class<T> type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAttributeValue(String oid, String attr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getTargetAttributeValue(ID did, String attr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Affiliate> listAffiliates(String aid, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> listAffiliateIds(String aid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Project> listProjects(String aid, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Project> listProjectsByType(String aid, DeviceType dt, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<User> listUsers(String aid, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<User> listUsersByRole(String aid, Role role, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<User> listUsersByLocale(String aid, String locale, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countUsersByRole(String aid, Role role, boolean rec) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<User> listAllUsers() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Target> listTargets(String aid, boolean rec) {
		// This throws even though targets are held here. Targets can be read only one serial at a
		// time through findTargetBySerial.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Target> listTargetsByID(Collection<ID> ids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Target> listAllTargets() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Project> listAllProjects() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Object> makeProjection(Class<?> clazz, String col) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T extends Identifiable> T findByAttribute(Class<T> clazz, String col, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T extends Identifiable> List<T> find(Class<T> clazz, Object query) {
		throw new UnsupportedOperationException();
	}

	@Override
	public User findUserByName(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<User> findUsersByName(Collection<String> names) {
		throw new UnsupportedOperationException();
	}

	@Override
	public User findUserByEmail(String email) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Affiliate findAffiliate(User user) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ID> listDeviceIDs() {
		// Listing device IDs by any criterion throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ID> listDeviceIDsByAffiliate(String aid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ID> listDeviceIDsByUser(String uid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ID> listDeviceIDsByProject(String pid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Project findTargetProject(int serial) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Target findTargetByID(ID did, boolean full) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findOrphanedTargets() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findUserTargets(String userId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findUserTargetsByType(String userId, DeviceType deviceType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Project> findUserProjects(String userId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<User> findTargetUsers(String targetId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findProjectTargets(Collection<String> projectIds) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<User> findProjectUsers(String pid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<User> findSubscribers(int serial, SystemEventType set) {
		// Subscriber lookups throw for both system events and alarms.
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<User> findSubscribers(int serial, AlarmType at) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findTargets(Collection<ID> tids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Target> findMatchingTargets(String query, boolean exact, String organization) {
		// Search by query text throws for targets, users and projects alike.
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<User> findMatchingUsers(String query, boolean exact, String organization) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Project> findMatchingProjects(String query, boolean exact, String organization) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<DreamPrefs> listDreamPrefs(Collection<ID> tids) {
		// This throws even though preferences are held here. They can be read only one device at a
		// time through findDreamPrefs.
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAffiliate(String aid) throws DreamException {
		// Removals throw, and nothing else here deletes entries, so targets and preferences stay
		// in their maps once stored.
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeProject(String pid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeUser(String uid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTarget(String sid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void drop() throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveAll(Collection<Identifiable> objs) throws DreamException {
		// Throws, so objects must be stored one at a time through save.
		throw new UnsupportedOperationException();
	}

	@Override
	public Target replaceTarget(int oldSerial, int newSerial) throws DreamException {
		// Throws; nothing here moves a target from one serial to another.
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAttrs(Identifiable o, Collection<String> attrs) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateUserTokens(User u) {
		throw new UnsupportedOperationException();
	}

	@Override
	public LicensePolicy getLicense() {
		// License queries and quota adjustments throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<License> calculateActualizedUsage(String aid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void adjustQuota(String affiliateId, Collection<License> licenses, boolean add, String msg) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addUserToProject(String pid, String uid, boolean primary) throws DreamException {
		// Changing membership between users, projects and targets throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addUserToTarget(String sid, String uid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setProjectUsers(String pid, Collection<String> users) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTargetUsers(String sid, Collection<String> users) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setUserProjects(String uid, Collection<String> projects) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addTargetToProject(String targetId, String projectId) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setProjectTargets(String projectId, Collection<String> targetIds) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeUserFromProject(String uid, String pid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTargetFromProject(String sid, String pid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTargetFromUser(String sid, String uid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Target relocateTarget(String sid, String aid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public User relocateUser(String uid, String aid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Project relocateProject(String pid, String aid) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void ensureOfflineStates() throws DreamException {
		// Offline-state maintenance and store repair throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void correctOfflineStates(Collection<Integer> serials) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkAndRepairStore() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getCreationTime(String oid) {
		// Throws; no creation time is recorded for anything held here.
		throw new UnsupportedOperationException();
	}

}
