/*
 * Plain holder of user preferences that Game persists under matching keys and applies to board and
 * engine.
 */
package com.veldavia.chigorin;

public class GameSettings {

    public boolean sounds;
    public boolean lastMove;
    public boolean legalMoves;
    public boolean autosave;
    public int fieldsSkin;
    public int figuresSkin;
    public int level;
    public boolean useOpeningsBook;
    public int autoplaySpeed;

}
