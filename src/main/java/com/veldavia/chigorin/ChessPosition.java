/*
 * Holds a 12 by 12 int grid, zero-filled when constructed.
 */
package com.veldavia.chigorin;

public class ChessPosition {
    public int[][] elements;
    public ChessPosition() {
        elements = new int[12][12];
    }
};
