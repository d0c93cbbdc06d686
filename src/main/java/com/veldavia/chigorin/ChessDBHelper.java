/*
 * Opens the SQLite file chigorin.db and creates its single games table, whose column names are
 * kept here as constants so that readers such as DBFragment can query the table and bind its
 * columns to views. The short constructor fixes the file name and version, while the four-argument
 * one passes its values straight to SQLiteOpenHelper. onCreate runs only when the file does not
 * exist yet.
 */
package com.veldavia.chigorin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChessDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "chigorin.db";
    /**
     * SQLiteOpenHelper calls onUpgrade on an existing file whose stored version is below this
     * number.
     */
    public static final int DB_VERSION = 1;

    public static final String GAMES_TABLE_NAME = "games";

    public static final String GAMES_NAME_COLUMN = "games_name";
    public static final String GAMES_DATE_COLUMN = "games_date";
    public static final String GAMES_WHITE_PLAYER_COLUMN = "games_white_player";
    public static final String GAMES_BLACK_PLAYER_COLUMN = "games_black_player";
    public static final String GAMES_TEXT_COLUMN = "games_text";
    public static final String GAMES_EVENT_COLUMN = "games_event";
    public static final String GAMES_ECO_COLUMN = "games_eco";
    public static final String GAMES_FEN_COLUMN = "games_fen";
    public static final String GAMES_SITE_COLUMN = "games_site";
    public static final String GAMES_ROUND_COLUMN = "games_round";
    /**
     * The only INTEGER column apart from _id; it defaults to 0, and every other column is TEXT.
     */
    public static final String GAMES_FAVORITE_COLUMN = "games_favorite";
    public static final String GAMES_RESULT_COLUMN = "games_result";


    public ChessDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ChessDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column must be named _id, because CursorAdapter and SimpleCursorAdapter require it;
        // its value becomes the row id that list item clicks report.
        db.execSQL("CREATE TABLE " + GAMES_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + GAMES_NAME_COLUMN + " TEXT, "
                + GAMES_DATE_COLUMN + " TEXT, " + GAMES_WHITE_PLAYER_COLUMN + " TEXT, " + GAMES_BLACK_PLAYER_COLUMN + " TEXT, "
                + GAMES_TEXT_COLUMN + " TEXT, " + GAMES_EVENT_COLUMN + " TEXT, " + GAMES_ECO_COLUMN + " TEXT, "
                + GAMES_FEN_COLUMN + " TEXT, " + GAMES_SITE_COLUMN + " TEXT, " + GAMES_ROUND_COLUMN + " TEXT, "
                + GAMES_FAVORITE_COLUMN + " INTEGER default 0, "
                + GAMES_RESULT_COLUMN + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
