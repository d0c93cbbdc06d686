/*
 * Pairs two byte coordinates, x and y, as a public value holder.
 */
package com.veldavia.chigorin;

public class FieldCoord
{
    public byte x;
    public byte y;
};
