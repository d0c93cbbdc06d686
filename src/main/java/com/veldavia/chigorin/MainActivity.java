/*
 * Hosts the chess game viewer: a main board fragment stays in the content frame, and the settings,
 * database and search screens are added over it and later hidden. A main-thread Handler acts on
 * bundle-keyed messages: load_db starts a PGN database import behind a progress dialog,
 * load_db_end closes the dialog and loads game 1, and showInterstitial tries to show an Appodeal
 * ad. Interstitials are gated by a one-shot Timer that sets availableInterstitial after a delay.
 * onResume and the end of a load restart that timer, onPause cancels it, and closing an ad rearms
 * it with the longer delay. Menu items and button handlers forward to the Game object that
 * MainFragment creates.
 */
package com.veldavia.chigorin;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    private static final String MAIN_FRAGMENT = "main";
    private static final String SETTINGS_FRAGMENT = "settings";
    private static final String DB_FRAGMENT = "db";
    private static final String SEARCH_FRAGMENT = "search";
    private String currentFragment;
    /**
     * True after a back press has hidden the overlay screens; the next back press then finishes
     * the activity, and any addFragment call sets it false again.
     */
    private boolean isPopBackStack = false;
    private static final int IDM_NEW_GAME = 101;
    private static final int IDM_SETUP_POSITION = 102;
    private static final int IDM_DB = 103;
    private static final int IDM_SETTINGS = 104;
    private static final int IDM_PREV_GAME = 105;
    private static final int IDM_NEXT_GAME = 106;
    private static final int IDM_SEARCH_GAME = 107;
    private int currentId = 1;
    public Game game;
    private static final String FULL_WAKE_LOCK = "full_wake_lock";
    public static PowerManager.WakeLock wakeLock;
    public static Window window;
    private Handler handler;
    /**
     * Set once an interstitial is clicked and not cleared in this class, so after a click
     * showInterstitial shows no further ads for this activity instance.
     */
    private boolean isInterstitialClick = false;
    /**
     * Set true by the ad timer and cleared when an ad is shown, so each timer expiry allows at
     * most one interstitial.
     */
    public boolean availableInterstitial = false;
    private NewGameDialogFragment newGameDialogFragment;
    private ProgressDialog progressDialog;
    /**
     * Used as the context for the progress dialog built inside the handler.
     */
    public static MainActivity currentActivity;
    private Timer appodealTimer;
    /**
     * Delays are in milliseconds: 120000 ms is two minutes, used after a resume or a database
     * load, and 240000 ms is four minutes, used after an ad is closed.
     */
    private static final int INTERSTITIAL_DELAY_1 = 120000;
    private static final int INTERSTITIAL_DELAY_2 = 240000;

    /**
     * Hides the database and settings overlays, then shows a freshly built new-game dialog on each
     * call.
     */
    private void showNewGameDialog() {
        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);

        newGameDialogFragment = new NewGameDialogFragment();
        newGameDialogFragment.show(getFragmentManager(), "newGameDialog");
    }

    /**
     * The tag lookup stops a main fragment that the FragmentManager restored after recreation from
     * being added a second time; this transaction is not put on the back stack.
     */
    private void addMainFragment() {
        currentFragment = MAIN_FRAGMENT;
        if (fragmentManager.findFragmentByTag(MAIN_FRAGMENT) == null) {
            Fragment fragment = new MainFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.contentFrame, fragment, MAIN_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    /**
     * Adds the fragment under its tag the first time, or shows the existing instance again and
     * ignores the fragment argument; both branches record a back stack entry, so onBackPressed
     * sees a nonzero count.
     */
    private void addFragment(Fragment fragment, String tag) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            currentFragment = tag;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.contentFrame, fragment, tag);
            fragmentTransaction.addToBackStack("stack");
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragmentManager.findFragmentByTag(tag));
            fragmentTransaction.addToBackStack("stack");
            fragmentTransaction.commit();
        }
        // Opening a screen re-arms the two-press back behaviour in onBackPressed.
        isPopBackStack = false;
    }

    private void removeFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Hiding keeps the fragment and its state, so addFragment can later show the same instance; a
     * tag with no fragment is ignored.
     */
    private void hideFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Runs on a background timer thread; the asset file is imported only when the loader reports
     * no earlier import.
     */
    private void loadDB() {
        PGNLoader pgnLoader = new PGNLoader(getApplicationContext(), getAssets());
        if (!pgnLoader.isLoaded())
            pgnLoader.load("Chigorin.pgn");
    }

    private void createHandler() {
        // The handler is created on the main thread in onCreate, so it handles messages on the
        // main looper; background threads post here to touch the dialog and the UI.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = message.getData();
                // Senders in this class put one of three keys in the message Bundle;
                // showInterstitial acts only when its value is 1.
                if (bundle.containsKey("showInterstitial") && bundle.getInt("showInterstitial") == 1) {
                    MainActivity.this.showInterstitial();
                } else if (bundle.containsKey("load_db") && progressDialog == null) {
                    // The dialog is shown before loading begins and closed by the load_db_end
                    // message the loader posts when it finishes. While it shows, a load is under
                    // way and a second one does not start.
                    progressDialog = new ProgressDialog(MainActivity.currentActivity);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The ad timer is stopped so that no interstitial is requested while
                            // the import runs; load_db_end restarts it.
                            clearAppodealTimer();

                            loadDB();

                            // Completion is posted back rather than dismissing the dialog here,
                            // because this code runs off the main thread.
                            Message message1 = handler.obtainMessage();
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("load_db_end", true);
                            message1.setData(bundle1);
                            handler.sendMessage(message1);
                        }
                    });
                    // Database loading starts after a short delay on a timer thread, which then ends
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            thread.run();
                            timer.cancel();
                        }
                    }, 2000);
                } else if (bundle.containsKey("load_db_end")) {
                    // A null dialog means no load started by this activity is pending, so a stray
                    // end message does nothing.
                    if (progressDialog != null) {
                        try {
                            // A failure while dismissing is swallowed, and the timer restart and
                            // the game load below still run.
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {

                        }
                        runAppodealTimer(INTERSTITIAL_DELAY_1);
                        // After a fresh import, the viewer opens the game with id 1.
                        game.loadGameFromDB(1);
                    }
                }
            }
        };
    }

    private void createAppodeal() {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(this, appKey, 5);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
            }

            @Override
            public void onInterstitialFailedToLoad() {
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {isInterstitialClick = true;}

            // Closing an ad starts the four-minute countdown; availableInterstitial was already
            // cleared when the ad was shown.
            @Override
            public void onInterstitialClosed() {runAppodealTimer(INTERSTITIAL_DELAY_2);}

            void showToast(String text) {
            }
        });
    }

    /**
     * Only posts a load_db request; the handler then shows the dialog and runs the import, and it
     * ignores the request while a dialog is already open.
     */
    private void checkDB() {
        PGNLoader pgnLoader = new PGNLoader(getApplicationContext(), getAssets());
        if (!pgnLoader.isLoaded()) {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("load_db", true);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");

        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, FULL_WAKE_LOCK);
        window = getWindow();

        currentActivity = this;

        // The handler must exist before onResume, because checkDB posts to it.
        createHandler();
        createAppodeal();

        // Must be set before addMainFragment, and before onResume hides the overlays.
        fragmentManager = getFragmentManager();
        addMainFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(DB_FRAGMENT);

        // The check runs on every resume, so the import starts on the first resume where the
        // loader reports nothing loaded.
        checkDB();

        Appodeal.onResume(this, 1);

        // Clearing first leaves a single live timer, and the interstitial countdown restarts at
        // two minutes on each resume.
        clearAppodealTimer();
        runAppodealTimer(INTERSTITIAL_DELAY_1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, IDM_NEW_GAME, 0, getResources().getString(R.string.new_game));
        menu.add(0, IDM_PREV_GAME, 0, getResources().getString(R.string.prev_game_menu_button))
                .setIcon(R.drawable.ic_prev_game_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, IDM_NEXT_GAME, 0, getResources().getString(R.string.next_game_menu_button))
                .setIcon(R.drawable.ic_next_game_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, IDM_SEARCH_GAME, 0, getResources().getString(R.string.search_menu_button))
                .setIcon(R.drawable.ic_glass_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, IDM_DB, 0, getResources().getString(R.string.db_menu_button))
                .setIcon(R.drawable.ic_db_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, IDM_SETTINGS, 0, getResources().getString(R.string.settings_menu_button))
                .setIcon(R.drawable.ic_settings_w)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case IDM_NEW_GAME:
                showNewGameDialog();
                break;
            case IDM_DB:
                showDBFragment();
                break;
            case IDM_SETTINGS:
                showSettingsFragment();
                break;
            case IDM_PREV_GAME:
                game.loadPrevGame();
                break;
            case IDM_NEXT_GAME:
                game.loadNextGame();
                break;
            case IDM_SEARCH_GAME:
                showSearchFragment();
                break;
            default:
                break;
        }

        // Every item, including an unknown id, is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back presses hide the overlays instead of popping the back stack, so the count stays
        // positive and the flag tells the two presses apart. Example: with settings open, the
        // first press hides it and the second press finishes; opening a screen in between resets
        // the flag through addFragment.
        if (fragmentManager.getBackStackEntryCount() > 0 && !isPopBackStack) {
            isPopBackStack = true;
            hideFragment(SEARCH_FRAGMENT);
            hideFragment(DB_FRAGMENT);
            hideFragment(SETTINGS_FRAGMENT);
        } else {
            isPopBackStack = false;
            finish();
        }
    }

    @Override
    public void onPause() {
        // Cancelling here stops a pending interstitial from firing while the activity is not in
        // front; onResume starts a new timer.
        if (appodealTimer != null) {
            appodealTimer.cancel();
            appodealTimer.purge();
            appodealTimer = null;
        }

        super.onPause();
    }

    /**
     * Three conditions must all hold: the ad network reports an interstitial loaded, a timer has
     * expired since the last show, and no interstitial has been clicked.
     */
    public void showInterstitial() {
        if (Appodeal.isLoaded(1)) {
            if (availableInterstitial && !isInterstitialClick) {
                availableInterstitial = false;
                Appodeal.show(this, 1);
            }
        }
    }

    /**
     * Each call builds a new one-shot Timer and overwrites appodealTimer with it; onResume calls
     * clearAppodealTimer first so the previous timer is cancelled.
     */
    public void runAppodealTimer(int duration) {
        final Timer timer = new Timer();
        appodealTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                availableInterstitial = true;
                // During autoplay no show is requested now, but availableInterstitial stays true,
                // so a later showInterstitial call may still show the ad.
                if (!game.isAutoplay()) {
                    // The TimerTask runs on the timer's own thread, so the show request goes
                    // through the main-thread handler.
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("showInterstitial", 1);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
                // The timer disposes of itself after its single run, leaving appodealTimer null
                // unless a newer timer has taken its place.
                timer.cancel();
                timer.purge();
                if (appodealTimer == timer) appodealTimer = null;
            }
        }, duration);
    }

    public void clearAppodealTimer() {
        // Does nothing when no timer is pending; any exception from cancelling is swallowed.
        if (appodealTimer != null)
            try {
                appodealTimer.cancel();
                appodealTimer.purge();
                appodealTimer = null;
            } catch (Exception e) {

            }
    }

    /**
     * The button handlers forward to game, which MainFragment creates in its first onStart.
     */
    public void rotateButtonClick(View v) {
        game.rotateBoard();
    }

    public void firstMoveButtonClick(View v) {
        game.firstMove();
    }

    public void lastMoveButtonClick(View v) {
        game.lastMove();
    }

    public void nextMoveButtonClick(View v) {
        game.nextMove();
    }

    public void prevMoveButtonClick(View v) {
        game.prevMove();
    }

    public void playButtonClick(View v) {
        game.playGame();
    }

    public void favoriteButtonClick(View v) {
        // The icon follows the boolean that favoriteGame returns: the yellow icon when true, the
        // plain one when false.
        ImageButton button = findViewById(R.id.buttonFavorite);
        if (game.favoriteGame())
            button.setImageResource(R.drawable.ic_favorite_yellow);
        else
            button.setImageResource(R.drawable.ic_favorite);
    }

    /**
     * Takes a database game id; all overlays are hidden and the history buttons are made visible
     * before the game loads.
     */
    public void loadGameFromDB(long id) {
        hideFragment(SEARCH_FRAGMENT);
        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);

        RelativeLayout layout = findViewById(R.id.history_buttons);
        layout.setVisibility(View.VISIBLE);

        game.loadGameFromDB(id);
    }

    public void showSettingsFragment() {
        hideFragment(SEARCH_FRAGMENT);
        hideFragment(DB_FRAGMENT);
        // A new SettingsFragment is built on each call but is added only when none is tagged yet;
        // otherwise the existing one is shown.
        Fragment fragment = new SettingsFragment();
        addFragment(fragment, SETTINGS_FRAGMENT);
    }

    public void showDBFragment() {
        hideFragment(SEARCH_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        Fragment fragment = new DBFragment();
        addFragment(fragment, DB_FRAGMENT);
    }

    public void showMainFragment() {
        hideFragment(SEARCH_FRAGMENT);
        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        // The main fragment is normally already present from onCreate, so this shows it again and
        // adds a back stack entry.
        Fragment fragment = new MainFragment();
        addFragment(fragment, MAIN_FRAGMENT);
    }

    public void showSearchFragment() {
        // The database list is shown first, and then the search dialog over it, under the search
        // tag that hideFragment(SEARCH_FRAGMENT) uses to hide it.
        showDBFragment();
        SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
        searchDialogFragment.show(getFragmentManager(), SEARCH_FRAGMENT);
    }
}
