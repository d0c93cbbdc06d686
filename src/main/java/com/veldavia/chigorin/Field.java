package com.veldavia.chigorin;

public class Field {
    /**
     * These are bytes, so each value must fit in -128..127.
     */
    public byte x;
    public byte y;
    public byte numInList;   // for sorting or find the field in the sorted
    // fields list
    public boolean enable;
    public byte figure;   // number of figure which occupy this field (figures have names)
};
