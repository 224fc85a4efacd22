/*
 * Holds a single float value, 0 until its setter runs.
 */
package com.elvalia.yiban.model;

public class Balance extends Base {

    private float free;

    public float getFree() {
        return free;
    }

    public void setFree(float free) {
        this.free = free;
    }
}
