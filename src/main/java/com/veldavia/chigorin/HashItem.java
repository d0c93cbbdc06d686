/*
 * Table entry pairing a position key with its stored move, score and search depth.
 */
package com.veldavia.chigorin;

public class HashItem {

    public Move move;
    public long key;
    public float score;
    public byte depth;

}
