/*
 * Mutable holder for one game's tag values and move text, all defaulting to empty.
 */
package com.veldavia.chigorin;

public class PGNGame {
	public String event = "", site = "", date = "", round = "",
				  white = "", black = "", result = "", fen = "",
				  eco = "", text = "";
}
