/*
 * Serializable bean of one sensor's settings. It is read and written only through getters and
 * setters, and none of them checks its value.
 */
package com.evreto.controllers.dream.model;

import java.io.Serializable;

/**
 * Plain holder of a sensor's index, its user site name and its alarm thresholds with their names;
 * a threshold of 0 is unset.
 */
public class SensorPrefs implements Serializable {

    private int index;

    /**
     * The site and both threshold names stay null until they are set.
     */
    private String site;
    /**
     * Both float thresholds start at 0, which the class comment treats as unset, so a new instance
     * has neither threshold.
     */
    private float lowThreshold;
    private float highThreshold;
    private String lowThresholdName;
    private String highThresholdName;

    /**
     * The no-argument constructor leaves index at 0. Nothing can change it afterwards, because
     * index has no setter.
     */
    public SensorPrefs() {
    }

    public SensorPrefs(int sensorIndex) {
        this.index = sensorIndex;
    }

    public int getIndex() {
        return index;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public float getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(float lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public float getHighThreshold() {
        return highThreshold;
    }

    public void setHighThreshold(float highThreshold) {
        this.highThreshold = highThreshold;
    }

    public String getLowThresholdName() {
        return lowThresholdName;
    }

    public void setLowThresholdName(String lowThresholdName) {
        this.lowThresholdName = lowThresholdName;
    }

    public String getHighThresholdName() {
        return highThresholdName;
    }

    public void setHighThresholdName(String highThresholdName) {
        this.highThresholdName = highThresholdName;
    }
}
