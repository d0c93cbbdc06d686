/*
 * Ties a graphical chess board to the engine, the stored settings and a SQLite archive of finished
 * games. The constructor builds generator, evaluater, searcher and player in that order, links
 * them to the board, then loads and applies the stored settings before opening the database. The
 * board reports moves and game ends through listeners, and Game answers with sounds, toasts and
 * `finishGame`, which saves the game when autosave is on. A separate set of methods browses saved
 * games by `currentId`, with optional filters and a timed autoplay that steps through moves on the
 * main thread.
 */
package com.veldavia.chigorin;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Game {

    public static final String APP_PREFERENCES = "settings";

    /**
     * Shared with the player through `initBoard`, which sets `player.graphBoard` and
     * `board.player1`, so each side can reach the other.
     */
    private ChessGraphBoard board;
    private OpeningsBookReader bookReader;
    private Generator generator;
    private Evaluater evaluater;
    private NegaScoutSearcher searcher;
    private Player player;
    /**
     * Starts false so the first `newGame` first finishes, and so saves, whatever was on the board.
     */
    private boolean gameOver = false;
    private SharedPreferences preferences;
    private GameSettings settings;
    private Context context;
    private SQLiteDatabase db;
    /**
     * Row id of the game shown from the archive. It is written to preferences by `saveSettings`,
     * so browsing resumes there after a restart.
     */
    private long currentId = 1;
    private TextView whitePlayerView;
    private TextView blackPlayerView;
    private String[] drawText;
    private ImageButton favoriteButton;
    private ImageButton playButton;
    private Timer autoplayTimer;
    private TimerTask autoplayTimerTask;
    private boolean autoplay = false;
    private int autoplaySpeed = 2000;
    private AssetManager assetManager;
    /**
     * Last value passed to `finishGame`. `saveInDB` reads it through `gamesResultToString`.
     */
    private GameResult result;

    public Game(ChessGraphBoard board, SharedPreferences preferences,
    			Context context, AssetManager assetManager) {
        this.assetManager = assetManager;
        bookReader = new OpeningsBookReader(assetManager);
        // The searcher and player receive the generator and evaluater when they are created, so
        // these calls must come in this order.
        this.createGenerator();
        this.createEvaluater();
        this.createSearcher();
        this.createPlayer();
        this.board = board;
        this.initBoard(BoardMode.History);
        this.board.setOnMoveListener(new OnMoveListener() {
            @Override
            public void onMove() {
                Game.this.onMoveHandler();
            }
        });
        this.board.setOnGameOverListener(new OnGameOverListener() {
            @Override
            public void onGameOver(int activeSide, GameResult reason) {
                Game.this.onGameOverHandler(activeSide, reason);
            }
        });
        Hash.stringKeysToLongKeys();
        this.preferences = preferences;
        // Defaults go in first because `loadSettings` reads only keys that exist and keeps the
        // current value for the rest.
        this.setDefaultSettings();
        this.loadSettings();

        // `applySettings` touches only the board and player, so it can run before `context` and
        // the database are set.
        this.applySettings();
        this.context = context;
        ChessDBHelper chessDbHelper = new ChessDBHelper(context);
        // Saving and browsing games need `db`, so no game may be finished or loaded before the
        // constructor returns.
        db = chessDbHelper.getWritableDatabase();
    }

    /**
     * Each sound is created and started on its own thread so the caller is not held up, and its
     * player is released when it has played. MediaPlayer.create returns null when the player
     * cannot be built, and then nothing plays.
     */
    private void playSound(final int id) {
        if (settings.sounds) {
            new Thread() {
                private int id;

                // Returns the thread itself so the id can be set and `start` called in one chained
                // expression.
                public Thread setId(int id) {
                    this.id = id;
                    return this;
                }

                public void run() {
                    MediaPlayer mp = MediaPlayer.create(context, id);
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }
                }
            }.setId(id).start();
        }
    }

    /**
     * Maps level 0–4 to search depth, ply and per-move time. For example, level 2 gives depth 2,
     * ply 6 and time 10. Any other level leaves the previous values in place.
     */
    private void setLevel() {
    	if (searcher != null && player != null) {
    	    switch (settings.level) {
    	        case 0:
    	            searcher.depth = 0;
    	            searcher.ply = 4;
    	            player.timeForMove = 1;
    	            break;
    	        case 1:
    	            searcher.depth = 1;
    	            searcher.ply = 4;
    	            player.timeForMove = 3;
    	            break;
    	        case 2:
    	            searcher.depth = 2;
    	            searcher.ply = 6;
    	            player.timeForMove = 10;
    	            break;
    	        case 3:
    	            searcher.depth = 4;
    	            searcher.ply = 8;
    	            player.timeForMove = 60;
    	            break;
    	        case 4:
    	            searcher.depth = 6;
    	            searcher.ply = 10;
    	            player.timeForMove = 180;
    	            break;
                default:
                    break;
    	    }
    	}
    }

    private void applySettings() {
    	board.lastMove = settings.lastMove;
    	board.legalMoves = settings.legalMoves;
    	this.setLevel();
        // A null reader turns the opening book off for the player.
        player.openingsBookReader = settings.useOpeningsBook ? bookReader : null;
        board.setFieldsSkin(settings.fieldsSkin);
        board.setFiguresSkin(settings.figuresSkin);
    }

    /**
     * Integer settings are read with `getLong` and narrowed to int, matching the `putLong` calls
     * in `saveSettings`. The exception is `autoplaySpeed`, which uses `getInt`/`putInt`. A getter
     * of another type on an existing key throws `ClassCastException`, so the types must stay
     * paired.
     */
    private void loadSettings() {
    	if (preferences.contains("sounds")) {
    		settings.sounds = preferences.getBoolean("sounds", settings.sounds);
    	}

    	if (preferences.contains("lastMove")) {
    		settings.lastMove = preferences.getBoolean("lastMove", settings.lastMove);
    	}

    	if (preferences.contains("legalMoves")) {
    		settings.legalMoves = preferences.getBoolean("legalMoves", settings.legalMoves);
    	}

    	if (preferences.contains("autosave")) {
    		settings.autosave = preferences.getBoolean("autosave", settings.autosave);
    	}

    	if (preferences.contains("fieldsSkin")) {
    		settings.fieldsSkin = (int) preferences.getLong("fieldsSkin", settings.fieldsSkin);
    	}

    	if (preferences.contains("figuresSkin")) {
    		settings.figuresSkin = (int) preferences.getLong("figuresSkin", settings.figuresSkin);
    	}

    	if (preferences.contains("level")) {
    		settings.level = (int) preferences.getLong("level", settings.level);
    	}

    	if (preferences.contains("book")) {
    		settings.useOpeningsBook = preferences.getBoolean("book", settings.useOpeningsBook);
    	}

        if (preferences.contains("currentId")) {
            currentId = preferences.getLong("currentId", 1);
        }

        if (preferences.contains("autoplaySpeed")) {
            settings.autoplaySpeed = preferences.getInt("autoplaySpeed", settings.autoplaySpeed);
        }
    }

    /**
     * Key names must match those in `loadSettings`. `apply` writes in the background, so a read
     * right after sees the in-memory value.
     */
    private void saveSettings() {
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("sounds", settings.sounds);
    	editor.putBoolean("lastMove", settings.lastMove);
    	editor.putBoolean("legalMoves", settings.legalMoves);
    	editor.putBoolean("autosave", settings.autosave);
    	editor.putLong("fieldsSkin", settings.fieldsSkin);
    	editor.putLong("figuresSkin", settings.figuresSkin);
    	editor.putLong("level", settings.level);
    	editor.putBoolean("book", settings.useOpeningsBook);
        editor.putLong("currentId", currentId);
        editor.putInt("autoplaySpeed", settings.autoplaySpeed);
    	editor.apply();
    }

    private void setDefaultSettings(){
    	settings = new GameSettings();
    	settings.sounds = true;
    	settings.lastMove = true;
    	settings.legalMoves = false;
    	settings.autosave = true;
    	settings.fieldsSkin = 0;
    	settings.figuresSkin = 0;
    	settings.level = 0;
    	settings.useOpeningsBook = true;
        // Measured in seconds: `playGame` multiplies it by 1000 for the timer period.
        settings.autoplaySpeed = 2;
    }

    private void createGenerator() {
        generator = new ChessGenerator();
    }

    private void createEvaluater() {
        evaluater = new ChessEvaluater();
    }

    private void createSearcher() {
        searcher = new NegaScoutSearcher();
        searcher.generator = generator;
        searcher.evaluater = evaluater;
        // The search starts with the widest score window. The depth set here is replaced by
        // `setLevel` once settings are applied.
        searcher.alpha = Types.MIN_SCORE;
        searcher.beta = Types.MAX_SCORE;
        searcher.depth = 6;
    }

    private void createPlayer() {
        // The computer side is created as black; `newGame` changes its colour for `CompVsHuman`.
        player = new Player(Types.BLACK_FIGURE);
        player.searcher = searcher;
        player.generator = generator;
    }

    private void initBoard(BoardMode mode) {
        board.reset();
        board.generator = generator;
        board.player1 = player;
        board.mode = mode;
        board.currentColor = Types.WHITE_FIGURE;
        player.graphBoard = board;
    }

    private void setPosition(int[][] position) {
        board.setPosition(position);
        player.setPosition(position);
    }

    public void newGame(BoardMode mode) {
        // An unfinished game is closed with `None`, so it is still archived when autosave is on,
        // with an empty result string.
        if (!gameOver) this.finishGame(GameResult.None);
        gameOver = false;
        // A fresh player is built, and `initBoard` and `applySettings` must follow so the new
        // player gets the board link, the level and the opening book.
        this.createPlayer();
        this.initBoard(mode);
        this.applySettings();
        player.setPosition(Types.INIT_CHESS_POSITION);
        this.playSound(R.raw.new_game);
        switch (mode) {
            case HumanVsComp:
                board.setRotate(false);
                player.color = Types.BLACK_FIGURE;
                break;
            case CompVsHuman:
                board.setRotate(true);
                player.color = Types.WHITE_FIGURE;
                // As white, the computer moves first, so its search starts at once.
                player.search();
                break;
            case HumanVsHuman:
                board.setRotate(false);
                // With no `player1` the board has no computer side, and both sides move by hand.
                board.player1 = null;
                break;
        }
    }

    private void saveInDB() {
        // Games without a single move are not stored.
        if (settings.autosave && board.getCountMoves() > 0) {
            String whitePlayer = context.getResources().getString(R.string.my_name),
                   blackPlayer = context.getResources().getString(R.string.comp_name);
            // The names default to the user as white. They are swapped when the computer holds
            // white.
            if (this.getUserColor() == Types.BLACK_FIGURE) {
                whitePlayer = context.getResources().getString(R.string.comp_name);
                blackPlayer = context.getResources().getString(R.string.my_name);
            }
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            ContentValues values = new ContentValues();
            values.put("games_white_player", whitePlayer);
            values.put("games_black_player", blackPlayer);
            values.put("games_date", sdf.format(date));
            values.put("games_result", gamesResultToString());
            values.put("games_fen", "");
            values.put("games_text", board.getMovesAsString());
            // `games_name` is the column SQLite fills with NULL if the values were empty.
            db.insert("games", "games_name", values);
        }
    }

    /**
     * Only `WhiteWin`, `BlackWin` and `Draw` map to a score. Every other value, including `None`
     * and the named draw kinds, gives an empty string.
     */
    private String gamesResultToString() {
        String value = "";
        switch (result) {
            case BlackWin:
                value = "0 - 1";
                break;
            case WhiteWin:
                value = "1 - 0";
                break;
            case Draw:
                value = "1/2 - 1/2";
                break;
        }
        return value;
    }

    private void onGameOverHandler(int activeSide, GameResult reason) {
        GameResult result;
        // A named reason selects a message from `drawText` by fixed index: 1 for repetition, 2 for
        // stalemate, 0 for any other.
        if (reason != GameResult.None) {
            result = reason;
            String message;
            switch (result) {
                case DrawRepetitionPosition:
                    message = drawText[1];
                    break;
                case DrawStalemate:
                    message = drawText[2];
                    break;
                default:
                    message = drawText[0];
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        else {
            // With no reason, `activeSide` is taken as the winner. Applause plays when that is the
            // user's side.
            if (activeSide == this.getUserColor()) this.playSound(R.raw.applause);
            else this.playSound(R.raw.game_over);
            if (activeSide == Types.WHITE_FIGURE) result = GameResult.WhiteWin;
            else result = GameResult.BlackWin;
        }
        this.finishGame(result);
    }

    private void onMoveHandler() {
        this.playSound(R.raw.move);
    }

    public int getUserColor() {
        // The user is always the opposite colour to the computer player. In `HumanVsHuman` the
        // player keeps its creation colour, black, so white is reported.
        return player.color == Types.WHITE_FIGURE ? Types.BLACK_FIGURE : Types.WHITE_FIGURE;
    }

    public int getCompColor() {
        return player.color;
    }

    /**
     * The search is stopped before saving so the archived move list cannot change during the
     * insert.
     */
    public void finishGame(GameResult result) {
        gameOver = true;
        this.result = result;
        player.stopSearch();
        board.currentColor = 0;
        this.saveInDB();
    }

    public void unmakeMove() {
        board.unmakeMove();
    }

    public void rotateBoard() {
        board.rotate();
    }

    public void setRotate(boolean value) {
        board.setRotate(value);
    }

    public void firstMove() {
        // Manual stepping is ignored during autoplay so it cannot interleave with the timer's
        // steps.
        if (!autoplay) {
            board.firstMove();
        }
    }

    public void lastMove() {
        if (!autoplay) {
            board.lastMove();
        }
    }

    public void nextMove() {
        if (!autoplay) {
            board.nextMove();
        }
    }

    public void prevMove() {
        if (!autoplay) {
            board.prevMove();
        }
    }

    public void stopGame() {
        autoplay = false;
        playButton.setImageResource(R.drawable.ic_play);
        // Autoplay keeps the screen awake while it runs, and stopping removes that flag.
        MainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (autoplayTimer != null) {
            // Cancelling a timer that was already cancelled does not throw, and any exception from
            // these calls is dropped.
            try {
                autoplayTimer.cancel();
                autoplayTimer.purge();
            }
            catch (Exception e) {}
        }
        MainActivity.currentActivity.showInterstitial();
    }

    public void playGame() {
        if (autoplay) {
            this.stopGame();
        }
        else {
            autoplay = true;
            playButton.setImageResource(R.drawable.ic_pause);
            MainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Timer tasks run on a background thread. Each tick is therefore posted to the main
            // looper, where the board view may be changed.
            final Handler autoplayHandler = new Handler(context.getMainLooper());
            autoplayTimer = new Timer();
            autoplayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    autoplayHandler.post(new Runnable() {
                        public void run() {
                            // Steps until the last move of the game, then stops itself. That also
                            // resets the play icon and screen flag.
                            if (board.getCurrentMove() < board.getCountGameMoves()) {
                                board.nextMove();
                            }
                            else {
                                Game.this.stopGame();
                            }
                        }
                    });
                }
            }, 1000, settings.autoplaySpeed * 1000);
        }
    }

    /**
     * Flips `games_favorite` between 0 and 1 for `currentId`. Returns true only when the game has
     * just become a favourite, and false when the row is missing.
     */
    public boolean favoriteGame() {
        boolean result = false;
        String query = "select * from games where _id = " + Long.toString(currentId);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int favorite = cursor.getInt(cursor.getColumnIndex("games_favorite"));
            ContentValues values = new ContentValues();
            values.put("games_favorite", favorite == 0 ? 1 : 0);
            db.update("games", values, " _id = ?", new String[] { Long.toString(currentId) });
            if (favorite == 0) result = true;
            else result = false;
        }
        cursor.close();
        return result;
    }

    /**
     * Values are copied one by one rather than keeping the caller's object. They are then saved
     * and applied at once.
     */
    public void setSettings(GameSettings value) {
    	settings.autosave = value.autosave;
    	settings.fieldsSkin = value.fieldsSkin;
    	settings.figuresSkin = value.figuresSkin;
    	settings.lastMove = value.lastMove;
    	settings.legalMoves = value.legalMoves;
    	settings.level = value.level;
    	settings.sounds = value.sounds;
    	settings.useOpeningsBook = value.useOpeningsBook;
        settings.autoplaySpeed = value.autoplaySpeed;
    	this.saveSettings();
    	this.applySettings();
    }

    /**
     * Returns a copy, so edits take effect only through `setSettings`.
     */
    public GameSettings getSettings() {
        GameSettings result = new GameSettings();
    	result.autosave = settings.autosave;
    	result.fieldsSkin = settings.fieldsSkin;
    	result.figuresSkin = settings.figuresSkin;
    	result.lastMove = settings.lastMove;
    	result.legalMoves = settings.legalMoves;
    	result.level = settings.level;
    	result.sounds = settings.sounds;
    	result.useOpeningsBook = settings.useOpeningsBook;
        result.autoplaySpeed = settings.autoplaySpeed;
    	return result;
    }

    /**
     * Builds an AND-joined list of LIKE conditions from the stored filter keys, skipping empty
     * values. For example, white "an" and eco "B2" give `games_white_player like '%an%' and
     * games_eco like '%B2%'`.
     */
    private String getWhereByFilter() {
        String where = "";
        String whitePlayer, blackPlayer, eco;
        // Single quotes are doubled so filter values stay inside the SQL string literals
        if (preferences.contains("white_player")) {
            whitePlayer = preferences.getString("white_player", "");
            if (!whitePlayer.equals("")) where += "games_white_player like '%" + whitePlayer.replace("'", "''") + "%'";
        }
        if (preferences.contains("black_player")) {
            blackPlayer = preferences.getString("black_player", "");
            if (!blackPlayer.equals("")) {
                if (!where.equals("")) where += " and ";
                where += "games_black_player like '%" + blackPlayer.replace("'", "''") + "%'";
            }
        }
        if (preferences.contains("eco")) {
            eco = preferences.getString("eco", "");
            if (!eco.equals("")) {
                if (!where.equals("")) where += " and ";
                where += "games_eco like '%" + eco.replace("'", "''") + "%'";
            }
        }
        return where;
    }

    public void loadPrevGame() {
        String where = this.getWhereByFilter();
        // Descending order puts the nearest lower id that matches the filter first. If no row
        // matches, the current game stays loaded.
        String query = "select * from games where _id < " + Long.toString(currentId) +
                       (where.equals("") ? "" : " and " + where) + " order by _id desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            this.loadGameFromDB(id);
        }
        cursor.close();
    }

    public void loadNextGame() {
        String where = this.getWhereByFilter();
        // Ascending order makes the first row the nearest higher id that matches the filter.
        String query = "select * from games where _id > " + Long.toString(currentId) +
                       (where.equals("") ? "" : " and " + where) + " order by _id asc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            this.loadGameFromDB(id);
        }
        cursor.close();
    }

    public void loadCurrentGame() {
        this.loadGameFromDB(currentId);
        if (preferences.contains("currentMove")) {
            int currentMove = preferences.getInt("currentMove", 0);
            // A stored move outside 1 to the game's move count leaves the board at the start of
            // the loaded moves.
            if (currentMove > 0 && currentMove <= board.getCountGameMoves()) {
                while (currentMove > board.getCurrentMove()) {
                    board.nextMoveWithoutHandler();
                }
            }
        }
    }

    public void loadGameFromDB(long id) {
        // The reset comes first, so an id with no row leaves an empty board while `currentId`
        // still moves to that id.
        board.reset();
        String query = "select * from games where _id = " + Long.toString(id);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String fen = cursor.getString(cursor.getColumnIndex("games_fen"));
            // The side to move from the FEN is passed on so the move text is read from that side.
            int color = board.setPositionFromFEN(fen);
            String moves = cursor.getString(cursor.getColumnIndex("games_text"));
            board.setMovesFromString(moves, color);
            board.setRotate(false);
            String header =
                    cursor.getString(cursor.getColumnIndex("games_white_player")) + " - " +
                    cursor.getString(cursor.getColumnIndex("games_black_player")) + ", " +
                    cursor.getString(cursor.getColumnIndex("games_date")) + ", " +
                    cursor.getString(cursor.getColumnIndex("games_result"));
            // The whole header goes into the white player view, and `setWhitePlayerView` and
            // `setFavoriteButton` must be called before any game is loaded.
            whitePlayerView.setText(header);
            int favorite = cursor.getInt(cursor.getColumnIndex("games_favorite"));
            if (favorite == 0) {
                favoriteButton.setImageResource(R.drawable.ic_favorite);
            }
            else {
                favoriteButton.setImageResource(R.drawable.ic_favorite_yellow);
            }
        }
        cursor.close();
        currentId = id;
        // Persists the new `currentId` so the same game reopens next time.
        this.saveSettings();
    }

    public void setGameTextView(TextView v) {
    	board.setGameTextView(v);
    }

    public void setWhitePlayerView(TextView v){
    	whitePlayerView = v;
    }

    public void setBlackPlayerView(TextView v){
    	blackPlayerView = v;
    }

    public void setFavoriteButton(ImageButton b) {
        favoriteButton = b;
    }

    public void setPlayButton(ImageButton b) {
        playButton = b;
    }

    public void setAbbr(String[] abbr) {
        board.setAbbr(abbr);
    }

    /**
     * The array order must match the indices used in `onGameOverHandler`: 0 general draw, 1
     * repetition, 2 stalemate.
     */
    public void setDrawText(String[] s) {
        drawText = s;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

}
