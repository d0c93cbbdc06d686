/*
 * Searches the position on board with NegaScout, a principal-variation form of alpha-beta, and
 * returns the best root move carrying the root score. search resets per-search state and points
 * evaluater and generator at the shared board. negaScout then recurses, and once depth drops below
 * zero it enters a quiescence phase, while plies counts down to a hard horizon. At each node the
 * first legal move gets the full window and later ones a null window, with a re-search on
 * fail-high. A table indexed by low hash bits keeps one score, depth and move per slot, and
 * fBestMove is replaced only at the root depth.
 */
package com.veldavia.chigorin;

import java.util.ArrayList;

public class NegaScoutSearcher extends Searcher {
    public float alpha, beta;
    public long posCount;

    /**
     * Slots are picked by masking the hash with MAX_HASH_ITEM - 1, so this must stay a power of
     * two; 1 << 18 gives 262144 slots, indexes 0 to 262143.
     */
    private int MAX_HASH_ITEM = 1 << 18;

    private HashItem[] hashTable;

    private int FUTILITY_MARGIN;   // предельное отклонение оценки для отсечения хода
    private int RAZORING_MARGIN; // предельное отклонение для редуцирования глубины

    public NegaScoutSearcher() {
        hashTable = new HashItem[MAX_HASH_ITEM];
        // Both margins are added to the static evaluation and compared with alpha; with alpha 120,
        // a quiet non-checking move whose evaluation after it is 70 or less is not searched when
        // newdepth is 2 or less.
        FUTILITY_MARGIN = 50;
        RAZORING_MARGIN = 900;
    }

    public Move search(int _color) {
        if (evaluater == null || generator == null) {
            throw new Error();
        }

        // fSearchDepth keeps the root depth so every recursive call can recognise the root by
        // depth == fSearchDepth.
        fSearchDepth = depth;
        fBestMove = Types.getEmptyMove();

        // overtime can be set from another thread while the search runs; the move loops then stop
        // and the best value so far is returned.
        overtime = false;
        posCount = 0;

        evaluater.board = board;
        generator.setBoard(board);

        // The root result overwrites any score stored on fBestMove during the search; when the
        // root has no legal move, the empty move from above comes back with the mate or stalemate
        // score.
        fBestMove.score = negaScout(depth, ply, _color, alpha, beta);

        return fBestMove;
    }

    /**
     * Scores are from _color's side; MIN_SCORE marks a loss and MAX_SCORE a win.
     */
    private float negaScout(byte depth, byte plies, int _color,
                            float alpha, float beta)
    {
        float tmpScore = 0;
        float score = 0;

        // plies is a hard horizon separate from depth, so quiescence, where depth is already
        // negative, still ends when plies reaches zero.
        if (plies == 0) {
            score = evaluater.evaluate(_color);
        } else {
            ArrayList<Move> moves = generator.generate(_color, depth < 0);

            byte i;
            int n = moves.size();

            // An empty list scores a loss at once, but in quiescence an empty list only means no
            // capture or check, so the quiet-move fallback below decides.
            if (n == 0 && depth >= 0) {
                return Types.MIN_SCORE;
            }

            // color is the opponent; a true result from checkDetect with it is taken to mean the
            // own king is attacked, after the given move or, with null, right now.
            int color = Types.WHITE_FIGURE;
            if (_color == Types.WHITE_FIGURE) {
                color = Types.BLACK_FIGURE;
            }

            Move counterMove = null;

            // ищем первый допустимый ход
            for (i = 0; i < n; ) {
                // i is left just past the chosen move, so the main loop below starts with the next
                // one; illegal moves, and castling while in check, are skipped.
                counterMove = moves.get(i++);
                if ((generator.checkDetect(counterMove, color))
                    || ((counterMove.castling)
                        && (generator.checkDetect(null, color)))) {
                    counterMove = null;
                } else {
                    break;
                }
            }

            // в Q-переборе нет допустимых взятий и шахов - ищем тихий ход
            if (depth < 0 && counterMove == null) {
                moves = generator.generate(_color, false);
                n = moves.size();

                i = 0;
                while (i < n) {
                    counterMove = moves.get(i++);
                    if ((counterMove.check)
                        || (counterMove.capture)
                        || (generator.checkDetect(counterMove, color))
                        || ((counterMove.castling)
                            && (generator.checkDetect(null, color)))
                    ) {
                        counterMove = null;
                    } else {
                        break;
                    }
                }
            }

            // No legal move was found: in check it is mate and scores a loss, otherwise it is
            // stalemate and the static evaluation picks loss or win.
            if (counterMove == null) {
                if (generator.checkDetect(null, color)) {
                    score = Types.MIN_SCORE;
                } else if (evaluater.evaluate(_color) > 0) {
                    // пат при перевесе считаем проигрышем
                    score = Types.MIN_SCORE;
                } else {
                    score = Types.MAX_SCORE;
                }
            } else {
                // In quiescence a quiet first move, which the fallback list always yields, makes
                // the side stand pat on its static evaluation instead of searching.
                if ((plies == 0)
                    || ((depth < 0)
                        && !counterMove.check
                        && !counterMove.capture)
                ) {
                    score = evaluater.evaluate(_color);
                } else {
                    HashItem hashItem;
                    int numHashItem;

                    // The mask keeps the low 18 bits, so the index is never negative; a hash of
                    // 300000 maps to 300000 - 262144 = 37856.
                    numHashItem = (int)(board.hash & (MAX_HASH_ITEM-1));

                    hashItem = hashTable[numHashItem];
                    if (hashItem != null) {
                        if ((hashItem.key == board.hash)
                            && (hashItem.depth >= depth))
                        {
                            // A stored result is used only for the same full key, a depth at least
                            // this one's, and a side to move not in check; it can only raise
                            // alpha, and a cut returns beta and at the root takes the stored move.
                            if ((!generator.checkDetect(null, color))) {
                                if (hashItem.score > alpha) {
                                    alpha = hashItem.score;
                                }
                                if (alpha >= beta) {
                                    if (depth == fSearchDepth) {
                                        fBestMove = hashItem.move;
                                    }
                                    return beta;
                                }
                            }
                        }
                    }

                    // newdepth is shared by all moves of this node; razoring searches one move a
                    // ply shallower without lowering it for the siblings.
                    byte newdepth = (byte)(depth - 1);

                    // At the root the first legal move is recorded before it is searched, so a
                    // move exists even if overtime stops the loop right after it.
                    if (depth == fSearchDepth) {
                        fBestMove = counterMove;
                    }

                    board.makeMove(counterMove);
                    posCount++;

                    // futility pruning
                    if ((newdepth <= 2)
                        && (!Types.moveIsCapture(counterMove))
                        && (!counterMove.check)
                        && (evaluater.evaluate(_color) + FUTILITY_MARGIN <= alpha)
                        && (!generator.checkDetect(null, color))
                    ) {
                        tmpScore = alpha;
                    }
                    // razoring
                    else if ((newdepth <= 4)
                            && (!Types.moveIsCapture(counterMove))
                            && (!counterMove.check)
                            && (evaluater.evaluate(_color) + RAZORING_MARGIN <= alpha)
                            && (!generator.checkDetect(null, color))
                    ) {
                        // Razoring is the same test with margin 900 up to newdepth 4; this move
                        // is searched one ply shallower.
                        tmpScore = -negaScout(
                                (byte)(newdepth - 1), (byte)(plies - 1),
                                color, -beta, -alpha);
                    }
                    else {
                        tmpScore = -negaScout(
                                newdepth, (byte)(plies - 1),
                                color, -beta, -alpha);
                    }

                    board.unmakeMove();

                    // board.hash is read after unmakeMove, so the entry describes this node's
                    // position, not the child's.
                    if (tmpScore > alpha) {
                        alpha = tmpScore;
                        // The score is written on fBestMove at any depth here; search overwrites
                        // it with the root result at the end.
                        fBestMove.score = alpha;

                        hashItem = hashTable[numHashItem];
                        if (hashItem == null) {
                            hashItem = new HashItem();
                            hashItem.key = board.hash;
                            hashItem.depth = depth;
                            hashItem.score = alpha;
                            hashItem.move = counterMove;
                            hashTable[numHashItem] = hashItem;
                        } else {
                            // An occupied slot is overwritten only by a result of equal or greater
                            // depth, even when it holds another position's key.
                            if (hashItem.depth <= depth) {
                                hashItem.key = board.hash;
                                hashItem.depth = depth;
                                hashItem.score = alpha;
                                hashItem.move = counterMove;
                            }
                        }
                    }

                    // найдем наилучший ход
                    while (i < n && alpha < beta && !overtime) {

                        counterMove = moves.get(i++);

                        // ход под шах отбрасываем
                        if ((generator.checkDetect(counterMove, color))
                            || ((counterMove.castling)
                                && (generator.checkDetect(null, color)))
                        ) {
                            continue;
                        }

                        board.makeMove(counterMove);
                        posCount++;

                        // futility pruning
                        if ((newdepth <= 2)
                            && (!Types.moveIsCapture(counterMove))
                            && (!counterMove.check)
                            && (evaluater.evaluate(_color) + FUTILITY_MARGIN <= alpha)
                            && (!generator.checkDetect(null, color))
                        ) {
                            tmpScore = alpha;
                        }
                        // razoring
                        else if ((newdepth <= 4)
                                && (!Types.moveIsCapture(counterMove))
                                && (!counterMove.check)
                                && (evaluater.evaluate(_color) + RAZORING_MARGIN <= alpha)
                                && (!generator.checkDetect(null, color))
                        ) {
                            tmpScore = -negaScout(
                                    (byte)(newdepth - 1), (byte)(plies - 1),
                                    color, -(alpha + 1), -alpha);
                        }
                        else {
                            // Null window: with alpha 30 the child gets -31 and -30, so it only
                            // shows whether the move beats alpha.
                            tmpScore = -negaScout(
                                    newdepth, (byte)(plies - 1),
                                    color, -(alpha + 1), -alpha);
                        }
                        // A probe result strictly between alpha and beta is re-searched at full
                        // newdepth, even after razoring reduced the probe; with alpha 30, beta 200
                        // and a probe of 80 the window is -200 and -80.
                        if (((tmpScore > alpha) && (tmpScore < beta))) {
                            tmpScore = -negaScout(
                                    newdepth, (byte)(plies - 1),
                                    color, -beta, -tmpScore);
                        }

                        board.unmakeMove();


                        if (tmpScore > alpha) {
                            alpha = tmpScore;

                            if (depth == fSearchDepth) {
                                fBestMove = counterMove;
                                fBestMove.score = alpha;
                            }

                            hashItem = hashTable[numHashItem];
                            if (hashItem == null) {
                                hashItem = new HashItem();
                                hashItem.key = board.hash;
                                hashItem.depth = depth;
                                hashItem.score = alpha;
                                hashItem.move = counterMove;
                                hashTable[numHashItem] = hashItem;
                            } else {
                                if (hashItem.depth <= depth) {
                                    hashItem.key = board.hash;
                                    hashItem.depth = depth;
                                    hashItem.score = alpha;
                                    hashItem.move = counterMove;
                                }
                            }
                        }
                    }
                    // Fail-hard: alpha is the best score found, or the entering alpha, possibly
                    // raised by a hash entry, when no move improved it.
                    score = alpha;
                }
            }
        }
        return score;
    }
}
