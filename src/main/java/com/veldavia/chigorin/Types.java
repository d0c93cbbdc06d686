/*
 * Holds the shared chess vocabulary: integer codes for colours, piece types and squares, the 12 by
 * 12 board layout with its border, and static helpers that turn moves to and from text. A square
 * value is a piece-type code plus a colour code. Moves use board coordinates 2 to 9 on both axes,
 * and all zeros marks an empty move. The game-text path runs through three steps: prepareText
 * cleans the text into tokens, strToMove(String, int[][], int, List) parses each token, and the
 * parsed move is matched against the caller's list of legal moves.
 */
package com.veldavia.chigorin;

import java.util.List;

public class Types {

    public final static int MIN_SCORE = -1000000;
    public final static int MAX_SCORE = +1000000;

    /**
     * Colour codes fill the low two bits of a square value, and a piece value is its type code
     * plus one of them. For example, WHITE_PAWN 5 is PAWN 4 plus WHITE_FIGURE 1, and BLACK_ROOK 18
     * is ROOK 16 plus BLACK_FIGURE 2. BLACK_AND_WHITE has both bits set.
     */
    public final static int WHITE_FIGURE     = 1;
    public final static int BLACK_FIGURE     = 2;
    public final static int BLACK_AND_WHITE  = 3;

    public final static int EMPTY_FIELD      = 0;

    public final static int WHITE_PAWN       = 5;
    public final static int WHITE_KNIGHT     = 9;
    public final static int WHITE_BISHOP     = 13;
    public final static int WHITE_ROOK       = 17;
    public final static int WHITE_CHESS_QUEEN= 21;
    public final static int WHITE_KING       = 25;
    /**
     * The _M pieces carry their own type codes, ROOK_M 28 and KING_M 32, so masking a square still
     * tells them apart from ROOK 16 and KING 24. The text parser accepts either form for "R" and
     * "K".
     */
    public final static int WHITE_ROOK_M     = 29;
    public final static int WHITE_KING_M     = 33;

    public final static int BLACK_PAWN       = 6;
    public final static int BLACK_KNIGHT     = 10;
    public final static int BLACK_BISHOP     = 14;
    public final static int BLACK_ROOK       = 18;
    public final static int BLACK_CHESS_QUEEN= 22;
    public final static int BLACK_KING       = 26;
    public final static int BLACK_ROOK_M     = 30;
    public final static int BLACK_KING_M     = 34;

    /**
     * Type codes are multiples of 4, so they sit in bits 2 to 5. strToMove extracts them with the
     * mask 0b0000111100, which drops the colour bits: WHITE_KING_M 33 masks to 32.
     */
    public final static int PAWN             = 4;
    public final static int ROOK             = 16;
    public final static int KING             = 24;

    public final static int PAWN_M           = 44;
    public final static int ROOK_M           = 28;
    public final static int KING_M           = 32;

    public final static int KNIGHT           = 8;
    public final static int BISHOP           = 12;
    public final static int QUEEN            = 20;

    /**
     * INTER_BOARD_SIZE + 3 gives the 12 rows and columns of a position array, which is the size
     * copyPosition allocates and reads.
     */
    public final static int BOARD_SIZE       = 7;
    public final static int INTER_BOARD_SIZE = 9;

    /**
     * Positions are 12 by 12 arrays indexed [y][x]. The two outer rings on every side hold 252,
     * and the 8 by 8 board sits at indices 2 to 9. Row 2 is rank 8, row 9 is rank 1, and column 2
     * is file a. With two rings, a board coordinate plus or minus 2 still lands inside the array.
     */
    public static int [][] EMPTY_CHESS_POSITION = new int[][]{
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 }
    };

    /**
     * This is the starting position in the same layout, with black on rows 2 and 3 and white on
     * rows 8 and 9. It is one shared static array, so a caller that edits a board should work on a
     * copy made by copyPosition.
     */
    public static int [][] INIT_CHESS_POSITION = new int[][]{
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, BLACK_ROOK, BLACK_KNIGHT, BLACK_BISHOP, BLACK_CHESS_QUEEN, BLACK_KING, BLACK_BISHOP, BLACK_KNIGHT, BLACK_ROOK, 252, 252 },
            { 252, 252, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, BLACK_PAWN, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, 252, 252 },
            { 252, 252, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, WHITE_PAWN, 252, 252 },
            { 252, 252, WHITE_ROOK, WHITE_KNIGHT, WHITE_BISHOP, WHITE_CHESS_QUEEN, WHITE_KING, WHITE_BISHOP, WHITE_KNIGHT, WHITE_ROOK, 252, 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 },
            { 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252 , 252 }
    };

    public static boolean moveIsCapture(Move _move) {
        return _move.capture;
    }

    /**
     * Board coordinates run from 2 to 9, so a move whose four coordinates are all zero cannot be a
     * real move. The parsers below leave a move in this state when they read nothing.
     */
    public static boolean moveIsEmpty(Move _move) {
        return ( _move.srcX == 0 ) && ( _move.srcY == 0 ) &&
                ( _move.dstX == 0 ) && ( _move.dstY == 0 );
    }

    public static Move getEmptyMove() {
        return new Move();
    }

    /**
     * This copies field by field, so changing the copy's score or flags leaves m untouched.
     */
    public static Move copyMove(Move m) {
        Move _move = getEmptyMove();
        _move.srcX = m.srcX;
        _move.srcY = m.srcY;
        _move.dstX = m.dstX;
        _move.dstY = m.dstY;
        _move.initFigure = m.initFigure;
        _move.finalFigure = m.finalFigure;
        _move.transformation = m.transformation;

        _move.score = m.score;
        _move.check = m.check;
        _move.castling = m.castling;
        _move.capture = m.capture;
        _move.enpassant = m.enpassant;

        return _move;
    }

    /**
     * Only the four coordinates are compared, so the four promotions from one square to the same
     * target compare equal. strToMove adds its own finalFigure check where that difference
     * matters.
     */
    public static boolean movesIsEqual(Move _move1, Move _move2) {
        return _move1.srcX == _move2.srcX &&
                _move1.srcY == _move2.srcY &&
                _move1.dstX == _move2.dstX &&
                _move1.dstY == _move2.dstY;
    }

    /**
     * Writes the coordinate form that strToMove(String) reads back. For example, srcX 6, srcY 8,
     * dstX 6, dstY 6 gives "e2e4".
     */
    public static String moveToStr(Move _move) {
        String res = "";
        // Castling text depends only on the king's direction. A destination column above the
        // source column gives the short form.
        if (_move.castling) {
            if (_move.dstX > _move.srcX)
                res += "o-o";
            else
                res += "o-o-o";
        }
        else {
            // The column minus 2 indexes the file letter. A column outside 2 to 9 adds no letter
            // at all.
            switch (_move.srcX - 2) {
                case 0:
                    res += "a";
                    break;
                case 1:
                    res += "b";
                    break;
                case 2:
                    res += "c";
                    break;
                case 3:
                    res += "d";
                    break;
                case 4:
                    res += "e";
                    break;
                case 5:
                    res += "f";
                    break;
                case 6:
                    res += "g";
                    break;
                case 7:
                    res += "h";
                    break;
            }
            // The rank digit is 8 - (row - 2): row 9 gives '1' and row 2 gives '8'.
            res += (char)(8-(_move.srcY-2) + '0');

            switch (_move.dstX - 2) {
                case 0:
                    res += "a";
                    break;
                case 1:
                    res += "b";
                    break;
                case 2:
                    res += "c";
                    break;
                case 3:
                    res += "d";
                    break;
                case 4:
                    res += "e";
                    break;
                case 5:
                    res += "f";
                    break;
                case 6:
                    res += "g";
                    break;
                case 7:
                    res += "h";
                    break;
            }
            res += (char)(8-(_move.dstY-2) + '0');

            // A promotion suffix is added only for a pawn move with a non-empty finalFigure. A
            // knight is written "K", and a rook is written only when finalFigure is ROOK_M;
            // strToMove(String) maps the same letters back.
            if (_move.initFigure == PAWN && _move.finalFigure != EMPTY_FIELD) {
                switch (_move.finalFigure) {
                    case QUEEN:
                        res += "Q";
                        break;
                    case KNIGHT:
                        res += "K";
                        break;
                    case BISHOP:
                        res += "B";
                        break;
                    case ROOK_M:
                        res += "R";
                        break;
                }
            }
        }
        return res;
    }

    /**
     * Reverses moveToStr. A string of any other length, or an unknown character, leaves the
     * matching fields zero, so "e9e4" returns with srcY 0.
     */
    public static Move strToMove(String str) {
        Move m = getEmptyMove();

        if (str.equals("o-o") || str.equals("o-o-o")) {
            // The king's columns tell the sides apart; the row, which the text does not give, is
            // left unfilled.
            m.castling = true;
            // Column 6 is file e, 8 is g and 4 is c.
            m.srcX = 6;
            m.dstX = str.equals("o-o") ? 8 : 4;
        }
        else {
            if (str.length() == 4 || str.length() == 5) {
                switch (str.charAt(0)) {
                    case 'a':
                        m.srcX = 2;
                        break;
                    case 'b':
                        m.srcX = 3;
                        break;
                    case 'c':
                        m.srcX = 4;
                        break;
                    case 'd':
                        m.srcX = 5;
                        break;
                    case 'e':
                        m.srcX = 6;
                        break;
                    case 'f':
                        m.srcX = 7;
                        break;
                    case 'g':
                        m.srcX = 8;
                        break;
                    case 'h':
                        m.srcX = 9;
                        break;
                }

                // Ranks are inverted: '1' maps to row 9 and '8' maps to row 2.
                switch (str.charAt(1)) {
                    case '1':
                        m.srcY = 9;
                        break;
                    case '2':
                        m.srcY = 8;
                        break;
                    case '3':
                        m.srcY = 7;
                        break;
                    case '4':
                        m.srcY = 6;
                        break;
                    case '5':
                        m.srcY = 5;
                        break;
                    case '6':
                        m.srcY = 4;
                        break;
                    case '7':
                        m.srcY = 3;
                        break;
                    case '8':
                        m.srcY = 2;
                        break;
                }

                switch (str.charAt(2)) {
                    case 'a':
                        m.dstX = 2;
                        break;
                    case 'b':
                        m.dstX = 3;
                        break;
                    case 'c':
                        m.dstX = 4;
                        break;
                    case 'd':
                        m.dstX = 5;
                        break;
                    case 'e':
                        m.dstX = 6;
                        break;
                    case 'f':
                        m.dstX = 7;
                        break;
                    case 'g':
                        m.dstX = 8;
                        break;
                    case 'h':
                        m.dstX = 9;
                        break;
                }

                switch (str.charAt(3)) {
                    case '1':
                        m.dstY = 9;
                        break;
                    case '2':
                        m.dstY = 8;
                        break;
                    case '3':
                        m.dstY = 7;
                        break;
                    case '4':
                        m.dstY = 6;
                        break;
                    case '5':
                        m.dstY = 5;
                        break;
                    case '6':
                        m.dstY = 4;
                        break;
                    case '7':
                        m.dstY = 3;
                        break;
                    case '8':
                        m.dstY = 2;
                        break;
                }

                // A fifth character marks a promotion. initFigure is set to PAWN so the list
                // lookup in the other strToMove also compares finalFigure. An unknown letter
                // leaves finalFigure unset.
                if (str.length() == 5) {
                    m.initFigure = Types.PAWN;

                    switch (str.charAt(4)) {
                        case 'Q':
                            m.finalFigure = Types.QUEEN;
                            break;
                        case 'K':
                            m.finalFigure = Types.KNIGHT;
                            break;
                        case 'B':
                            m.finalFigure = Types.BISHOP;
                            break;
                        case 'R':
                            m.finalFigure = Types.ROOK_M;
                            break;
                    }
                }
            }
        }

        return m;
    }

    /**
     * Reads a two-character square into dstX and dstY. Input of any other length returns an empty
     * move.
     */
    public static Move strToDst(String str) {
        Move res = getEmptyMove();

        if (str.length() == 2) {
            switch (str.charAt(0)) {
                case 'a':
                    res.dstX = 2;
                    break;
                case 'b':
                    res.dstX = 3;
                    break;
                case 'c':
                    res.dstX = 4;
                    break;
                case 'd':
                    res.dstX = 5;
                    break;
                case 'e':
                    res.dstX = 6;
                    break;
                case 'f':
                    res.dstX = 7;
                    break;
                case 'g':
                    res.dstX = 8;
                    break;
                case 'h':
                    res.dstX = 9;
                    break;
            }

            switch (str.charAt(1)) {
                case '1':
                    res.dstY = 9;
                    break;
                case '2':
                    res.dstY = 8;
                    break;
                case '3':
                    res.dstY = 7;
                    break;
                case '4':
                    res.dstY = 6;
                    break;
                case '5':
                    res.dstY = 5;
                    break;
                case '6':
                    res.dstY = 4;
                    break;
                case '7':
                    res.dstY = 3;
                    break;
                case '8':
                    res.dstY = 2;
                    break;
            }
        }

        return res;
    }

    /**
     * Resolves one token of game text to a move from movesList. It accepts the app's coordinate
     * form first, then algebraic notation: a bare pawn push, castling, or a piece move with
     * optional file or rank disambiguation, capture, promotion and check sign. The algebraic path
     * fills a template move with whatever the text gives and returns the first listed move that
     * fits it.
     */
    public static Move strToMove(String str, int [][] position, int color, List<Move> movesList) {
        // разбор хода в алгебраической нотации и поиск его среди допустимых ходов movesList

        Move res = getEmptyMove();

        // The token must not be empty, because charAt(0) throws on an empty string. A token
        // starting with '$' is not a move, and null tells the caller to skip it.
        if (str.charAt(0) == '$')
            return null;

        // Games saved by the app hold the coordinate form that Board.getMovesAsString writes
        // ("e2e4", "e7e8Q", "o-o"): the move is the legal one on those squares, with that
        // promotion.
        if (str.matches("[a-h][1-8][a-h][1-8][QKBR]?")) {
            Move m = strToMove(str);
            for (Move move : movesList) {
                if (movesIsEqual(move, m) && (m.initFigure != PAWN || move.finalFigure == m.finalFigure)) {
                    return move;
                }
            }
            // When no listed move matches, the parsed move itself is returned, not null, and it
            // comes from outside movesList.
            return m;
        }
        // Lowercase castling does not match the regex above. Uppercasing it sends it to the
        // capital-O branches below.
        if (str.equals("o-o") || str.equals("o-o-o")) {
            str = str.toUpperCase();
        }

        // A bare square is a pawn push. The first listed move to that square whose source square
        // masks to PAWN is taken. If none exists, only dstX and dstY are set.
        if (str.length() == 2) //пример e4
        {
            res = strToDst(str);

            for (Move move : movesList) {
                if (move.dstX == res.dstX &&
                        move.dstY == res.dstY &&
                        (position[move.srcY][move.srcX] & 0b0000111100) == Types.PAWN) {
                    res = move;
                    break;
                }
            }

            return res;
        }


        // Capital-O castling is picked by direction: the king moving to a higher column is the
        // short side. A check or mate sign may follow it.
        if (str.matches("O-O[+#]?")) { //пример O-O
            for (Move move : movesList) {
                if (move.castling && move.dstX > move.srcX) {
                    res = move;
                    break;
                }
            }
            return res;
        }

        if (str.matches("O-O-O[+#]?")) { //пример O-O-O
            for (Move move : movesList) {
                if (move.castling && move.dstX < move.srcX) {
                    res = move;
                    break;
                }
            }
            return res;
        }

        // The default PAWN covers tokens that start with a file letter. K and R map to the _M
        // codes, and the match loop below also accepts plain KING and ROOK for them.
        byte figId = Types.PAWN;
        switch (str.charAt(0)) {

            case 'K':
                figId = Types.KING_M;
                break;
            case 'Q':
                figId = Types.QUEEN;
                break;
            case 'R':
                figId = Types.ROOK_M;
                break;
            case 'N':
                figId = Types.KNIGHT;
                break;
            case 'B':
                figId = Types.BISHOP;
                break;

        }

        // A pawn push with a suffix, such as "e4+" or "e8=Q", takes its square from the first two
        // characters.
        if (figId == Types.PAWN && !(str.charAt(1) == 'x')) { //ход пешки в поле, пример e4
            res = strToDst(str.substring(0, 2));
        }
        else if (str.length() != 3 && !(str.length() == 4 && (str.charAt(3) == '+' || str.charAt(3) == '#'))) {//ход длиннее вида AB, AB+, AB#

            //Rfg7, R1g7, Rfxg7 либо Rxg7
            if (!(str.charAt(1) == 'x')) { //Rfg7 Rfxg7
                // In "Rfxg7" the 'x' sits at index 2, so the target square is found at 3 to 5.
                if ((str.length() > 2) && str.charAt(2) == 'x') { //Rfxg7
                    res = strToDst(str.substring(3, 5));
                } else { //Rfg7
                    res = strToDst(str.substring(2, 4));
                }
                // The disambiguating character can be a file or a rank. For example, 'f' sets srcX
                // 7 and '1' sets srcY 9.
                switch (str.charAt(1)) {
                    case 'a':
                        res.srcX = 2;
                        break;
                    case 'b':
                        res.srcX = 3;
                        break;
                    case 'c':
                        res.srcX = 4;
                        break;
                    case 'd':
                        res.srcX = 5;
                        break;
                    case 'e':
                        res.srcX = 6;
                        break;
                    case 'f':
                        res.srcX = 7;
                        break;
                    case 'g':
                        res.srcX = 8;
                        break;
                    case 'h':
                        res.srcX = 9;
                        break;
                    case '1':
                        res.srcY = 9;
                        break;
                    case '2':
                        res.srcY = 8;
                        break;
                    case '3':
                        res.srcY = 7;
                        break;
                    case '4':
                        res.srcY = 6;
                        break;
                    case '5':
                        res.srcY = 5;
                        break;
                    case '6':
                        res.srcY = 4;
                        break;
                    case '7':
                        res.srcY = 3;
                        break;
                    case '8':
                        res.srcY = 2;
                        break;

                }
            }
            else { //Rxg7 или exd5
                // For "exd5" the target is d5 and the pawn's file e gives srcX 6. A piece capture
                // such as "Rxg7" leaves the source unconstrained.
                res = strToDst(str.substring(2, 4));
                if (figId == Types.PAWN) {
                    switch (str.charAt(0)) {
                        case 'a':
                            res.srcX = 2;
                            break;
                        case 'b':
                            res.srcX = 3;
                            break;
                        case 'c':
                            res.srcX = 4;
                            break;
                        case 'd':
                            res.srcX = 5;
                            break;
                        case 'e':
                            res.srcX = 6;
                            break;
                        case 'f':
                            res.srcX = 7;
                            break;
                        case 'g':
                            res.srcX = 8;
                            break;
                        case 'h':
                            res.srcX = 9;
                            break;
                    }
                }
            }
        }
        else { //ход вида AB или AB+ AB#
            res = strToDst(str.substring(1,3));
        }

        // A promotion is read only when '=' is the second-to-last character, so "e8=Q" gives
        // QUEEN. Otherwise the value stays 0, which means a pawn token then matches only a listed
        // move whose finalFigure is 0.
        byte finalFigure = 0;
        if (str.charAt(str.length()-2) == '=') {
            switch (str.charAt(str.length()-1)) {

                case 'Q':
                    finalFigure = Types.QUEEN;
                    break;
                case 'R':
                    finalFigure = Types.ROOK_M;
                    break;
                case 'N':
                    finalFigure = Types.KNIGHT;
                    break;
                case 'B':
                    finalFigure = Types.BISHOP;
                    break;
            }
        }

        // A listed move matches when its destination agrees, its source square holds the piece
        // type, a pawn's promotion agrees, and any source file or rank from the text agrees. A
        // zero in res.srcX or res.srcY means no constraint. For example, "Rfg7" sets srcX 7, so of
        // two rooks that reach g7 only the one on file f is picked.
        for (Move move : movesList) {
            if (move.dstX == res.dstX &&
                    move.dstY == res.dstY &&
                    ((position[move.srcY][move.srcX] & 0b0000111100) == figId ||
                            (figId == Types.KING_M && (position[move.srcY][move.srcX] & 0b0000111100) == Types.KING)||
                            (figId == Types.ROOK_M && (position[move.srcY][move.srcX] & 0b0000111100) == Types.ROOK)) &&
                    ((figId != Types.PAWN) || (figId == Types.PAWN && move.finalFigure == finalFigure)) &&
                    (res.srcX == 0 || (res.srcX != 0 && move.srcX == res.srcX)) &&
                    (res.srcY == 0 || (res.srcY != 0 && move.srcY == res.srcY)))
            {
                res = move;
                break;
            }
        }

        // If nothing matched, res holds only the coordinates parsed from the text.
        return res;
    }

    /**
     * Cleans game text into space-separated move tokens. For example, "1. e4 {good} e5 (1... c5)
     * $1 Nf3" becomes "1. e4 e5 Nf3 ", with a trailing space. Move-number tokens such as "1." are
     * kept.
     */
    public static String prepareText(String text) {
        String res = "";
        int t = 0;
        for (int i=0; i<text.length(); ++i) {
            char c = text.charAt(i);
            // t counts bracket depth, so nested comments and variations are dropped together with
            // their brackets. An unmatched closing bracket drives t below zero, and all text after
            // it is dropped.
            if (c == '(' || c == '{' || c == '[')
                ++t;
            else if (c == ')' || c == '}' || c == ']')
                --t;
            else if (t == 0)
                res += text.charAt(i);
        }

        // The split is on single spaces only: tabs and newlines stay inside tokens. Runs of spaces
        // produce empty tokens, which the loop drops together with '$' tokens.
        String []arr = res.split(" ");
        res = "";
        for (int i=0; i<arr.length; ++i)
            if (arr[i].length() > 0 && arr[i].charAt(0) != '$')
                res += arr[i] + " ";
        return res;
    }

    /**
     * Makes an independent 12 by 12 copy. pos must be at least that size in both dimensions, or
     * the copy throws.
     */
    public static int [][] copyPosition(int [][] pos) {
        int [][] newPos = new int[INTER_BOARD_SIZE+3][INTER_BOARD_SIZE+3];
        for (int i=0; i<INTER_BOARD_SIZE+3; ++i)
            for (int j=0; j<INTER_BOARD_SIZE+3; ++j)
                newPos[i][j] = pos[i][j];

        return newPos;
    }
}
