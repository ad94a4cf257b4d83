/*
 * Declares the server's central service contract and inherits initialize and terminate from
 * Initializable, so an implementation is set up and torn down through those two calls. Most
 * methods take a token string first and report failure by throwing DreamException. getRevision,
 * isCompatible, updateWeather and getFirstAvailableID take no token, and executeCommand takes a
 * login string in its place. getBlockedTargets and getFirstAvailableID declare no checked
 * exception.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.SupportRequest;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.web.models.ProjectModel;
import com.evreto.server.web.models.TargetModel;
import com.evreto.server.web.models.UserEntry;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface DreamService extends Initializable {

	// Login and user management

	public User login(String username, String password, boolean mobile) throws DreamException;

	public void logout(String token) throws DreamException;

	/**
	 * Returns a plain boolean for the token, so a caller can check it before calling impersonate,
	 * which takes the same token plus a username.
	 */
	public boolean canImpersonate(String token) throws DreamException;

	/**
	 * Returns a User for the given username and takes the same mobile flag as login.
	 */
	public User impersonate(String token, String username, boolean mobile) throws DreamException;

	/**
	 * Takes a collection of target IDs but returns one InputStream, so the data for all of them
	 * comes back in a single stream.
	 */
	public InputStream getTargetImages(String token, Collection<ID> targetIDs) throws DreamException;

	public InputStream joinTarget(String token, ID tid) throws DreamException;

	// Notification service

	public String getRevision() throws DreamException;

	/**
	 * Checks a caller-supplied revision string; like getRevision it needs no token.
	 */
	public boolean isCompatible(String revision) throws DreamException;

	public List<ServiceEvent> listen(String token, long sessionId) throws DreamException;

	public void keepAlive(String token) throws DreamException;

	public void hibernate(String token, boolean hibernate) throws DreamException;

	// Storage

	public Map<String, Object> getEnvironment(String token) throws DreamException;

	/**
	 * Unlike its neighbours this declares no DreamException; Firewall has a tokenless method with
	 * the same name and return type.
	 */
	public List<ID> getBlockedTargets(String token);

	/**
	 * The three variants differ in arguments: listTargets2 adds a local flag, and listTargets3
	 * drops the DeviceType filter and returns TargetModel instead of Target.
	 */
	public List<Target> listTargets(String token, DeviceType deviceType, boolean skipImages, boolean skipPasswords)
			throws DreamException;

	public List<Target> listTargets2(String token, DeviceType deviceType, boolean local, boolean skipImages, boolean skipPasswords)
			throws DreamException;

	public List<TargetModel> listTargets3(String token, boolean local, boolean skipImages, boolean skipPasswords)
			throws DreamException;

	public List<UserEntry> listUsers(String token, boolean payingOnly) throws DreamException;
	
	public List<UserEntry> listTargetUsers(String token, Collection<ID> targetIDs) throws DreamException;
	
	public List<ProjectModel> listProjects(String token) throws DreamException;
	
	public ProjectModel getTargetProject(String token, ID tid) throws DreamException;

	/**
	 * Addresses targets by int serials rather than ID and returns a Target; ImageStore and
	 * LocationService declare replace methods that take the same old and new serial pair.
	 */
	public Target replaceTarget(String token, int oldSerial, int newSerial) throws DreamException;
	
	public void setTargetTimeZone(String token, ID tid, TimeZone tz) throws DreamException;

	public List<String> listDatabaseBackups(String token) throws DreamException;

	public void recreateDatabase(String token) throws DreamException;

	public void removeTargetsData(String token, Collection<ID> targetIDs) throws DreamException;

	public void compactDatabase(String token) throws DreamException;

	public long countDatabaseRecords(String token) throws DreamException;

	public long getDatabaseStorageSize(String token) throws DreamException;

	// Operational

	public int collectData(String token, Collection<ID> targetIDs) throws DreamException;

	/**
	 * Takes a location ID and no token, unlike the calls around it.
	 */
	public void updateWeather(ID locationId) throws DreamException;

	public void saveFields(String token, ID tid, Collection<ImageField> fields) throws DreamException;

	/**
	 * Takes an ObjectType and an ID named most, with no token and no checked exception.
	 */
	public ID getFirstAvailableID(ObjectType type, ID most);

	public void addProgram(String token, ID pid, Collection<ImageField> fields) throws DreamException;

	public void restructureProgram(String token, ID pid, Collection<ImageField> fields) throws DreamException;

	public void deleteProgram(String token, ID pid) throws DreamException;

	// Target management

	public void readFields(String token, ID tid, Collection<ImageField> fields) throws DreamException;

	public void reloadTargetImage(String token, ID tid) throws DreamException;

	public void deployTargetImage(String token, ID tid, boolean activate, InputStream img) throws DreamException;

	/**
	 * Versions are long values, the same type getImageVersions returns and restoreImage takes, so
	 * a value from that list can be passed here.
	 */
	public InputStream downloadTargetImage(String token, ID tid, long version) throws DreamException;

	public void syncTime(String token) throws DreamException;

	public void backupImage(String token, ID tid) throws DreamException;

	public void restoreImage(String token, ID tid, long version) throws DreamException;

	public List<Long> getImageVersions(String token, ID tid) throws DreamException;

	public String upgradeFirmware(String token, ID tid) throws DreamException;

	public InputStream getTargetLog(String token, ID tid) throws DreamException;

	// Console

	public void executeCommand(String login, DeviceCommand command) throws DreamException;

	// Media, Software & scripts

	public List<Artefact> listArtefacts(String token, ArtefactType type, Collection<ID> ids) throws DreamException;

	public Artefact createArtefact(String token, String name, ArtefactType type) throws DreamException;

	public Artefact storeArtefact(String token, Artefact artefact, InputStream stream) throws DreamException;

	public InputStream getArtefact(String token, Artefact artefact) throws DreamException;

	public void removeArtefact(String token, Artefact artefact) throws DreamException;
	
	public void updateArtefact(String token, Artefact artefact) throws DreamException;
	
	/**
	 * The type here is a String, while createArtefact and listArtefacts take an ArtefactType.
	 */
	public Artefact duplicateArtefact(String token, Artefact artefact, String type) throws DreamException;
	
	/**
	 * Looks up by a String id, not by the ID type used for targets and programs.
	 */
	public Artefact getArtefactByID(String token, String id) throws DreamException;

	// Reports

	public long getTargetDataFlow(String token, ID tid, boolean all) throws DreamException;

	// Remote support

	public void supportCall(String token, SupportRequest request, String siteUrl, InputStream stream) throws DreamException;

}
