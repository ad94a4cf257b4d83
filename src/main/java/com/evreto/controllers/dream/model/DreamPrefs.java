/*
 * Holds per-device preferences identified by a string id and a device serial: user notes per
 * object uid, plus contact, sensor and pump preference objects keyed by their index. The
 * index-based getters create and store a default entry on first access, so a read can grow the
 * maps. Map getters hand out the live maps and map setters replace them outright, while clone
 * builds new maps that still share the value objects.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.server.core.Identifiable;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class DreamPrefs implements Identifiable, Serializable {
    /**
     * Starts as an empty string rather than null, because equals calls id.equals directly.
     */
    private String id = "";
    private String cls = getClass().getName(); // Java class.
    private int serial;
    /**
     * Keyed by the string from ID.getUid(), through getUserNote and putUserNote.
     */
    private Map<String, Pair<Long, String>> userNotes = Maps.newHashMap(); // Map of object UID to note.
    private Map<Integer, ContactPrefs> contacts = Maps.newHashMap();
    private Map<Integer, SensorPrefs> sensors = Maps.newHashMap();
    private Map<Integer, PumpPrefs> pumps = Maps.newHashMap();

    @Override
    public String getId() {
        return id;
    }

    /**
     * Equality looks only at id and serial, so two records with different notes or prefs still
     * compare equal. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DreamPrefs) {
            final DreamPrefs other = (DreamPrefs) o;
            return id.equals(other.id) && serial == other.serial;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, serial);
    }

    @Override
    public DreamPrefs clone() {
        // Each map is copied entry by entry into a new HashMap, so adding or removing keys on the
        // clone leaves the original alone, but the Pair and prefs values are the same objects in
        // both. cls is not copied; the clone keeps its own initializer value.
        final DreamPrefs clone = new DreamPrefs();

        clone.id = id;
        clone.serial = serial;
        
        clone.userNotes = Maps.newHashMap();
        for (final String key : userNotes.keySet())
            clone.userNotes.put(key, userNotes.get(key));
        
        clone.contacts = Maps.newHashMap();
        for (final int key : contacts.keySet())
            clone.contacts.put(key, contacts.get(key));
        
        clone.sensors = Maps.newHashMap();
        for (final int key : sensors.keySet())
            clone.sensors.put(key, sensors.get(key));
        
        clone.pumps = Maps.newHashMap();
        for (final int key : pumps.keySet())
            clone.pumps.put(key, pumps.get(key));

        return clone;
    }
    
    public ID getDeviceID() {
        // A new ID is built from serial on each call, so it reflects any later setSerial.
        return new ID(serial);
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * Returns the stored entry or creates one for that index and stores it, so two calls with
     * index 2 give the same object and the map gains an entry even when the caller only reads.
     */
    public ContactPrefs getContactPrefs(int index) {
        ContactPrefs prefs = contacts.get(index);
        if (prefs == null) {
            prefs = new ContactPrefs(index);
            contacts.put(index, prefs);
        }
        return prefs;
    }
    public void setContactPrefs(ContactPrefs value) {
        // Keyed by the value's own getIndex, replacing any entry already at that index; a null
        // value throws NullPointerException here.
        contacts.put(value.getIndex(), value);
    }
    
    public SensorPrefs getSensorPrefs(int index) {
        SensorPrefs prefs = sensors.get(index);
        if (prefs == null) {
            prefs = new SensorPrefs(index);
            sensors.put(index, prefs);
        }
        return prefs;
    }
    public void setSensorPrefs(SensorPrefs value) {
        sensors.put(value.getIndex(), value);
    }
    
    public PumpPrefs getPumpPrefs(int index) {
        PumpPrefs prefs = pumps.get(index);
        if (prefs == null) {
            prefs = new PumpPrefs(index);
            pumps.put(index, prefs);
        }
        return prefs;
    }
    public void setPumpPrefs(PumpPrefs value) {
        pumps.put(value.getIndex(), value);
    }

    public Pair<Long, String> getUserNote(ID uid) {
        if (uid == null) return null;

        return userNotes.get(uid.getUid());
    }

    public void putUserNote(ID uid, Pair<Long, String> pair) {
        // A null uid or pair is dropped without any signal to the caller.
        if (uid == null || pair == null) return;

        userNotes.put(uid.getUid(), pair);
    }


    public Map<String, Pair<Long, String>> getUserNotes() {
        // The live map is returned, so a caller's edits change this object directly.
        return userNotes;
    }

    public void setUserNotes(Map<String, Pair<Long, String>> userNotes) {
        this.userNotes = userNotes;
    }

    public Map<Integer, ContactPrefs> getContacts() {
        return contacts;
    }
    public void setContacts(Map<Integer, ContactPrefs> contacts) {
        this.contacts = contacts;
    }

    public Map<Integer, SensorPrefs> getSensors() {
        return sensors;
    }
    public void setSensors(Map<Integer, SensorPrefs> sensors) {
        this.sensors = sensors;
    }
    
    public Map<Integer, PumpPrefs> getPumps() {
        return pumps;
    }
    public void setPumps(Map<Integer, PumpPrefs> pumps) {
        this.pumps = pumps;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }
}
