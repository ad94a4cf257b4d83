package com.evreto.controllers.dream.model;

import com.evreto.controllers.dream.types.ContactType;

import java.io.Serializable;

/**
 * Plain holder of a contact's index and its type, which the controller's image does not hold.
 */
public class ContactPrefs implements Serializable {

    /**
     * Fixed by the constructor; there is no setter.
     */
    private int index;

    /**
     * Starts as UNKNOWN and setType keeps it non-null, so getType never returns null.
     */
    private ContactType type = ContactType.UNKNOWN;

    public ContactPrefs(int contactIndex) {
        this.index = contactIndex;
    }

    public int getIndex() {
        return index;
    }

    public ContactType getType() {
        return type;
    }

    /**
     * A null type is kept as UNKNOWN.
     */
    public void setType(ContactType type) {
        this.type = type != null ? type : ContactType.UNKNOWN;
    }
}
