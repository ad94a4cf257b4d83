/*
 * Tracks an object's edit state: its modification and whether it is dirty, new or deleted.
 */
package com.evreto.controllers.dream.model;

import com.evreto.controllers.dream.types.Modification;

public interface Editable {
    Modification getModification();
    void setModification(Modification value);
    
    boolean isDirty();

    boolean isNew();
    boolean isDeleted();
}
