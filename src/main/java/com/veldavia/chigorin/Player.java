/*
 * Plays one engine side on its own Board, set through setPosition. search first tries the opening
 * book, then a forced or random move; otherwise it starts a one-shot Timer and a background
 * SearchThread. When the timer fires, the searcher's overtime flag is set so the search returns
 * early. The result is posted back through a Handler made on the thread that called search. It
 * reaches playerOnSearchMove, which stops the timer and hands the move to graphBoard.
 */
package com.veldavia.chigorin;

import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player {
    public int color;
    public Searcher searcher;
    public Generator generator;
    public ChessClock clock;
    public ChessGraphBoard graphBoard;
    public int timeForMove;
    public boolean randomMove;

    /**
     * Once the book yields no usable move, search clears this and nothing here sets it back, so
     * later moves skip the book.
     */
    boolean useBook = true;

    public OpeningsBookReader openingsBookReader;

    private Board fBoard;
    private Timer timer;
    private boolean stopFlag;
    private Handler searchHandler;

    private SearcherTimerTask timerTask;

    public Player(int _color) {
        color = _color;
        fBoard = new Board();
        // Seconds per move, used unless a clock with game time is set.
        timeForMove = 10;
        stopFlag = false;

        randomMove = false;
    }

    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
    }

    public void setPosition(int[][] position, int color) {
        fBoard.setPosition(position, color);
    }

    private void createTimer() {
        timer = new Timer();

        timerTask = new SearcherTimerTask();

        searchHandler = new Handler();
    }

    private void startTimer() {
        int tm = timeForMove * 1000;

        if (clock != null) {
            if (clock.gameTime > 0) {
                // With a timed clock the budget is a twentieth of the remaining time, scaled by
                // 1000 as timeForMove is: 300 remaining gives 15000 ms, and a result of 0 becomes
                // 100 ms.
                tm = clock.getRemainedTime() * 1000 / 20;
                if (tm == 0) {
                    tm = 100;
                }
            }
        }

        // A new Timer and task are made for every search, since a cancelled Timer cannot schedule
        // again and a TimerTask can be scheduled only once.
        createTimer();
        startTimer(tm);
    }

    private void startTimer(int tm) {
        timer.schedule(timerTask, tm);
    }

    /**
     * Runs on the main thread and on the Timer thread, so only one of them may clear the timer.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer thread: it only sets the searcher's flag, and the search thread still
     * delivers its result.
     */
    private void overtime() {
        forceMove();
        stopTimer();
    }

    /**
     * A stopFlag set by stopSearch discards exactly one result and is then cleared. The timer stops
     * with any result, so it cannot cut a later search short. The move is applied only when this
     * player is graphBoard.player1.
     */
    private void playerOnSearchMove(Move move) {
        // The timer is stopped as soon as any result arrives, book and forced moves included.
        if (timer != null) {
            stopTimer();
        }

        if (!stopFlag) {
            if (graphBoard != null) {
                if (graphBoard.player1 == this) {
                    generator.setBoard(fBoard);
                    // move.check is recomputed on this player's board before the move is handed
                    // over.
                    move.check = generator.checkDetect(move, color);
                    graphBoard.makeMove(move);
                }
            }
       }

       stopFlag = false;
   }

    private void searchAsync() {
        SearchThread searchThread = new SearchThread();
        searchThread.start();
    }

    public int[][] getPosition() {
        return fBoard.getPosition();
    }

    public Move findMoveInBook() {
        Move move = Types.getEmptyMove();

        // The key is 8 bytes, the length OpeningsBookReader compares per record.
        byte[] position = Hash.getPositionKeyAsByteArray(fBoard, color);

        List<OpeningsBookMove> bookMoves = openingsBookReader.findMoves(position);

        if (bookMoves.size() > 0) {
            // One matching entry is picked uniformly at random; weight is not used.
            int numMove = (int)(Math.random() * bookMoves.size());
            Move bookMove = bookMoves.get(numMove).bookMoveToMove();

            generator.setBoard(fBoard);

            List<Move> moves;
            moves = generator.generate(color, false);

            // The book move carries only squares, so it is matched against generated moves to get
            // a fully described move; with no match the empty move is returned and search falls
            // through to the engine.
            for (int i=0; i < moves.size(); i++) {
                Move m = moves.get(i);
                if (m.srcX == bookMove.srcX
                    && m.srcY == bookMove.srcY
                    && m.dstX == bookMove.dstX
                    && m.dstY == bookMove.dstY
                ) {
                    move = m;
                    break;
                }
            }
        }

        return move;
    }

    public void search() {
        List<Move> moves;

        Move move = Types.getEmptyMove();

        if (openingsBookReader != null) {
            if (useBook) {
                move = findMoveInBook();
            }
        }

        if (! Types.moveIsEmpty(move)) {
            playerOnSearchMove(move);
        } else {
            useBook = false;

            generator.setBoard(fBoard);
            moves = generator.generate(color, false);

            // No move reports the empty move; a single move is played at once, with no timer or
            // thread.
            if (moves.size() == 0) {
                playerOnSearchMove(Types.getEmptyMove());
            } else if (moves.size() == 1) {
                playerOnSearchMove(moves.get(0));
            } else {
                if (! randomMove) {
                    // Cleared before starting, so a stopSearch made before this search does not
                    // discard its result.
                    stopFlag = false;

                    startTimer();

                    searchAsync();
                } else {
                    // randomMove affects only one move and is reset here.
                    randomMove = false;

                    int numMove = (int)(Math.random() * moves.size());
                    move = moves.get(numMove);

                    playerOnSearchMove(move);
                }
            }
        }
    }

    /**
     * Unlike forceMove, the result is discarded when it arrives.
     */
    public void stopSearch() {
        stopFlag = true;
        searcher.overtime = true;
    }

    public void forceMove() {
        searcher.overtime = true;
    }

    class SearchThread extends Thread {
        Move move;

        @Override
        public void run() {
            // The search works on fBoard itself, on this worker thread.
            searcher.board = fBoard;
            move = searcher.search(color);
            // Posting to searchHandler runs playerOnSearchMove on the thread whose Looper the
            // Handler was bound to when search started.
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerOnSearchMove(SearchThread.this.move);
                }
            });
        }
    }

    class SearcherTimerTask extends TimerTask {
        @Override
        public void run() {
            overtime();
        }
    }
}
