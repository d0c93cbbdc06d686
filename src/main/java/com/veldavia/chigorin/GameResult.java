/*
 * Outcomes passed to `finishGame`; the Draw variants name a draw's cause.
 */
package com.veldavia.chigorin;

public enum GameResult {
    None,
    WhiteWin,
    BlackWin,
    Draw,
    DrawRepetitionPosition,
    DrawStalemate,
    DrawInsufficientMaterial
}
