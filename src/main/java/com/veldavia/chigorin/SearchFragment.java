/*
 * Lets the user set a filter on the games list by white player, black player and ECO code, each
 * typed into an autocomplete field that suggests the distinct values found in the games table.
 * onStart looks up the views, wires the two buttons and fills the suggestions from a database
 * opened only for that. onResume, and every later showing of the hidden fragment, copies the saved
 * filter from the "settings" preferences back into the fields. Apply saves the typed text and
 * Reset saves empty strings. Both also set the list position to 0, hide this fragment and ask
 * DBFragment to refresh the list.
 */
package com.veldavia.chigorin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;

/*

Вкладка Фильтр. Задание параметров фильтра для спика партий.
Параметры применяются в переменной preferences,
сохраняются в параметрах приложения,
и управляют бззой данных партий и позициями окна со списком партий.

 */

public class SearchFragment extends Fragment {

    /**
     * Name of the preferences file that holds the filter keys white_player, black_player, eco and
     * position; public, so any class can open the same file.
     */
    public static final String DB_PREFERENCES = "settings";
    /**
     * The fragment must have been added under this tag; if no fragment carries it,
     * hideThisFragment hides nothing.
     */
    private static final String SEARCH_FRAGMENT = "search";

    /**
     * Assigned in onResume, so it is null until the first resume; onHiddenChanged checks for that,
     * while the button handlers expect it to be set.
     */
    private SharedPreferences preferences;

    private AutoCompleteTextView whitePlayerField;
    private AutoCompleteTextView blackPlayerField;
    private AutoCompleteTextView ecoField;
    private Button applyButton;
    private Button resetButton;

    private SQLiteDatabase db;

    /**
     * Views are found through the activity, not through this fragment's own view, so the inflated
     * layout must already be attached when onStart calls this.
     */
    private void getViews() {

        whitePlayerField = this.getActivity().findViewById(R.id.white_player_field);
        blackPlayerField = this.getActivity().findViewById(R.id.black_player_field);

        ecoField = this.getActivity().findViewById(R.id.eco_field);

        applyButton = this.getActivity().findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Editor.apply updates the in-memory preferences at once and writes to disk in the
                // background, so any read of these preferences right after sees the new filter.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("white_player", whitePlayerField.getText().toString());
                editor.putString("black_player", blackPlayerField.getText().toString());
                editor.putString("eco", ecoField.getText().toString());
                editor.putInt("position", 0); // Все фильтры сбрасываются на первую позицию, номер 0
                editor.apply();
                hideThisFragment();
                DBFragment.updateListViewByFilter();

            }
        });

        resetButton = this.getActivity().findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset stores empty strings instead of removing the keys, so preferences.contains
                // stays true and setValues later clears the fields instead of leaving old text.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("white_player", "");
                editor.putString("black_player", "");
                editor.putString("eco", "");
                editor.putInt("position", 0);
                editor.apply();
                hideThisFragment();
                DBFragment.updateListViewByFilter();

            }
        });

    }

    private void setAdapters() {

        whitePlayerField.setAdapter(getAdapter("games_white_player"));
        blackPlayerField.setAdapter(getAdapter("games_black_player"));
        ecoField.setAdapter(getAdapter("games_eco"));

    }

    /**
     * The fragment is hidden, not removed, so it and its fields stay alive and onHiddenChanged
     * refills them when it is shown again.
     */
    private void hideThisFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(SEARCH_FRAGMENT);

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }

    }

    /**
     * The column name is used both in the SQL and to find the cursor index, so it must be a column
     * of games. For example, games_eco gives "select games_eco from games group by games_eco", one
     * row per distinct code.
     */
    private ArrayAdapter<String> getAdapter(String  column) {

        // Нужен, чтобы вводить параметры фильтра

        ArrayList<String> linesList = new ArrayList<>();
        String query = "select " +  column + " from games group by " + column;

        Cursor cursor = db.rawQuery(query, null);
        while(cursor.moveToNext()) {
            linesList.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, linesList);

    }

    /**
     * A field is overwritten only when its key exists; before the first Apply or Reset the fields
     * keep the text they already had.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The database is opened on every start, before setAdapters, which queries it, and closed
        // after it.
        this.db = new ChessDBHelper(getActivity().getApplicationContext()).getReadableDatabase();

        getViews();
        setAdapters();
        db.close();

    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        this.preferences = activity.getSharedPreferences(DB_PREFERENCES, Context.MODE_PRIVATE);

        setValues();

    }

    /**
     * Showing a hidden fragment does not run onResume, so this is where the saved filter is
     * reloaded after hideThisFragment. The null check covers a show that comes before the first
     * resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            if (preferences != null) {
                setValues();
            }
        }

    }

}
