/*
 * Stores 2-D points in plain int arrays instead of point objects. A single point is an array of
 * ELEMENT_SIZE ints. A point array packs the points side by side, so point i sits at offsets 2*i
 * and 2*i+1. Every method indexes directly, with no bounds or null checks, so a wrong index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.android.inputmethod.latin.common;

/**
 * Points kept in int arrays: one point is {x, y}; an array of points holds x0, y0, x1, y1, ...
 */
public final class CoordinateUtils {

    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;
    /**
     * Ints per point; every array offset below is ELEMENT_SIZE * index plus INDEX_X or INDEX_Y.
     */
    private static final int ELEMENT_SIZE = 2;

    private CoordinateUtils() {
    }

    public static int[] newInstance() {
        return new int[ELEMENT_SIZE];
    }

    public static int x(int[] coords) {
        return coords[INDEX_X];
    }

    public static int y(int[] coords) {
        return coords[INDEX_Y];
    }

    public static void set(int[] coords, int x, int y) {
        coords[INDEX_X] = x;
        coords[INDEX_Y] = y;
    }

    public static void copy(int[] destination, int[] source) {
        destination[INDEX_X] = source[INDEX_X];
        destination[INDEX_Y] = source[INDEX_Y];
    }

    public static int[] newCoordinateArray(int arraySize) {
        // Zero-filled, so every point starts at (0, 0); arraySize 3 gives a 6-int array.
        return new int[ELEMENT_SIZE * arraySize];
    }

    /** An array of arraySize points, each set to (x, y). */
    public static int[] newCoordinateArray(int arraySize, int x, int y) {
        int[] coordsArray = newCoordinateArray(arraySize);
        for (int i = 0; i < arraySize; i++) {
            setXYInArray(coordsArray, i, x, y);
        }
        return coordsArray;
    }

    public static int xFromArray(int[] coordsArray, int index) {
        // For index 2 this reads offset 2*2+0 = 4, and yFromArray reads offset 5.
        return coordsArray[ELEMENT_SIZE * index + INDEX_X];
    }

    public static int yFromArray(int[] coordsArray, int index) {
        return coordsArray[ELEMENT_SIZE * index + INDEX_Y];
    }

    public static void setXYInArray(int[] coordsArray, int index, int x, int y) {
        coordsArray[ELEMENT_SIZE * index + INDEX_X] = x;
        coordsArray[ELEMENT_SIZE * index + INDEX_Y] = y;
    }
}
