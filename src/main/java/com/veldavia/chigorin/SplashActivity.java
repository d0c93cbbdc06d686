package com.veldavia.chigorin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.List;

/*

Заставка. Если база партий ещё не заполнена, загружает в неё встроенный PGN-файл,
затем запускает главную активность.

 */

public class SplashActivity extends AppCompatActivity {

    // Holds the delayed import or start, which onDestroy cancels.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // isLoaded decides between importing the built-in PGN and only showing the splash screen.
        PGNLoader pgnLoader = new PGNLoader(getApplicationContext(), getAssets());

        if ( !pgnLoader.isLoaded() ) {

            TextView statusLabel = findViewById(R.id.statusLabel);
            statusLabel.setText(getResources().getString(R.string.load_db_status));

            // The import runs on the main thread after 2 s, so the status text set above is drawn
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Первый запуск: выгружаем данные из PGN в базу.
                    final TextView gameLabel = findViewById(R.id.gameLabel);
                    SQLiteDatabase db = new ChessDBHelper(getApplicationContext()).getWritableDatabase();
                    List<PGNGame> games = PGNReader.read(getAssets(), "Chigorin.pgn");

                    for (PGNGame pgnGame : games) {

                        ContentValues values = new ContentValues();
                        values.put("games_white_player", pgnGame.white);
                        values.put("games_black_player", pgnGame.black);
                        values.put("games_date", pgnGame.date);
                        values.put("games_result", pgnGame.result);
                        // The event is stored both as the game name and as the event.
                        values.put("games_name", pgnGame.event);
                        values.put("games_event", pgnGame.event);
                        values.put("games_eco", pgnGame.eco);
                        values.put("games_fen", pgnGame.fen);
                        values.put("games_site", pgnGame.site);
                        values.put("games_round", pgnGame.round);
                        values.put("games_text", pgnGame.text);

                        gameLabel.setText(pgnGame.white + " - " + pgnGame.black);

                        // games_name is used as the null-column hint only when values is empty. A
                        // failed insert returns -1 and the loop goes on.
                        db.insert("games", "games_name", values);

                    }
                    db.close();

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();

                }
            }, 2000);
        } else {
            // The database is already filled, so the splash is simply shown for 3 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent); // Запускаем Главную активность

                    finish();
                }
            }, 3000);
        }

    }

    /**
     * A splash that is destroyed before its delay, for example when the device is turned, leaves
     * the import and the start to the splash that replaces it.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
