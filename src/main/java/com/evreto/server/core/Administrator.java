/*
 * Declares the administrative service over affiliates, projects, users and targets. It offers
 * factories for each kind, listings scoped by an affiliate id, finders by attribute, serial, ID or
 * free-text query, and mutators that link users, targets and projects or move them between
 * affiliates. Most mutating methods throw DreamException, while the finders and listings do not.
 * Licensing is reached through getLicense, calculateActualizedUsage and adjustQuota, and the
 * interface extends Initializable.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.DreamPrefs;

import java.util.Collection;
import java.util.List;

/**
 * Manages administrative data, like Targets, Targets Groups, Users and Access Profiles.
 *
 */
public interface Administrator extends Initializable {

	public abstract Affiliate newAffiliate() throws DreamException;
	
	public abstract Affiliate newAffiliate(String name, String country) throws DreamException;
	
	/**
	 * The new* factories differ only in arguments: projects take an AccessType and DeviceType,
	 * users a login, locale and AccessType, targets nothing, a name or a DeviceSignature; every
	 * one can throw DreamException.
	 */
	public abstract Project newProject(String name, AccessType accessType, DeviceType deviceType) throws DreamException;
	
	public abstract User newUser(String login, String locale, AccessType accessType) throws DreamException;
	
	public abstract Target newTarget() throws DreamException;
	
	public abstract Target newTarget(String name) throws DreamException;
	
	public abstract Target newTarget(DeviceSignature signature) throws DreamException;
	
	public abstract String getRootAffiliateID();
	
	/**
	 * get and getAttributeValue have the same signatures as the AdminStore methods of those names.
	 */
	public abstract <T extends Identifiable> T get(Object id, Class<T> type);
	
	public abstract Object getAttributeValue(String oid, String attr);
	
	/**
	 * Target attributes are read by ID here, whereas getAttributeValue takes a string object id.
	 */
	public abstract Object getTargetAttributeValue(ID did, String attr);
	
	/**
	 * Affiliate-scoped listings take the affiliate id aid and a boolean rec the caller must
	 * supply; listAffiliateIds is the one aid-scoped listing without that flag.
	 */
	public abstract List<Affiliate> listAffiliates(String aid, boolean rec);
	
	public abstract List<String> listAffiliateIds(String aid);
	
	public abstract List<Project> listProjects(String aid, boolean rec);
	
	public abstract List<Project> listProjectsByType(String aid, DeviceType dt, boolean rec);
	
	public abstract List<User> listUsers(String aid, boolean rec);
	
	public abstract List<User> listUsersByRole(String aid, Role role, boolean rec);
	
	public abstract List<User> listUsersByLocale(String aid, String locale, boolean rec);
	
	/**
	 * Returns a long count for the same affiliate, role and rec filter that listUsersByRole takes.
	 */
	public abstract long countUsersByRole(String aid, Role role, boolean rec);
	
	/**
	 * The listAll* methods take no affiliate id at all.
	 */
	public abstract List<User> listAllUsers();
	
	public abstract List<Target> listTargets(String aid, boolean rec);
	
	public abstract List<Target> listTargetsByID(Collection<ID> ids);
	
	public abstract List<Target> listAllTargets();
	
	public abstract List<Project> listAllProjects();
	
	/**
	 * Has the same shape as AdminStore.find(Class, String): a class and column in, a Collection of
	 * Object out.
	 */
	public abstract Collection<Object> makeProjection(Class<?> clazz, String col);
	
	public abstract User findAdmin();
	
	public abstract <T extends Identifiable> T findByAttribute(Class<T> clazz, String col, Object value);
	
	/**
	 * query is typed Object, so its accepted form is left to the implementation.
	 */
	public abstract <T extends Identifiable> List<T> find(Class<T> clazz, Object query);
	
	public abstract User findUserByName(String name);
	
	public abstract List<User> findUsersByName(Collection<String> names);
	
	public abstract User findUserByEmail(String email);
	
	public abstract Affiliate findAffiliate(User user);
	
	/**
	 * Device IDs are listed overall or scoped by an affiliate, user or project id.
	 */
	public abstract Collection<ID> listDeviceIDs();
	
	public abstract Collection<ID> listDeviceIDsByAffiliate(String aid);
	
	public abstract Collection<ID> listDeviceIDsByUser(String uid);
	
	public abstract Collection<ID> listDeviceIDsByProject(String pid);
	
	/**
	 * Targets are keyed here by int serial, the same key used by findTargetProject, replaceTarget
	 * and findSubscribers.
	 */
	public abstract Target findTargetBySerial(int serial);
	
	public abstract Project findTargetProject(int serial);
	
	/**
	 * Looks up by ID instead of serial; full is a flag the caller passes with it.
	 */
	public abstract Target findTargetByID(ID did, boolean full);

	public abstract Collection<Target> findOrphanedTargets();

	public abstract Collection<Target> findUserTargets(String userId);
	
	public abstract Collection<Target> findUserTargetsByType(String userId, DeviceType deviceType);
	
	public abstract Collection<Project> findUserProjects(String userId);
	
	public abstract Collection<User> findTargetUsers(String targetId);
	
	/**
	 * findProjectTargets takes a collection of project ids, whereas findProjectUsers takes a
	 * single one.
	 */
	public abstract Collection<Target> findProjectTargets(Collection<String> projectIds);
	
	public abstract Collection<User> findProjectUsers(String pid);
	
	public abstract DreamPrefs findDreamPrefs(ID did, boolean create);

	/**
	 * Overloaded on event kind, SystemEventType or AlarmType, each paired with a target serial.
	 */
	public abstract Collection<User> findSubscribers(int serial, SystemEventType set);
	
	public abstract Collection<User> findSubscribers(int serial, AlarmType at);

	public abstract Collection<Target> findTargets(Collection<ID> tids);
	
	/**
	 * The three findMatching methods share one shape: a query string, an exact flag and an
	 * organization string.
	 */
	public abstract Collection<Target> findMatchingTargets(String query, boolean exact, String organization);
	
	public abstract Collection<User> findMatchingUsers(String query, boolean exact, String organization);
	
	public abstract Collection<Project> findMatchingProjects(String query, boolean exact, String organization);

	/**
	 * Collection counterpart of findDreamPrefs, taking many IDs and no create flag.
	 */
	public abstract Collection<DreamPrefs> listDreamPrefs(Collection<ID> tids);

	public abstract String id2display(String oid);
	
	public abstract void removeAffiliate(String aid) throws DreamException;
	
	public abstract void removeProject(String pid) throws DreamException;
	
	public abstract void removeUser(String uid) throws DreamException;
	
	public abstract void removeTarget(String sid) throws DreamException;
	
	public abstract void drop() throws DreamException;
	
	public abstract void save(Identifiable o) throws DreamException;
	
	public abstract void saveAll(Collection<Identifiable> objs) throws DreamException;
	
	/**
	 * Takes old and new serials; AnalysisLibrary.replaceTarget and ArtefactStore.replace take the
	 * same int pair.
	 */
	public abstract Target replaceTarget(int oldSerial, int newSerial) throws DreamException;
	
	/**
	 * Sets a single key to a single value across every ID in the collection.
	 */
	public abstract void update(Collection<ID> ids, String key, Object value) throws DreamException;
	
	public abstract void updateAttrs(Identifiable o, Collection<String> attrs) throws DreamException;
	
	/**
	 * Unlike the neighbouring mutators, declares no DreamException.
	 */
	public abstract void updateUserTokens(User u);
	
	public abstract LicensePolicy getLicense();

	public abstract List<License> calculateActualizedUsage(String aid) throws DreamException;
	
	/**
	 * The add flag has the same form as in Affiliate.allocate; msg is a text passed with the
	 * adjustment.
	 */
	public abstract void adjustQuota(String affiliateId, Collection<License> licenses, boolean add, String msg) throws DreamException;
	
	/**
	 * Only project membership carries a primary flag; addUserToTarget has none.
	 */
	public abstract void addUserToProject(String pid, String uid, boolean primary) throws DreamException;

	public abstract void addUserToTarget(String sid, String uid) throws DreamException;
	
	/**
	 * The set* methods take a whole collection of ids, while add* and remove* take one pair of
	 * ids.
	 */
	public abstract void setProjectUsers(String pid, Collection<String> users) throws DreamException;
	
	public abstract void setTargetUsers(String sid, Collection<String> users) throws DreamException;
	
	public abstract void setUserProjects(String uid, Collection<String> projects) throws DreamException;
	
	public abstract void addTargetToProject(String targetId, String projectId) throws DreamException;
	
	public abstract void setProjectTargets(String projectId, Collection<String> targetIds) throws DreamException;
	
	/**
	 * Argument order is uid then pid here, the reverse of addUserToProject(pid, uid); swapping
	 * them passes the wrong ids.
	 */
	public abstract void removeUserFromProject(String uid, String pid) throws DreamException;

	public abstract void removeTargetFromProject(String sid, String pid) throws DreamException;
	
	public abstract void removeTargetFromUser(String sid, String uid) throws DreamException;
	
	/**
	 * Each relocate method returns the object it moved.
	 */
	public abstract Target relocateTarget(String sid, String aid) throws DreamException;
	
	public abstract User relocateUser(String uid, String aid) throws DreamException;
	
	public abstract Project relocateProject(String pid, String aid) throws DreamException;
	
	/**
	 * ensureOfflineStates takes no arguments and may throw, whereas correctOfflineStates takes
	 * serials and declares no exception.
	 */
	public abstract void ensureOfflineStates() throws DreamException;
	
	public abstract void correctOfflineStates(Collection<Integer> serials);

	public abstract void checkAndRepairStore();
	
	public abstract long getCreationTime(String oid);
}
