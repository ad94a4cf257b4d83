/*
 * Placeholder for a report cell without a value. Null is the shared instance, and equals treats
 * every EmptyCell as equal.
 */
package com.evreto.server.reports.model;

import java.io.Serializable;

public class EmptyCell implements Serializable {
    public static final EmptyCell Null = new EmptyCell();

    private EmptyCell() {
    }

    @Override
    public boolean equals(Object obj) {
        // EmptyCell objects are interchangeable
        return obj instanceof EmptyCell;
    }
}
