/*
 * Growable float array: add appends and doubles the capacity when full, toArray copies exactly the
 * values added, and reset discards them.
 */
package com.melvalia.inputmethod.imecontrol.gesture;

import java.util.Arrays;

public final class FloatList {
    private float[] data;

    private int size;


    public FloatList() {
        reset(2);
    }

    public void add(float value) {
        ensureCapacity(size + 1);

        data[size++] = value;
    }


    /**
     * Grows to the larger of minCapacity and twice the current length. From length 2, needing 3
     * gives 4; after reset(0), needing 1 gives 1, since doubling zero stays zero.
     */
    public void ensureCapacity(int minCapacity) {
        int capacityIncrement = 0;
        if (minCapacity > data.length) {
            final int newCapacity = 2 * data.length;
            capacityIncrement = minCapacity > newCapacity ? minCapacity : newCapacity;
        }

        if (capacityIncrement > 0) {
            data = Arrays.copyOf(data, capacityIncrement);
        }
    }

    public void reset(int initialSize) {
        data = new float[initialSize];
        size = 0;
    }

    public float[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
