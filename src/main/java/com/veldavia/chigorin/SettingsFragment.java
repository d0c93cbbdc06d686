/*
 * Shows the app options and passes every change to the game as soon as it is made. onStart binds
 * the widgets through the activity, attaches a listener to each one and loads the current
 * GameSettings from MainActivity's game. Each listener calls setSettings, which builds a new
 * GameSettings from all widgets and hands it to game.setSettings.
 */
package com.veldavia.chigorin;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

/*

Окно опций приложения.

 */

public class SettingsFragment extends Fragment {

    private CheckBox soundsSetting;
    private CheckBox lastMoveSetting;
    private Spinner fieldsSkinSetting;
    private Spinner figuresSkinSetting;
    /**
     * Holds the autoplay speed as text, which setSettings turns into a number with a top of 20 and
     * with 0 replaced by 2.
     */
    private EditText autoplaySpeed;

    private void setSpeed(int speed) {

        // Ограничение скорости автопроигрывания: не больше 20, ноль заменяется на 2
        if (speed > 20) {
            autoplaySpeed.setText(Integer.toString(20));
        } else if (speed == 0) {
            autoplaySpeed.setText(Integer.toString(2));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);

    }

    @Override
    public void onStart() { // Заполняем значения на странице опций

        super.onStart();

        soundsSetting = this.getActivity().findViewById(R.id.sounds_setting);
        soundsSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        lastMoveSetting = this.getActivity().findViewById(R.id.last_move_setting);
        lastMoveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        fieldsSkinSetting = this.getActivity().findViewById(R.id.fields_skin_setting);
        fieldsSkinSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        figuresSkinSetting = this.getActivity().findViewById(R.id.figures_skin_setting);
        figuresSkinSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setSettings();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        GameSettings settings = ((MainActivity) this.getActivity()).game.getSettings();
        autoplaySpeed = this.getActivity().findViewById(R.id.autoplay_speed);
        // The text is set before the watcher is added, so filling the field does not call
        // setSettings.
        autoplaySpeed.setText(Integer.toString(settings.autoplaySpeed));
        autoplaySpeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                setSettings();
            }
        });

        // These calls run after the listeners are attached. setChecked calls its listener only
        // when the state changes, so a loaded value that differs from the layout default triggers
        // setSettings. That call reads the widgets as they stand at that moment, and the following
        // lines bring the remaining widgets in line.
        soundsSetting.setChecked(settings.sounds);
        lastMoveSetting.setChecked(settings.lastMove);
        fieldsSkinSetting.setSelection(settings.fieldsSkin);
        figuresSkinSetting.setSelection(settings.figuresSkin);

    }

    /**
     * Every listener calls this, so each change replaces the game's whole settings object, not
     * just the one option that changed.
     */
    public void setSettings() {

        GameSettings settings = new GameSettings();

        settings.sounds = soundsSetting.isChecked();
        settings.lastMove = lastMoveSetting.isChecked();
        // Options that are not on this screen are always written as fixed values: legal moves,
        // autosave and the opening book off, and level 0. These replace whatever the game held.
        settings.legalMoves = false;
        settings.autosave = false;
        settings.fieldsSkin = fieldsSkinSetting.getSelectedItemPosition();
        settings.figuresSkin = figuresSkinSetting.getSelectedItemPosition();
        settings.level = 0;
        settings.useOpeningsBook = false;

        String v = autoplaySpeed.getText().toString();
        int s = 0;
        // An empty field counts as 0, which becomes 2 below, and so does a lone sign. Digits too
        // many for an int count as over 20.
        try {
            if (!v.isEmpty()) s = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            s = v.matches("\\d+") ? Integer.MAX_VALUE : 0;
        }
        // Worked cases: "25" becomes 20, "0" becomes 2, "7" stays 7, and "-3" passes through as
        // -3, since only values above 20 and exactly 0 are changed.
        if (s > 20) {
            s = 20;
        } else if (s == 0){
            s = 2;
        }
        settings.autoplaySpeed = s;

        ((MainActivity) this.getActivity()).game.setSettings(settings);

    }

}
