/*
 * Holds one alarm seen on a target: its type, where it came from, when it was detected and whether
 * it is raised or cleared. No setter changes these fields after construction.
 */
package com.evreto.commons.types;

public class DeviceAlarm {
    
    private ID id;
    private ID originID;
    private AlarmType type;
    private long detectionTime;
    private boolean active;
    
    public DeviceAlarm(ID id, ID oid, AlarmType type, long time, boolean active) {
        this.id = id;
        this.originID = oid;
        this.type = type;
        this.detectionTime = time;
        this.active = active;
    }
    
    @Override
    public String toString() {
        // Shows the device's IDD index instead of the full id.
        return String.format("target %d alarm %s from %s is %s", id.getDeviceID().getIddIndex(), type, originID, active?"raised":"cleared");
    }
    
    @Override
    public int hashCode() {
        // Uses the same four fields as equals; active is in neither, so a raised record and a
        // cleared record of one detection compare equal.
        return String.format("%s%s%s%s", id, originID, type, detectionTime).hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceAlarm) {
            DeviceAlarm other = (DeviceAlarm) o;
            // The other alarm's id, originID and type must be non-null, since equals is called on
            // each of them.
            return other.id.equals(id) && other.originID.equals(originID) && other.type.equals(type) && other.detectionTime==detectionTime;
        }
        return false;
    }
    
    public ID getID() {
        return id;
    }
    
    public ID getDeviceID() {
        return id.getDeviceID();
    }
    
    public ID getOriginID() {
        return originID;
    }
    
    public AlarmType getType() {
        return type;
    }
    
    public long getDetectionTime() {
        return detectionTime;
    }
    
    public boolean isActive() {
        return active;
    }
    
}
