/*
 * Common Serializable parent that lets subclass instances be serialized as one type.
 */
package com.elvalia.yiban.model;

import java.io.Serializable;

public abstract class Base implements Serializable {
    public Base() {
        super();
    }
}
