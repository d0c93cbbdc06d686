/*
 * Lays out the chessboard screen for the current display and builds the shared Game object. On
 * every start it finds the board view, sizes it from the display metrics, and places the history
 * buttons and the scroll area to the right of the board in landscape or below it in portrait. On
 * the first start only, it creates the Game for the hosting MainActivity, wires in its views and
 * string arrays, and loads the current game. On stop and on destroy it saves the board's current
 * move to the settings preferences.
 */
package com.veldavia.chigorin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MainFragment extends Fragment {
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    private int orientation;
    private int boardSize;
    /**
     * Margin in dp; in landscape, twice this plus 40 dp is taken off the height before it becomes
     * the board size.
     */
    private int offset = 16;
    private ChessGraphBoard board;
    private boolean isStart = false;
    /**
     * Guards Game creation so that it happens once per fragment instance, although onStart runs on
     * every start.
     */
    private boolean isCreate = false;

    /**
     * Example, landscape 1920x1080 px at density 2: 16*2+40 = 72 dp = 144 px, so the board is
     * 1080-144 = 936 px; a portrait 1080x1920 display gives 1080 px, the width.
     */
    private void setSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Equal width and height count as landscape.
        if (width < height) {
            boardSize = width;
            orientation = PORTRAIT;
        } else {
            height -= (int) pxFromDp(offset * 2 + 40);
            boardSize = height;
            orientation = LANDSCAPE;
        }
        board.setSize(boardSize);
    }

    private float dpFromPx(final float px) {
        return px / getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    private float pxFromDp(final float dp) {
        return dp * getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    private void initInterface() {
        // Order matters: the board must be found before setSize, and setSize sets orientation,
        // which the two layout steps read.
        initBoard();
        setSize();
        initHistoryButtons();
        initScrollView();
    }

    private void initBoard() {
        board = getActivity().findViewById(R.id.board);
    }

    private void initScrollView() {
        ScrollView sv = getActivity().findViewById(R.id.scroll_container);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == LANDSCAPE) {
            lparams.addRule(RelativeLayout.RIGHT_OF, R.id.history_buttons);
            // This margin is in pixels, not converted from dp.
            lparams.leftMargin = 16;
        } else {
            lparams.addRule(RelativeLayout.BELOW, R.id.history_buttons);
        }
        sv.setLayoutParams(lparams);
    }

    private void initHistoryButtons() {
        RelativeLayout boardButtons = getActivity().findViewById(R.id.history_buttons);
        LinearLayout boardButtonsLayout = getActivity().findViewById(R.id.history_buttons_layout);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (orientation == LANDSCAPE) {
            lparams.addRule(RelativeLayout.RIGHT_OF, R.id.board);
            lparams.leftMargin = 16;
            boardButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            lparams.addRule(RelativeLayout.BELOW, R.id.board);
            boardButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        boardButtons.setLayoutParams(lparams);
    }

    private void saveCurrentMove() {
        // Skipped when onStart never ran and no board was found.
        if (board != null) {
            Activity activity = getActivity();
            SharedPreferences sharedPref = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("currentMove", board.getCurrentMove());
            editor.apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStart = true;
        initInterface();
        // game is assigned to the activity before its setters run; MainActivity's menu and button
        // handlers call it.
        if (!isCreate) {
            ((MainActivity)getActivity()).game = new Game(board,
                    getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE),
                    getActivity().getApplicationContext(), getActivity().getAssets());
            ((MainActivity)getActivity()).game.setGameTextView(getActivity().findViewById(R.id.game_text));
            ((MainActivity)getActivity()).game.setWhitePlayerView(getActivity().findViewById(R.id.whitePlayerText));
            ((MainActivity)getActivity()).game.setFavoriteButton(getActivity().findViewById(R.id.buttonFavorite));
            ((MainActivity)getActivity()).game.setPlayButton(getActivity().findViewById(R.id.buttonPlay));
            ((MainActivity)getActivity()).game.setAbbr(getResources().getStringArray(R.array.abbr));
            ((MainActivity)getActivity()).game.setDrawText(getResources().getStringArray(R.array.draw_text));
            ((MainActivity)getActivity()).game.loadCurrentGame();

            isCreate = true;
        }
    }

    @Override
    public void onStop() {
        saveCurrentMove();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        saveCurrentMove();
        super.onDestroy();
    }
}
