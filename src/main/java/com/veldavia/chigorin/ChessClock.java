package com.veldavia.chigorin;

/**
 * Holds a game time; getRemainedTime returns 0, start and stop do nothing.
 */
public class ChessClock    {
    public int gameTime;

    public void start() {

    }

    public int getRemainedTime() {
        return 0;
    }

    public void stop() {

    }

};
