/*
 * Holds one book move with its weight and unpacks the move's 3-bit fields into board squares, with
 * ranks flipped by 7 - rank and both coordinates shifted by 2.
 */
package com.veldavia.chigorin;

public class OpeningsBookMove {
    public int move, weight;

    public Move bookMoveToMove() {
        Move toMove = Types.getEmptyMove();
        toMove.srcX = ((move & 448) >> 6) + 2;
        toMove.srcY = (7 - ((move & 3584) >> 9)) + 2;
        toMove.dstX = (move & 7) + 2;
        toMove.dstY = (7 - ((move & 56) >> 3)) + 2;
        return toMove;
    }
}
