package com.evreto.controllers.dream.types;

/**
 * Use to locate an entity on controller table
 * 
 */
public enum Location {
  CENTRAL, LOCAL, LINE, SOURCE, FREE, VIRT, CFERTS, LFERTS, CFILTERS, LFILTERS;
}
