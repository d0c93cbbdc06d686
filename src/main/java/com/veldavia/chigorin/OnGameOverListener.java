/*
 * Callback that receives an icon id and a GameResult.
 */
package com.veldavia.chigorin;

public interface OnGameOverListener {
    void onGameOver(int icon, GameResult result);
}
