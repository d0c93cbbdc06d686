/*
 * Holds one chess move: source and destination squares, flags such as capture and castling, the
 * piece before and after, and a score.
 */
package com.veldavia.chigorin;

public class Move {
    public int srcX;
    public int srcY;
    public int dstX;
    public int dstY;
    public boolean capture;
    public boolean check;
    public boolean transformation;
    public boolean enpassant;
    public boolean castling;
    public byte initFigure;
    public byte finalFigure;
    public float score;
}
