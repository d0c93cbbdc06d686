package com.veldavia.chigorin;

/*

Класс, осуществляющий поиск наилучшего хода.

 */

public abstract class Searcher { // Поиск хода (искусственный интеллект движка)

    public Board board;
    public Generator generator;
    public Evaluater evaluater;

    public byte ply;
    public byte depth;
    protected byte fSearchDepth;
    protected Move fBestMove; // Наилучший найденный ход
    public boolean overtime;

    public Move getBestMove() {

        return fBestMove;

    }

    /**
     * getBestMove returns only what a subclass stores in fBestMove.
     */
    public abstract Move search(final int depth);

}
