/*
 * Copies games from a PGN asset into the games table. load parses the file with PGNReader and
 * inserts one row per game. isLoaded reports whether a row with _id 1 exists.
 */
package com.veldavia.chigorin;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class PGNLoader {
    private SQLiteDatabase db;
    private AssetManager assetManager;

	public PGNLoader(Context context, AssetManager _assetManager) {
		db = new ChessDBHelper(context).getWritableDatabase();
		assetManager = _assetManager;
	}

    public boolean isLoaded() {
        // Only row _id 1 is checked, so a table whose first row was deleted reads as not loaded.
        Cursor cursor = db.rawQuery("select * from games where _id = 1", null);
        boolean loaded = cursor.getCount() > 0;
        cursor.close();
        return loaded;
    }

	public void load(String fileName) {
		List<PGNGame> games = PGNReader.read(assetManager, fileName);
		for (PGNGame game : games) {
			ContentValues values = new ContentValues();
			values.put("games_white_player", game.white);
			values.put("games_black_player", game.black);
			values.put("games_date", game.date);
            values.put("games_result", game.result);
            // The Event tag fills both the name and the event columns.
            values.put("games_name", game.event);
            values.put("games_event", game.event);
            values.put("games_eco", game.eco);
            values.put("games_fen", game.fen);
            values.put("games_site", game.site);
            values.put("games_round", game.round);
            values.put("games_text", game.text);
		    // Each game is a separate insert, not grouped in one transaction; the second argument
		    // only matters if values were empty.
		    db.insert("games", "games_name", values);
		}
	}
}
