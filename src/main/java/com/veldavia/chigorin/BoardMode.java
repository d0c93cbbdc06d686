/*
 * Names the five modes a board can run in, including History.
 */
package com.veldavia.chigorin;

// Game modes
public enum BoardMode {
    CompVsComp,
    HumanVsComp,
    CompVsHuman,
    HumanVsHuman,
    History
};
