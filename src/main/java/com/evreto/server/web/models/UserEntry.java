/*
 * Holds a user's account details and access bindings as a serializable view model. The constructor
 * fills it from a User, and then addTarget and addProjects add the device and project entries.
 * addTarget adds one display Binding per device. For device types whose isDream is true, it also
 * adds one permission entry for each of five site kinds, using that user's expressions for the
 * device serial. Identity rests on id alone. The getters return the lists and the map as the live
 * fields, so changes made through them alter this entry.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.utils.Password;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.Project;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class UserEntry implements Serializable {

    /**
     * Starts empty, so two entries whose id was never set compare equal and share a hash code.
     */
    private String id = "";
    private String userName;
    private String password;
    private String email;
    private String phone;
    private String role;
    private String locale;
    /**
     * Each add appends without checking, so adding the same target or project twice gives two
     * bindings.
     */
    private List<Binding> targets = Lists.newArrayList();
    private List<Binding> projects = Lists.newArrayList();
    /**
     * The five permission lists grow together in addTarget, one entry each per device whose type
     * isDream. They therefore keep the same length and order, which is the order the targets were
     * added.
     */
    private List<LinePermission> lines = Lists.newArrayList();
    private List<CentralFertSitePermission> centralFertSites = Lists.newArrayList();
    private List<CentralFilterSitePermission> centralFilterSites = Lists.newArrayList();
    private List<WaterSourcePermission> waterSources = Lists.newArrayList();
    private List<FreeWaterMeterPermission> freeWaterMeters = Lists.newArrayList();
    private String loginTime;
    private String lastTime;
    private String status;
    private String affiliate = "";
    private String access;
    private String impersonator;
    private Map<String, String> tags = Maps.newHashMap();
    private boolean builtin;
    private boolean apiProxification;
    private boolean editable;
    private boolean removable;
    private boolean impersonateable;
    private boolean moveable;
    private boolean online;
    private boolean root;

    public UserEntry() {
    }

    /**
     * Copies account fields from the user: role and locale become their toString text, and access
     * becomes the enum constant name. Targets, projects, permission lists and flags such as
     * editable stay empty or false until addTarget, addProjects and the setters fill them.
     */
    public UserEntry(final User user) {
        setId(user.getId());
        setUserName(user.getUsername());
        setPassword(Password.deobfuscate(user.getPassword()));
        setLocale(user.getLocale().toString());
        setEmail(user.getEmail());
        setPhone(user.getPhone());
        setRole(user.getRole().toString());
        setBuiltin(user.isBuiltin());
        setApiProxification(user.isApiProxification());
        setAccess(user.getAccessType().name());
        setTags(user.getTags());
    }

    /**
     * Equality uses id only, matching hashCode, so entries with the same id count as one in sets
     * and map keys even when other fields differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof UserEntry)) {
            return false;
        }
        final UserEntry another = (UserEntry) o;
        return id.equals(another.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public boolean isBuiltin() {
        return builtin;
    }

    public void setBuiltin(final boolean builtin) {
        this.builtin = builtin;
    }

    public boolean isApiProxification() {
        return apiProxification;
    }

    public void setApiProxification(final boolean apiProxification) {
        this.apiProxification = apiProxification;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Returns the live list, so a binding added here directly gets no matching permission entries.
     */
    public List<Binding> getTargets() {
        return targets;
    }

    /**
     * Joins binding names with an HTML line break, so two targets give "A1 - Pump<br>B2 - Valve".
     * An empty list yields a fixed message instead of an empty string.
     */
    public String getTargetsCsv() {
        if (targets.isEmpty()) {
            return "No access to targets";
        }
        return StringUtils.collectionToDelimitedString(Lists.transform(targets, Binding::getName), "<br>");
    }

    /**
     * A null target is ignored. The user is read only when the target's device type isDream, and
     * then it must be non-null.
     */
    public void addTarget(final Target target, final User user) {
        if (target == null) {
            return;
        }
        // Falls back to the device type name when the target's name is blank, then prefixes the
        // serial. Serial A1 with no name and type T gives "A1 - T", which is passed to
        // Utils.abbreviate with 30. All five permission entries reuse this label.
        String name = StringUtils.hasText(target.getName()) ? target.getName() : target.getDeviceType().name();
        name = String.format("%s - %s", target.getSerial(), name);
        name = Utils.abbreviate(name, 30);
        targets.add(new Binding(name, target.getId(), true));
        if (target.getDeviceType().isDream()) {
            // Each expression is read by serial and replaced by an empty string when null or
            // blank, so every permission entry carries a non-null expression.
            String expression = user.getLines(target.getSerial());
            expression = StringUtils.hasText(expression) ? expression : "";
            lines.add(new LinePermission(target.getSerial(), name, expression));
            expression = user.getCentralFertSites(target.getSerial());
            expression = StringUtils.hasText(expression) ? expression : "";
            centralFertSites.add(new CentralFertSitePermission(target.getSerial(), name, expression));
            expression = user.getCentralFilterSites(target.getSerial());
            expression = StringUtils.hasText(expression) ? expression : "";
            centralFilterSites.add(new CentralFilterSitePermission(target.getSerial(), name, expression));
            expression = user.getWaterSources(target.getSerial());
            expression = StringUtils.hasText(expression) ? expression : "";
            waterSources.add(new WaterSourcePermission(target.getSerial(), name, expression));
            expression = user.getFreeWaterMeters(target.getSerial());
            expression = StringUtils.hasText(expression) ? expression : "";
            freeWaterMeters.add(new FreeWaterMeterPermission(target.getSerial(), name, expression));
        }
    }

    public List<LinePermission> getLines() {
        return lines;
    }

    public List<CentralFertSitePermission> getCentralFertSites() {
        return centralFertSites;
    }

    public List<CentralFilterSitePermission> getCentralFilterSites() {
        return centralFilterSites;
    }

    public List<WaterSourcePermission> getWaterSources() {
        return waterSources;
    }

    public List<FreeWaterMeterPermission> getFreeWaterMeters() {
        return freeWaterMeters;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(final String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(final String lastTime) {
        this.lastTime = lastTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(final String access) {
        this.access = access;
    }

    public List<Binding> getProjects() {
        return projects;
    }

    /**
     * Null projects are skipped. The name goes through Utils.abbreviate with 25, a smaller limit
     * than targets use, and the binding gets true just as target bindings do.
     */
    public void addProject(final Project project) {
        if (project == null) {
            return;
        }
        final String name = Utils.abbreviate(project.getName(), 25);
        projects.add(new Binding(name, project.getId(), true));
    }

    /**
     * Adds in the collection's iteration order. addProject skips null elements, but the collection
     * itself must be non-null because it is iterated directly.
     */
    public void addProjects(final Collection<Project> projects) {
        for (final Project project : projects) {
            addProject(project);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Null becomes an empty string, so equals and hashCode can call methods on id without a null
     * check.
     */
    public void setId(final String id) {
        this.id = id != null ? id : "";
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(final String affiliate) {
        this.affiliate = affiliate;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }

    public boolean isImpersonateable() {
        return impersonateable;
    }

    public void setImpersonateable(final boolean impersonateable) {
        this.impersonateable = impersonateable;
    }

    public void setImpersonator(final String aid) {
        this.impersonator = aid;
    }

    public String getImpersonator() {
        return impersonator;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(final boolean moveable) {
        this.moveable = moveable;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(final String locale) {
        this.locale = locale;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    /**
     * Keeps the given map reference itself. Passing null makes getTags return null.
     */
    public void setTags(final Map<String, String> tags) {
        this.tags = tags;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(final boolean root) {
        this.root = root;
    }
}
