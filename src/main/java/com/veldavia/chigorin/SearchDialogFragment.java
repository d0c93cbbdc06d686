/*
 * Shows a dialog for filtering the games list by white player, black player and ECO code. Each
 * field autocompletes from the distinct values of its games column, read once when the dialog is
 * built. Each field starts with the filter last saved in shared preferences. Apply saves the three
 * texts and Reset saves empty strings. Both reset the saved list position to 0 and then call
 * DBFragment to refresh its list.
 */
package com.veldavia.chigorin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

public class SearchDialogFragment extends DialogFragment {
    private View layout = null;

    /**
     * Name of the shared preferences file holding the filter keys and the list position written
     * below.
     */
    public final static String DB_PREFERENCES = "settings";

    private AutoCompleteTextView whitePlayerField, blackPlayerField, ecoField;

    private SQLiteDatabase db;

    private SharedPreferences preferences;

    private final static String SEARCH_FRAGMENT = "search";

    /**
     * Valid only after layout has been inflated in onCreateDialog.
     */
    private void getViews() {
        whitePlayerField = layout.findViewById(R.id.white_player_field);
        blackPlayerField = layout.findViewById(R.id.black_player_field);
        ecoField = layout.findViewById(R.id.eco_field);
    }

    private void setAdapters() {

        whitePlayerField.setAdapter(getAdapter("games_white_player"));
        blackPlayerField.setAdapter(getAdapter("games_black_player"));
        ecoField.setAdapter(getAdapter("games_eco"));

    }

    private ArrayAdapter<String> getAdapter(String field) {
        ArrayList<String> list = new ArrayList<String>();
        // group by yields each distinct column value once; field is joined into the SQL text, and
        // the callers pass only the three fixed column names.
        String query = "select " + field + " from games group by " + field;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex(field)));
        }
        cursor.close();
        return new ArrayAdapter<String>(getActivity(),
                               android.R.layout.simple_dropdown_item_1line, list);
    }

    private void setValues() {
        if (preferences.contains("white_player")) {
            whitePlayerField.setText(preferences.getString("white_player", ""));
        }

        if (preferences.contains("black_player")) {
            blackPlayerField.setText(preferences.getString("black_player", ""));
        }

        if (preferences.contains("eco")) {
            ecoField.setText(preferences.getString("eco", ""));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        layout = layoutInflater.inflate(R.layout.fragment_search_dialog, getActivity().findViewById(R.id.search_dialog_root));

        db = new ChessDBHelper(getActivity().getApplicationContext()).getReadableDatabase();

        Activity activity = getActivity();

        preferences = activity.getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);

        // Order matters: the fields must be found before adapters and saved text are set on them,
        // and the adapters must be built while db is still open.
        getViews();
        setAdapters();
        // The suggestions are read; the database is not needed again.
        db.close();
        // Only keys already saved are applied; otherwise a field keeps its layout default.
        setValues();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(layout);

        builder.setTitle(R.string.search_menu_button);

        builder.setPositiveButton(R.string.apply_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("white_player", whitePlayerField.getText().toString());
                editor.putString("black_player", blackPlayerField.getText().toString());
                editor.putString("eco", ecoField.getText().toString());
                // Every change of filter, applied or reset, sets the saved position back to 0.
                editor.putInt("position", 0);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a read right after sees the new values.
                editor.apply();

                DBFragment.updateListViewByFilter();
            }
        });

        builder.setNegativeButton(R.string.reset_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = preferences.edit();
                // Reset stores empty strings rather than removing keys, so setValues later fills
                // the fields with empty text.
                editor.putString("white_player", "");
                editor.putString("black_player", "");
                editor.putString("eco", "");
                editor.putInt("position", 0);
                editor.apply();

                DBFragment.updateListViewByFilter();
                // cancel also notifies any cancel listener before the dialog is dismissed.
                dialog.cancel();
            }
        });

        // Back press cannot dismiss the dialog; only the two buttons close it. The fragment's own
        // flag is the one it gives the dialog when it starts.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
