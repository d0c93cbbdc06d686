/*
 * Lists saved games from the games table, filtered by player and ECO text taken from the
 * "settings" preferences, and hands a tapped game's row id to MainActivity.loadGameFromDB. The
 * database, preferences and activity live in static fields so that the static
 * updateListViewByFilter can rebuild the list. onStart must open the database and onResume must
 * load the preferences before either list method runs. Each rebuild runs getQuery, binds six
 * columns to row views and closes the cursor of the adapter it replaces.
 */
package com.veldavia.chigorin;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.text.MessageFormat;

public class DBFragment extends Fragment {

    private static SQLiteDatabase db;
    public static final String DB_PREFERENCES = "settings";
    private static SharedPreferences preferences;
    private static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept for updateListViewByFilter, which has no instance to ask.
        activity = getActivity();
        ChessDBHelper chessDBHelper = new ChessDBHelper(getActivity().getApplicationContext());
        // The handle of the previous start is closed before a new one takes its place; onResume
        // then reads the list anew.
        if (db != null) db.close();
        db = chessDBHelper.getReadableDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Fetched on each resume; getQuery and the position helpers read this object.
        preferences = activity.getSharedPreferences(DB_PREFERENCES, Activity.MODE_PRIVATE);
        updateListView();
    }

    private void updateListView() {
        String[] fromLocal = {ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN, ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN, ChessDBHelper.GAMES_RESULT_COLUMN,
                ChessDBHelper.GAMES_ECO_COLUMN, ChessDBHelper.GAMES_SITE_COLUMN, ChessDBHelper.GAMES_DATE_COLUMN};
        // Matched by index with fromLocal, so the nth column fills the nth view in db_row.
        int to[] = {R.id.white_player_column, R.id.black_player_column, R.id.result_column, R.id.eco_column, R.id.ss_column, R.id.date_column};
        // From here on the adapter owns this cursor, and a later rebuild closes it when it
        // replaces the adapter.
        Cursor cursor = db.rawQuery(getQuery(), null);
        ListAdapter listAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.db_row, cursor, fromLocal, to, 0);
        ListView listView = getActivity().findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored first so that loadPosition can scroll back to it on the next
                // resume; id is the row's _id value.
                savePosition(position);
                ((MainActivity) getActivity()).loadGameFromDB(id);
            }
        });
        // The cursor of the adapter being replaced is closed.
        if (listView.getAdapter() != null) ((CursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(listAdapter);
        loadPosition(listView);
    }

    /**
     * Same rebuild, but static, with no click listener and no scroll restore; it needs the db,
     * activity and preferences left by an earlier onStart and onResume.
     */
    public static void updateListViewByFilter() {
        String[] fromLocal = {ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN, ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN, ChessDBHelper.GAMES_RESULT_COLUMN,
                ChessDBHelper.GAMES_ECO_COLUMN, ChessDBHelper.GAMES_SITE_COLUMN, ChessDBHelper.GAMES_DATE_COLUMN};
        int to[] = {R.id.white_player_column, R.id.black_player_column, R.id.result_column, R.id.eco_column, R.id.ss_column, R.id.date_column};
        Cursor cursor = db.rawQuery(getQuery(), null);
        ListAdapter listAdapter = new SimpleCursorAdapter(activity.getApplicationContext(), R.layout.db_row, cursor, fromLocal, to, 0);
        ListView listView = activity.findViewById(R.id.list_view);
        if (listView.getAdapter() != null) ((CursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(listAdapter);
    }

    // Builds the games query from the filter values stored in preferences
    private static String getQuery() {
        // Each filter that is present and non-empty adds a LIKE term, joined by "and", and with
        // none the bare select is returned. Example: white_player "ab" and eco "B2" give select *
        // from games where games_white_player like '%ab%' and games_eco like '%B2%'.
        String query = "select * from {0}";
        String stringWhere = " where ";
        query = MessageFormat.format(query, ChessDBHelper.GAMES_TABLE_NAME);
        if (preferences.contains("white_player")) {
            String wherePart = preferences.getString("white_player", "");
            if (!wherePart.equals("")) {
                // Doubling single quotes keeps the value inside the SQL literal, though % and _ in
                // it still act as LIKE wildcards.
                stringWhere += ChessDBHelper.GAMES_WHITE_PLAYER_COLUMN + " like '%" + wherePart.replace("'", "''") + "%'";
            }
        }
        if (preferences.contains("black_player")) {
            String wherePart = preferences.getString("black_player", "");
            if (!wherePart.equals("")) {
                if (!stringWhere.equals(" where ")) {
                    stringWhere += " and ";
                }
                stringWhere += ChessDBHelper.GAMES_BLACK_PLAYER_COLUMN + " like '%" + wherePart.replace("'", "''") + "%'";
            }
        }
        if (preferences.contains("eco")) {
            String wherePart = preferences.getString("eco", "");
            if (!wherePart.equals("")) {
                if (!stringWhere.equals(" where ")) {
                    stringWhere += " and ";
                }
                stringWhere += ChessDBHelper.GAMES_ECO_COLUMN + " like '%" + wherePart.replace("'", "''") + "%'";
            }
        }
        if (!stringWhere.equals(" where ")) {
            query += stringWhere;
        }
        return query;
    }

    private void savePosition(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        // This is the index within the filtered list, not a row id.
        editor.putInt("position", position);
        editor.apply();
    }

    private void loadPosition(ListView listView) {
        if (preferences.contains("position")) {
            int position = preferences.getInt("position", 0);
            listView.setSelection(position);
        }
    }
}
