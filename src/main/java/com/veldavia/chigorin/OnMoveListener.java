/*
 * Callback with no arguments or result, for move notifications.
 */
package com.veldavia.chigorin;

public interface OnMoveListener {
    void onMove();
}
