package com.veldavia.chigorin;

/*

Структура, содержащая координаты выбранной клетки и её цвет.

 */

public class SelectFieldCoord { // Координаты выбранного поля

    /**
     * Byte coordinates of the selected square; the color is kept as an int.
     */
    public byte x, y;
    public int color;

}
