/*
 * Defines three cluster modes: isEnabled is false only for disabled, and isSingleton is true only
 * for singleton.
 */
package com.evreto.commons.types;

/**
 * the tds cluster mode
 */
public enum ClusterMode { 

   
    disabled, singleton, everyone;
    
    public boolean isSingleton() {
        return equals(singleton);
    }
    public boolean isEnabled() {
        return this==singleton || this==everyone;
    }
    
    
}
