/*
 * Holds one user account: identity, credentials, role and access type, login and logout times, a
 * preference map, tags, push tokens, and restriction expressions kept per integer serial for
 * lines, central fert sites, central filter sites, water sources and free water meters.
 * Preferences are stored as strings keyed by PrefNames and read back through typed getters that
 * parse them and fall back to a default when the value is missing or malformed. The five
 * restriction maps follow one pattern, where a missing or empty value means no restriction, and
 * replaceTarget moves all of them, together with the device subscription, from one serial to
 * another.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.PushMode;
import com.evreto.commons.types.SoundMode;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;

/**
 * User entity.
 */
public class User implements Identifiable, Comparable<User> {

	private String id = "";

	/**
	 * Records the runtime class name, so an instance of a subclass stores the subclass name rather
	 * than User.
	 */
	private String cls = getClass().getName();

	private boolean builtin;

	private boolean apiProxification = false;

	private String sid = "";

	private String username = "";

	private String password = "";

	private String email = "";

	private String phone = "";

	private String affiliate = "";

	private Collection<String> projects = Sets.newHashSet();

	private Collection<String> targets = Sets.newHashSet();

	private List<String> tokens = Lists.newArrayList();

	/**
	 * This and the next four maps key an expression string by serial; as TreeMaps they iterate in
	 * ascending serial order.
	 */
	private Map<Integer, String> lines = Maps.newTreeMap();

	private Map<Integer, String> centralFertSites = Maps.newTreeMap();

	private Map<Integer, String> centralFilterSites = Maps.newTreeMap();

	private Map<Integer, String> waterSources = Maps.newTreeMap();

	private Map<Integer, String> freeWaterMeters = Maps.newTreeMap();

	private Role role = Role.NONE;

	private AccessType accessType = AccessType.NONE;

	private long loginTime;

	private long logoutTime;

	private DeviceSubscription subsription = new DeviceSubscription();

	/**
	 * Holds every preference as a string; a typed value passed through putPreference is stored as
	 * its toString form.
	 */
	private Map<PrefNames, String> preferences = Maps.newTreeMap();

	private Map<String, String> tags = Maps.newTreeMap();


	/**
	 * User properties stored as a map.
	 */
	public enum PrefNames {

		// UI language name
		language,

		// Whether to use names
		useNames,

		// E-mail notifications
		pushEmails,

		// Mode for push notifications
		pushMode,

		// Mode for sound notifications
		soundMode

	}

	/**
	 * Construct new user with default preferences.
	 */
	public User() {
		// Only language and useNames get defaults, so pushMode and soundMode start absent and
		// their getters report OFF.
		preferences.put(PrefNames.language, "en_US");
		preferences.put(PrefNames.useNames, Boolean.toString(true));
	}

	@Override
	public String toString() {
		return String.format("%s (%s, %s)", username, role, accessType);
	}

	@Override
	public int compareTo(User other) {
		// Ordering is by username alone, so two users with different ids but the same username
		// compare as 0.
		return username.compareTo(other.getUsername());
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof User)) {
			return false;
		}
		User another = (User)o;
		// Equality needs id, username and affiliate to all match; hashCode uses only id, which
		// equal objects always share.
		return id.equals(another.id) && username.equals(another.username) && affiliate.equals(another.affiliate);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public User clone() {
		User clone = new User();
		clone.accessType = accessType;
		clone.affiliate = affiliate;
		clone.builtin = builtin;
		clone.apiProxification = apiProxification;
		clone.cls = cls;
		clone.email = email;
		clone.id = id;
		clone.loginTime = loginTime;
		clone.logoutTime = logoutTime;
		clone.password = password;
		clone.phone = phone;
		clone.role = role;
		clone.sid = sid;
		clone.username = username;
		clone.projects = Sets.newHashSet(projects);
		clone.targets = Sets.newHashSet(targets);
		// Keeps the copy's token list non-null: a null source yields a one-element list holding an
		// empty string.
		clone.tokens = tokens != null
			? Lists.newArrayList(tokens)
			: Lists.newArrayList(new String[] { "" });
		// Each collection is rebuilt entry by entry, so later changes to the clone's maps do not
		// reach this user.
		clone.lines = Maps.newTreeMap();
		if (lines != null) {
			for (int serial : lines.keySet()) {
				clone.getLines().put(serial, lines.get(serial));
			}
		}
		clone.centralFertSites = Maps.newTreeMap();
		if (centralFertSites != null) {
			for (int serial : centralFertSites.keySet()) {
				clone.getCentralFertSites().put(serial, centralFertSites.get(serial));
			}
		}
		clone.centralFilterSites = Maps.newTreeMap();
		if (centralFilterSites != null) {
			for (int serial : centralFilterSites.keySet()) {
				clone.getCentralFilterSites().put(serial, centralFilterSites.get(serial));
			}
		}
		clone.waterSources = Maps.newTreeMap();
		if (waterSources != null) {
			for (int serial : waterSources.keySet()) {
				clone.getWaterSources().put(serial, waterSources.get(serial));
			}
		}
		clone.freeWaterMeters = Maps.newTreeMap();
		if (freeWaterMeters != null) {
			for (int serial : freeWaterMeters.keySet()) {
				clone.getFreeWaterMeters().put(serial, freeWaterMeters.get(serial));
			}
		}
		// The subscription is copied through its own clone method, not shared with the copy.
		clone.subsription = subsription.clone();
		clone.preferences = Maps.newTreeMap();
		for (PrefNames key : preferences.keySet()) {
			// Entries with a null key or null value are dropped from the copy's preferences.
			if (key != null && preferences.get(key) != null) {
				clone.preferences.put(key, preferences.get(key));
			}
		}
		return clone;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		// Usernames are stored lower-cased, so "Alice" and "alice" become the same name for
		// compareTo and equals; a null argument throws NullPointerException.
		this.username = username.toLowerCase();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	public boolean isApiProxification() {
		return apiProxification;
	}

	public void setApiProxification(boolean apiProxification) {
		this.apiProxification = apiProxification;
	}

	public Map<PrefNames, String> getPreferences() {
		return preferences;
	}

	public void setPreferences(Map<PrefNames, String> preferences) {
		this.preferences = preferences;
	}

	public void putPreference(PrefNames name, Object value) {
		// A null value is ignored, leaving any earlier value for that name in place instead of
		// removing it.
		if (value != null) {
			preferences.put(name, value.toString());
		}
	}

	public boolean getBoolean(PrefNames name) {
		// A missing preference reaches parseBoolean as null and reads as false; only "true", in
		// any letter case, reads as true.
		return Boolean.parseBoolean(preferences.get(name));
	}

	public boolean getBoolean(PrefNames name, boolean def) {
		// The default applies only when the key is absent; a stored "yes" still returns false, not
		// the default.
		if (!preferences.containsKey(name)) {
			return def;
		}
		return Boolean.parseBoolean(preferences.get(name));
	}

	public String getString(PrefNames name) {
		return preferences.get(name);
	}

	public String getString(PrefNames name, String def) {
		if (!preferences.containsKey(name)) {
			return def;
		}
		return preferences.get(name);
	}

	/**
	 * Parses a comma-separated preference into integers: "1, 2,x,,3" becomes {1, 2, 3}, since
	 * empty pieces are dropped by split and "x" fails to parse and is skipped.
	 */
	public Set<Integer> getIntSet(PrefNames name) {
		Set<Integer> set = Sets.newHashSet();
		String value = getString(name);
		if (value == null) {
			return set;
		}
		for (String string : StringUtils.split(value, ",")) {
			try {
				set.add(Integer.parseInt(string.trim()));
			} catch (NumberFormatException e) {
				// Ignore
			}
		}
		return set;
	}

	public Locale getLocale() {
		try {
			// A malformed language string makes toLocale throw, and the catch falls back to the
			// JVM's default locale.
			return LocaleUtils.toLocale(getString(PrefNames.language));
		} catch (Exception e) {
			return Locale.getDefault();
		}
	}

	public PushMode getPushMode() {
		try {
			// valueOf throws for an unset preference (null name) or an unknown constant, and
			// either case yields OFF.
			return PushMode.valueOf(getString(PrefNames.pushMode));
		} catch (Exception e) {
			return PushMode.OFF;
		}
	}

	public void setPushMode(PushMode mode) {
		// Stored as the enum constant name, which getPushMode turns back into the constant through
		// valueOf.
		putPreference(PrefNames.pushMode, mode.toString());
	}

	public SoundMode getSoundMode() {
		try {
			return SoundMode.valueOf(getString(PrefNames.soundMode));
		} catch (Exception e) {
			return SoundMode.OFF;
		}
	}

	public void setSoundMode(SoundMode mode) {
		// Stored as the constant name so getSoundMode can read it back through valueOf.
		putPreference(PrefNames.soundMode, mode.toString());
	}

	public Collection<String> getProjects() {
		return projects;
	}

	public void setProjects(Collection<String> projects) {
		// Copies the argument into a new HashSet, which drops duplicate project names.
		this.projects = Sets.newHashSet(projects);
	}

	public void addProject(String project) {
		projects.add(project);
	}

	public void removeProject(String project) {
		projects.remove(project);
	}

	public DeviceSubscription getSubsription() {
		return subsription;
	}

	public void setSubsription(DeviceSubscription subsription) {
		this.subsription = subsription;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public void setAccessType(AccessType accessType) {
		this.accessType = accessType;
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(long logoutTime) {
		this.logoutTime = logoutTime;
	}

	public Collection<String> getTargets() {
		return targets;
	}

	public void setTargets(Collection<String> targets) {
		this.targets = targets;
	}

	public void addTarget(String target) {
		targets.add(target);
	}

	public void removeTarget(String target) {
		targets.remove(target);
	}

	public boolean isOnline() {
		// Online means the latest login is later than the latest logout; with both times still at
		// 0 the user reads as offline.
		return loginTime > logoutTime;
	}

	public boolean hasRestrictions() {
		// True when any of the five maps holds at least one non-empty expression for any serial.
		if (hasLineRestrictions()) {
			return true;
		}
		if (hasCentralFertSiteRestrictions()) {
			return true;
		}
		if (hasCentralFilterSiteRestrictions()) {
			return true;
		}
		if (hasWaterSourceRestrictions()) {
			return true;
		}
		if (hasFreeWaterMeterRestrictions()) {
			return true;
		}
		return false;
	}

	public boolean hasRestrictions(int serial) {
		// Checks only the given serial; isNotEmpty treats both a missing entry (null) and an empty
		// string as no restriction.
		if (StringUtils.isNotEmpty(getLines(serial))) {
			return true;
		}
		if (StringUtils.isNotEmpty(getCentralFertSites(serial))) {
			return true;
		}
		if (StringUtils.isNotEmpty(getCentralFilterSites(serial))) {
			return true;
		}
		if (StringUtils.isNotEmpty(getWaterSources(serial))) {
			return true;
		}
		if (StringUtils.isNotEmpty(getFreeWaterMeters(serial))) {
			return true;
		}
		return false;
	}

	public boolean hasLineRestrictions() {
		// A map whose values are all empty strings counts as unrestricted, the same as an empty
		// map.
		if (lines == null || lines.isEmpty()) {
			return false;
		}
		for (String value : lines.values()) {
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCentralFertSiteRestrictions() {
		if (centralFertSites == null || centralFertSites.isEmpty()) {
			return false;
		}
		for (String value : centralFertSites.values()) {
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCentralFilterSiteRestrictions() {
		if (centralFilterSites == null || centralFilterSites.isEmpty()) {
			return false;
		}
		for (String value : centralFilterSites.values()) {
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasWaterSourceRestrictions() {
		if (waterSources == null || waterSources.isEmpty()) {
			return false;
		}
		for (String value : waterSources.values()) {
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFreeWaterMeterRestrictions() {
		if (freeWaterMeters == null || freeWaterMeters.isEmpty()) {
			return false;
		}
		for (String value : freeWaterMeters.values()) {
			if (value != null && !value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replace a target to another.
	 *
	 * @param serial Old serial.
	 * @param newSerial Replacement serial.
	 *
	 * @return true if user has been modified.
	 */
	public boolean replaceTarget(int serial, int newSerial) {
		// For each map the entry under serial is removed and re-put under newSerial, overwriting
		// any entry already there. Example: lines {5:"a"} with replaceTarget(5, 9) becomes {9:"a"}
		// and returns true; with no entry for 5 anywhere and no subscription for it, the call
		// returns false.
		boolean dirty = false;
		String value = lines.remove(serial);
		if (value != null) {
			lines.put(newSerial, value);
			dirty = true;
		}
		value = centralFertSites.remove(serial);
		if (value != null) {
			centralFertSites.put(newSerial, value);
			dirty = true;
		}
		value = centralFilterSites.remove(serial);
		if (value != null) {
			centralFilterSites.put(newSerial, value);
			dirty = true;
		}
		value = waterSources.remove(serial);
		if (value != null) {
			waterSources.put(newSerial, value);
			dirty = true;
		}
		value = freeWaterMeters.remove(serial);
		if (value != null) {
			freeWaterMeters.put(newSerial, value);
			dirty = true;
		}
		// The subscription follows the same serial move, so device notifications track the
		// replacement target.
		if (subsription.isSubsscribedFor(serial)) {
			subsription.resubscribe(serial, newSerial);
			dirty = true;
		}
		return dirty;
	}

	public Map<Integer, String> getLines() {
		return lines;
	}

	public String getLines(int serial) {
		// Returns "" only when the whole map is null; a serial with no entry yields null.
		return lines != null ? lines.get(serial) : "";
	}

	public void setLines(Map<Integer, String> lines) {
		this.lines = lines;
	}

	public void setLines(int serial, String expression) {
		if (lines == null) {
			lines = Maps.newTreeMap();
		}
		// Passing null clears the restriction for that serial rather than storing a null value.
		if (expression == null) {
			lines.remove(serial);
		} else {
			lines.put(serial, expression);
		}
	}

	public Map<Integer, String> getCentralFertSites() {
		return centralFertSites;
	}

	public String getCentralFertSites(int serial) {
		return centralFertSites != null ? centralFertSites.get(serial) : "";
	}

	public void setCentralFertSites(Map<Integer, String> centralFertSites) {
		this.centralFertSites = centralFertSites;
	}

	public void setCentralFertSites(int serial, String expression) {
		if (centralFertSites == null) {
			centralFertSites = Maps.newTreeMap();
		}
		if (expression == null) {
			centralFertSites.remove(serial);
		} else {
			centralFertSites.put(serial, expression);
		}
	}

	public Map<Integer, String> getCentralFilterSites() {
		return centralFilterSites;
	}

	public String getCentralFilterSites(int serial) {
		return centralFilterSites != null ? centralFilterSites.get(serial) : "";
	}

	public void setCentralFilterSites(Map<Integer, String> centralFilterSites) {
		this.centralFilterSites = centralFilterSites;
	}

	public void setCentralFilterSites(int serial, String expression) {
		if (centralFilterSites == null) {
			centralFilterSites = Maps.newTreeMap();
		}
		if (expression == null) {
			centralFilterSites.remove(serial);
		} else {
			centralFilterSites.put(serial, expression);
		}
	}

	public Map<Integer, String> getWaterSources() {
		return waterSources;
	}

	public String getWaterSources(int serial) {
		return waterSources != null ? waterSources.get(serial) : "";
	}

	public void setWaterSources(Map<Integer, String> waterSources) {
		this.waterSources = waterSources;
	}

	public void setWaterSources(int serial, String expression) {
		if (waterSources == null) {
			waterSources = Maps.newTreeMap();
		}
		if (expression == null) {
			waterSources.remove(serial);
		} else {
			waterSources.put(serial, expression);
		}
	}

	public Map<Integer, String> getFreeWaterMeters() {
		return freeWaterMeters;
	}

	public String getFreeWaterMeters(int serial) {
		return freeWaterMeters != null ? freeWaterMeters.get(serial) : "";
	}

	public void setFreeWaterMeters(Map<Integer, String> freeWaterMeters) {
		this.freeWaterMeters = freeWaterMeters;
	}

	public void setFreeWaterMeters(int serial, String expression) {
		if (freeWaterMeters == null) {
			freeWaterMeters = Maps.newTreeMap();
		}
		if (expression == null) {
			freeWaterMeters.remove(serial);
		} else {
			freeWaterMeters.put(serial, expression);
		}
	}

	public List<String> getTokens() {
		// Returns a fresh empty list when tokens is null, so additions to that result are not kept
		// on the user.
		if (tokens == null) {
			return Lists.newArrayList();
		}
		return tokens;
	}

	public void setTokens(List<String> tokens) {
		if (tokens == null) {
			// A null argument empties the current list in place rather than setting the field to
			// null.
			this.tokens.clear();
		} else {
			this.tokens = tokens;
		}
	}

	public boolean hasTokens() {
		return tokens == null ? false : !tokens.isEmpty();
	}

	/**
	 * Keeps at most the three most recent tokens, newest last, and reports whether the list
	 * changed.
	 */
	public boolean updateTokens(String current, String previous) {
		boolean modified = false;
		if (tokens == null) {
			tokens = Lists.newArrayList();
		}
		if (previous != null) {
			// With previous given, modified reflects only whether that token was actually present
			// and removed.
			modified = tokens.remove(previous);
		}
		if (current != null) {
			// Removing before adding moves an existing token to the end instead of duplicating it.
			tokens.remove(current);
			tokens.add(current);
			modified = true;
		}
		if (tokens.size() > 3) {
			// Trims from the front, dropping the oldest: [a, b, c] with current "d" becomes [a, b,
			// c, d] and then [b, c, d], returning true.
			tokens = tokens.subList(tokens.size() - 3, tokens.size());
			modified = true;
		}
		return modified;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}

	public Map<String, String> updateTag(String name, String oldName, String value) {
		// Both name and oldName must be non-null for any change; otherwise the map comes back as
		// it was.
		if (name != null && oldName != null) {
			if (!name.equals(oldName)) {
				// A renamed tag loses its old key first, so renaming "x" to "y" leaves only "y".
				tags.remove(oldName);
			}
			if (value == null) {
				// A null value deletes the tag under its new name.
				tags.remove(name);
			} else {
				// Values longer than 128 characters are cut to at most 128, with the last three
				// replaced by "...".
				tags.put(name, StringUtils.abbreviate(value, 128));
			}
			return tags;
		}
		return tags;
	}

}
