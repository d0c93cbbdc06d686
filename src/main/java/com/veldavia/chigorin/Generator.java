/*
 * Abstract move generator shared by the board, searcher and player. Implementations list moves for
 * a side, legal moves on a given board, check detection and maps of attacked fields.
 */
package com.veldavia.chigorin;

import java.util.ArrayList;
import java.util.List;

public abstract class Generator {

    /**
     * Unit steps of −1 and +1 along each axis, for subclasses that walk directions.
     */
    protected byte[] DX_DIRECTION = { -1, 1 };
    protected byte[] DY_DIRECTION = { -1, 1 };

    public abstract void setBoard(Board b);
    public abstract void setWhiteCapturedFields(int[][] fields);
    public abstract void setBlackCapturedFields(int[][] fields);
    public abstract ArrayList<Move> generate(int activeSide, boolean check);
    public abstract boolean checkDetect(Move move, int color);
    public abstract List<Move> generateLegalMoves(Board board, int color);
    public abstract int[][] getCapturedFields(byte originalFigure,
            byte victim, byte row, byte col, byte nextOffset, int side);

}
