/*
 * Reuses all BTF1 behaviour, including its btf1 default name.
 */
package com.evreto.controllers.filtron.model;

import com.evreto.commons.types.ID;
import com.evreto.server.core.Device;

public class F110 extends BTF1 implements Device {
    public F110(ID id) {
        super(id);
    }
}
