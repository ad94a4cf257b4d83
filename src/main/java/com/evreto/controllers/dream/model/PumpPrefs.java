/*
 * Plain serializable holder of per-pump settings: an index plus integer references for the
 * overload, alarm and on/off contacts, a water meter, a virtual meter and a pressure sensor. It
 * does no checking, and any field not set stays at 0.
 */
package com.evreto.controllers.dream.model;

import java.io.Serializable;

public class PumpPrefs implements Serializable {

    private int index;

    private int contactOverload;
    private int contactAlarm;
    private int contactOnoff;
    private int waterMeter;
    private int virtualMeter;
    private int pressureSensor;

    /**
     * Leaves the index at 0; use the one-argument constructor to set the index at creation.
     */
    public PumpPrefs() {
    }

    public PumpPrefs(int pumpIndex) {
        this.index = pumpIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getContactOverload() {
        return contactOverload;
    }

    public void setContactOverload(int contactOverload) {
        this.contactOverload = contactOverload;
    }

    public int getContactAlarm() {
        return contactAlarm;
    }

    public void setContactAlarm(int contactAlarm) {
        this.contactAlarm = contactAlarm;
    }

    public int getContactOnoff() {
        return contactOnoff;
    }

    public void setContactOnoff(int contactOnoff) {
        this.contactOnoff = contactOnoff;
    }

    public int getWaterMeter() {
        return waterMeter;
    }

    public void setWaterMeter(int waterMeter) {
        this.waterMeter = waterMeter;
    }

    public int getPressureSensor() {
        return pressureSensor;
    }

    public void setPressureSensor(int pressureSensor) {
        this.pressureSensor = pressureSensor;
    }

    public int getVirtualMeter() {
        return virtualMeter;
    }

    public void setVirtualMeter(int virtualMeter) {
        this.virtualMeter = virtualMeter;
    }
}
