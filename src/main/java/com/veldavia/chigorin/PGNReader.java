/*
 * Parses a PGN asset into PGNGame objects line by line. read feeds every line to readLine, which
 * copies known tag values into the current game and appends move-text lines. Tag values are cut
 * out by fixed prefix lengths plus the closing quote and bracket. Tags are matched anywhere in the
 * line, ignoring case. A blank line after move text closes the game.
 */
package com.veldavia.chigorin;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PGNReader {
    private static void readLine(PGNGame game, String str) {
        String el[];

        if (str.toLowerCase().indexOf("[event ") != -1) {
            // Assumes the form [Event "value"]: the 8 characters before the value are the tag, the
            // space and the opening quote, and the last two are the closing quote and bracket;
            // [Event "Moscow"] gives Moscow.
            game.event = str.substring(8, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[site ") != -1) {
            game.site = str.substring(7, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[date ") != -1) {
            game.date = str.substring(7, str.length() - 2);
            // A date ending in ?, such as 1899.??.??, is cut to its first four characters, the
            // year.
            if (game.date.charAt(game.date.length() - 1) == '?') {
                game.date = game.date.substring(0, 4);
            }
        }
        else if (str.toLowerCase().indexOf("[round ") != -1) {
            game.round = str.substring(8, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[white ") != -1) {
            game.white = str.substring(8, str.length() - 2);
        	// A name with a comma is shortened to surname and initial: Smith, John becomes Smith,
        	// J.
        	el = game.white.split(", ");
        	if (el.length > 1) {
        		game.white = el[0] + ", " + el[1].substring(0, 1);
        	}
        }
        else if (str.toLowerCase().indexOf("[black ") != -1) {
            game.black = str.substring(8, str.length() - 2);
        	el = game.black.split(", ");
        	if (el.length > 1) {
        		game.black = el[0] + ", " + el[1].substring(0, 1);
        	}
        }
        else if (str.toLowerCase().indexOf("[result ") != -1) {
            game.result = str.substring(9, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[fen ") != -1) {
            game.fen = str.substring(6, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[eco ") != -1) {
            game.eco = str.substring(6, str.length() - 2);
        }
        else if (str.toLowerCase().indexOf("[eventdate ") != -1) {
            // EventDate overwrites any Date read before it, and is trimmed the same way.
            game.date = str.substring(12, str.length() - 2);
            if (game.date.charAt(game.date.length() - 1) == '?') {
            	game.date = game.date.substring(0, 4);
            }
        }
        else if (!str.equals("") 
        		&& (!game.text.equals("") || (game.text.equals("") && str.charAt(0) == '1'))) {
            if (! game.text.equals("")) {
                game.text = game.text + " ";
            }
            game.text = game.text + str;
        }
    }

    public static List<PGNGame> read(AssetManager assetManager, String pgnName) {
        List<PGNGame> games = new ArrayList<PGNGame>();
        String line;
        InputStream file = null;
        try{
            file = assetManager.open(pgnName);
            if(file!=null){
                BufferedReader reader=new BufferedReader(new InputStreamReader(file));
                PGNGame g = null;
                
                while ((line = reader.readLine()) != null) {
                	// A new game is made lazily at the first line after the previous one was
                	// stored.
                	if (g == null) {
                		g = new PGNGame();
                	}
                	readLine(g, line);
                	// Blank lines before any move text, like the one between tags and moves, do
                	// not end a game; a last game with no blank line after it is not added.
                	if (line.equals("") && !g.text.equals("")) {
                		games.add(g);
                		g = null;
                	}
                }
                file.close();
            }
        } catch(Exception ex){
             // The asset is closed on this path too.
             try { if (file != null) file.close(); } catch (Exception e) {}
             // On any exception the games parsed so far are returned.
             return games;
        }
        
        return games;
    }
}
