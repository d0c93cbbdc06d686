/*
 * Abstract scorer whose subclasses implement evaluate to return a float score of the shared board
 * for the given color.
 */
package com.veldavia.chigorin;

//*************************************************************************
//
//        Evaluator
//
//*************************************************************************
public abstract class Evaluater {
    public Board board;             //board structure
    public boolean onlyMaterial;     //use onlyMaterial evaluation


    public abstract float evaluate(int color);


};
