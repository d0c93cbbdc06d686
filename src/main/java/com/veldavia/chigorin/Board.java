package com.veldavia.chigorin;

import java.util.ArrayList;
import java.util.List;

/**
 * Board - доска
 */
public class Board {
  private Field[] fWhiteFiguresArray = new Field[41];
  private Field[] fBlackFiguresArray = new Field[41];
  private List<Field> fWhiteFigures = null;
  private List<Field> fBlackFigures = null;
  // фигуры белых (без пешек)
  private List<Field> onlyWhitePieces;
  // фигуры чёрных (без пешек)
  private List<Field> onlyBlackPieces;
  // пешки белых
  private List<Field> onlyWhitePawns;
  // пешки чёрных
  private List<Field> onlyBlackPawns;
  // сумма белых фигур
  private int whitePiecesSum;
  // сумма чёрных фигур
  private int blackPiecesSum;
  // The weights by piece code / 4: pawn 100, knight and bishop 280, rook 500, queen 900, king 10000.
  private static final int[] PIECE_VALUES = {0, 100, 280, 280, 500, 900, 10000, 500, 10000};
  private ChessPosition fPosition;
  private ChessPosition fFiguresPosition = new ChessPosition();
  private List<Move> movesList;
  private byte fBoardSize = Types.BOARD_SIZE;
  // хэш. Зависит от расположения фигур на доске
  public long hash;
  // текущий ход
  private int currentMove = 0;
  // список номеров взятых фигур
  private int numList[] = new int[1024];
  // вид белых фигур
  private int[] kindWhitePieces = new int[33];
  // вид чёрных фигур
  private int[] kindBlackPieces = new int[33];

  /**
   * The kind tables are indexed by piece code (value & 0x3c, at most 32). White kinds are odd
   * 1..11, black kinds even 0..10. Codes 16 and 28 share a kind, as do 24 and 32, so the hash does
   * not tell them apart.
   */
  public Board() {
    kindWhitePieces[Types.PAWN] = 1;
    kindWhitePieces[Types.KNIGHT] = 3;
    kindWhitePieces[Types.BISHOP] = 5;
    kindWhitePieces[Types.ROOK] = 7;
    kindWhitePieces[Types.ROOK_M] = 7;
    kindWhitePieces[Types.QUEEN] = 9;

    kindWhitePieces[Types.KING] = 11;
    kindWhitePieces[Types.KING_M] = 11;

    kindBlackPieces[Types.PAWN] = 0;
    kindBlackPieces[Types.KNIGHT] = 2;
    kindBlackPieces[Types.BISHOP] = 4;
    kindBlackPieces[Types.ROOK] = 6;
    kindBlackPieces[Types.ROOK_M] = 6;
    kindBlackPieces[Types.QUEEN] = 8;

    kindBlackPieces[Types.KING] = 10;
    kindBlackPieces[Types.KING_M] = 10;


    fPosition = new ChessPosition();
    setPosition(Types.INIT_CHESS_POSITION);
  }

  /**
   * clearFiguresPosition - очистка расположения фигур на доске
   */
  private void clearFiguresPosition() {
    for (byte i = 0; i < 12; i++) {
      for (byte j = 0; j < 12; j++) {
        this.fFiguresPosition.elements[i][j] = Types.EMPTY_CHESS_POSITION[i][j];
      }
    }
  }

  /**
   * fillFigures - формирование списка белых и чёрных фигур с их полями нахождения
   */
  private void fillFigures() {
    fWhiteFigures = new ArrayList<Field>();
    fBlackFigures = new ArrayList<Field>();

    onlyWhitePieces = new ArrayList<Field>();
    onlyBlackPieces = new ArrayList<Field>();
    onlyWhitePawns = new ArrayList<Field>();
    onlyBlackPawns = new ArrayList<Field>();

    fWhiteFiguresArray = new Field[41];
    fBlackFiguresArray = new Field[41];

    // Slots per color in the 41-entry array: 0 king, 1-8 queens, 9-16 rooks, 17-24 bishops, 25-32
    // knights, 33-40 pawns. A ninth pawn indexes 41 and throws ArrayIndexOutOfBoundsException. A
    // ninth piece of another group writes into the next group's first slot, and a second king
    // replaces the first.
    int whiteKingField = 0;
    int whiteQueenField = 1;
    int whiteRookField = 9;
    int whiteBishopField = 17;
    int whiteKnightField = 25;
    int whitePawnField = 33;

    int blackKingField = 0;
    int blackQueenField = 1;
    int blackRookField = 9;
    int blackBishopField = 17;
    int blackKnightField = 25;
    int blackPawnField = 33;

    whitePiecesSum = 0;
    blackPiecesSum = 0;

    clearFiguresPosition();
    // идём по клеткам поля доски и расставляем фигуры
    for (byte i = 2; i <= fBoardSize + 2; i++) {
      for (byte j = 2; j <= fBoardSize + 2; j++) {
        if (fPosition.elements[i][j] != Types.EMPTY_FIELD) {
          Field item = new Field();
          item.x = j;
          item.y = i;
          // Only the code bits are kept. Color comes from bit 0, which is set for white.
          item.figure = (byte) (fPosition.elements[i][j] & 0x3c);
          item.enable = true;
          item.numInList = 0;
          // если это белая фигура 
          if ((fPosition.elements[i][j] & 1) == 1) {
            Field[] piecesArray = fWhiteFiguresArray;
            if ((fPosition.elements[i][j] & 0x3c) != Types.PAWN) {
              this.onlyWhitePieces.add(item);
            }
            else {
              this.onlyWhitePawns.add(item);
            }
            switch (fPosition.elements[i][j] & 0x3c) {
              case Types.KING:
              case Types.KING_M:
                piecesArray[whiteKingField] = item;
                // Weights are king 10000, queen 900, rook 500, bishop and knight 280, pawn 100.
                // For example a king, a queen and eight pawns sum to 11700.
                whitePiecesSum += 10000;
                break;
              case Types.QUEEN:
                piecesArray[whiteQueenField++] = item;
                whitePiecesSum += 900;
                break;
              case Types.ROOK:
              case Types.ROOK_M:
                piecesArray[whiteRookField++] = item;
                whitePiecesSum += 500;
                break;
              case Types.BISHOP:
                piecesArray[whiteBishopField++] = item;
                whitePiecesSum += 280;
                break;
              case Types.KNIGHT:
                piecesArray[whiteKnightField++] = item;
                whitePiecesSum += 280;
                break;
              case Types.PAWN:
                piecesArray[whitePawnField++] = item;
                whitePiecesSum += 100;
                break;
            }
          }
          else {
            Field[] piecesArray = fBlackFiguresArray;
            if ((fPosition.elements[i][j] & 0x3c) != Types.PAWN) {
              this.onlyBlackPieces.add(item);
            }
            else {
              this.onlyBlackPawns.add(item);
            }
            switch (fPosition.elements[i][j] & 0x3c) {
              case Types.KING:
              case Types.KING_M:
                piecesArray[blackKingField] = item;
                blackPiecesSum += 10000;
                break;
              case Types.QUEEN:
                piecesArray[blackQueenField++] = item;
                blackPiecesSum += 900;
                break;
              case Types.ROOK:
              case Types.ROOK_M:
                piecesArray[blackRookField++] = item;
                blackPiecesSum += 500;
                break;
              case Types.BISHOP:
                piecesArray[blackBishopField++] = item;
                blackPiecesSum += 280;
                break;
              case Types.KNIGHT:
                piecesArray[blackKnightField++] = item;
                blackPiecesSum += 280;
                break;
              case Types.PAWN:
                piecesArray[blackPawnField++] = item;
                blackPiecesSum += 100;
                break;
            }
          }
        }
      }
    }

    // Compacting the slots in index order puts the king at list position 0, then queens, rooks,
    // bishops, knights and pawns. fFiguresPosition stores list position plus one, so 0 there means
    // no piece. Each color has its own numbering, and fPosition tells which list applies.
    for (int i = 0; i < 41; i++) {
      if (fWhiteFiguresArray[i] != null) {
        fWhiteFigures.add(fWhiteFiguresArray[i]);
        fFiguresPosition.elements[fWhiteFiguresArray[i].y][fWhiteFiguresArray[i].x] = fWhiteFigures.size();
      }
      if (fBlackFiguresArray[i] != null) {
        fBlackFigures.add(fBlackFiguresArray[i]);
        fFiguresPosition.elements[fBlackFiguresArray[i].y][fBlackFiguresArray[i].x] = fBlackFigures.size();
      }
    }
  }

  /**
   * getWhiteFigures - получить список белых фигур
   *
   * @return - это список белых фигур
   */
  public List<Field> getWhiteFigures() {
    return fWhiteFigures;
  }

  /**
   * getBlackFigures - получить список чёрных фигур
   *
   * @return - это список чёрных фигур
   */
  public List<Field> getBlackFigures() {
    return fBlackFigures;
  }


  /**
   * getOnlyWhitePieces - это только белые фигуры (кроме пешек)
   *
   * @return - это только белые фигуры (кроме пешек)
   */
  public List<Field> getOnlyWhitePieces() {
    return onlyWhitePieces;
  }

  /**
   * getOnlyBlackPieces - это только чёрные фигуры (кроме пешек)
   *
   * @return - это только чёрные фигуры (кроме пешек)
   */
  public List<Field> getOnlyBlackPieces() {
    return onlyBlackPieces;
  }

  /**
   * getOnlyWhitePawns - это только пешки белых (без других фигур)
   *
   * @return - это только пешки белых (без других фигур)
   */
  public List<Field> getOnlyWhitePawns() {
    return onlyWhitePawns;
  }

  /**
   * getOnlyBlackPawns - это только пешки чёрных (без других фигур)
   *
   * @return - это только пешки чёрных (без других фигур)
   */
  public List<Field> getOnlyBlackPawns() {
    return onlyBlackPawns;
  }


  /**
   * getWhitePiecesSum - это сумма весов белых фигур
   *
   * @return - это сумма весов белых фигур
   */
  public int getWhitePiecesSum() {
    return whitePiecesSum;
  }

  /**
   * getBlackPiecesSum - это сумма весов чёрных фигур
   *
   * @return - это сумма весов чёрных фигур
   */
  public int getBlackPiecesSum() {
    return blackPiecesSum;
  }


  /**
   * getBoardSize - это размер доски
   *
   * @return - это размер доски
   */
  public byte getBoardSize() {
    return fBoardSize;
  }


  /**
   * getPosition - получить позицию фигур на доске
   *
   * @return - это позиция фигур на доске
   */
  public int[][] getPosition() {
    // This returns the live array. Writes into it bypass fFiguresPosition, the lists, the sums and
    // the hash.
    return fPosition.elements;
  }

  /**
   * setPosition - установить позицию фигур на доске
   *
   * @param elements - это позиция фигур на доске
   */
  public void setPosition(int[][] elements) {
    // All 144 cells are copied, border included. The move history, the capture positions and the
    // hash are then reset.
    for (byte i = 0; i < 12; i++) {
      for (byte j = 0; j < 12; j++) {
        this.fPosition.elements[i][j] = elements[i][j];
      }
    }

    movesList = new ArrayList<Move>();
    currentMove = 0;

    numList = new int[1024];

    fillFigures();
    // новый хэш для этой позиции
    hash = Hash.getPositionKeyWithoutColor(this);
  }

  /**
   * setPosition - установить позицию фигур на доске
   *
   * @param elements - это позиция фигур на доске
   * @param color    - это цвет
   */
  public void setPosition(int[][] elements, int color) {
    // This works like setPosition(int[][]), except that the hash key is built with color as well.
    for (byte i = 0; i < 12; i++) {
      for (byte j = 0; j < 12; j++) {
        this.fPosition.elements[i][j] = elements[i][j];
      }
    }

    movesList = new ArrayList<Move>();
    currentMove = 0;

    numList = new int[1024];

    fillFigures();
    // новый хэш для этой позиции
    hash = Hash.getPositionKey(this, color);
  }

  /**
   * makeMove - сделать ход
   *
   * @param _move - это ход
   */
  public void makeMove(Move _move) {
    // Color and code are taken before the source square is cleared.
    int color = fPosition.elements[_move.srcY][_move.srcX] & 1;
    int figure = fPosition.elements[_move.srcY][_move.srcX];
    // убираем фигуру
    fPosition.elements[_move.srcY][_move.srcX] = Types.EMPTY_FIELD;

    // получаем вид фигуры для хэша
    int kindOfPiece;
    if (color == Types.WHITE_FIGURE) {
      kindOfPiece = kindWhitePieces[figure & 0x3c];
    }
    else {
      kindOfPiece = kindBlackPieces[figure & 0x3c];
    }
    // The table index is kind*64 plus the square, with rows counted from the far edge. For example
    // y=2, x=2 gives 7*8+0 = 56, and a kind-1 piece there uses 64+56 = 120. Kinds 0..11 keep the
    // index in 0..767. The target square takes the kind after a promotion.
    int kindOfFinal = _move.transformation ? (color == Types.WHITE_FIGURE ? kindWhitePieces[_move.finalFigure & 0x3c] : kindBlackPieces[_move.finalFigure & 0x3c]) : kindOfPiece;
    int offsetSrc = kindOfPiece * 64 + (7 - (_move.srcY - 2)) * 8 + (_move.srcX - 2);
    int offsetDst = kindOfFinal * 64 + (7 - (_move.dstY - 2)) * 8 + (_move.dstX - 2);
    hash = hash ^ Hash.RANDOM_64_LONG[offsetSrc] ^ Hash.RANDOM_64_LONG[offsetDst];

    if (_move.capture) {
      int value = 0;
      // This is read before the mover is written to the target square below, while the square
      // still holds the captured code. The en passant victim stands on the mover's start row.
      int capturedY = _move.enpassant ? _move.srcY : _move.dstY;
      int captured = fPosition.elements[capturedY][_move.dstX];
      // The captured piece leaves the hash.
      int kindOfCaptured = color == Types.WHITE_FIGURE ? kindBlackPieces[captured & 0x3c] : kindWhitePieces[captured & 0x3c];
      hash = hash ^ Hash.RANDOM_64_LONG[kindOfCaptured * 64 + (7 - (capturedY - 2)) * 8 + (_move.dstX - 2)];
      switch (captured & 0x3c) {
        case Types.PAWN:
          value = 100;
          break;
        case Types.KNIGHT:
          value = 280;
          break;
        case Types.BISHOP:
          value = 280;
          break;
        case Types.ROOK:
          value = 500;
          break;
        case Types.QUEEN:
          value = 900;
          break;
        case Types.KING:
          value = 10000;
          break;
        case Types.ROOK_M:
          value = 500;
          break;
        case Types.KING_M:
          value = 10000;
          break;
      }
      if (color == Types.WHITE_FIGURE) {
        blackPiecesSum -= value;
      }
      else {
        whitePiecesSum -= value;
      }
    }

    // добавляем фигуру
    fPosition.elements[_move.dstY][_move.dstX] = figure;
    // делаем превращение
    if (_move.transformation) {
      // This keeps the two color bits and replaces the code with finalFigure.
      fPosition.elements[_move.dstY][_move.dstX] = (fPosition.elements[_move.dstY][_move.dstX] & 3) | _move.finalFigure;
      // A promoted pawn's weight gives way to the new piece's.
      int gain = PIECE_VALUES[_move.finalFigure >> 2] - PIECE_VALUES[(figure & 0x3c) >> 2];
      if (color == Types.WHITE_FIGURE) {
        whitePiecesSum += gain;
      }
      else {
        blackPiecesSum += gain;
      }
    }

    List<Field> figuresList;
    List<Field> opFiguresList;

    if ((fPosition.elements[_move.dstY][_move.dstX] & 1) == 1) {
      figuresList = fWhiteFigures;
      opFiguresList = fBlackFigures;
    }
    else {
      figuresList = fBlackFigures;
      opFiguresList = fWhiteFigures;
    }

    // если есть взятие фигуры
    if (_move.capture) {
      // если это не взятие на проходе
      if (!_move.enpassant) {
        // убираем фигуру из списка
        opFiguresList.get(fFiguresPosition.elements[_move.dstY][_move.dstX] - 1).enable = false;
        // The captured piece's list position is stored under the index this move will get in
        // movesList, before the add below. The private unmakeMove reads it back at size minus one,
        // so it must run before the move is removed. At most 1024 moves fit between calls to
        // setPosition.
        numList[movesList.size()] = fFiguresPosition.elements[_move.dstY][_move.dstX] - 1;
      }
      // если это взятие на проходе
      else {
        // убираем фигуру из списка
        opFiguresList.get(fFiguresPosition.elements[_move.srcY][_move.dstX] - 1).enable = false;
        numList[movesList.size()] = fFiguresPosition.elements[_move.srcY][_move.dstX] - 1;

        // убираем фигуру
        fFiguresPosition.elements[_move.srcY][_move.dstX] = 0;
        // The en passant victim stands on the mover's start row and target column (srcY, dstX),
        // not on the target square.
        fPosition.elements[_move.srcY][_move.dstX] = Types.EMPTY_FIELD;
      }
    }

    // перемещаем фигуру
    fFiguresPosition.elements[_move.dstY][_move.dstX] = fFiguresPosition.elements[_move.srcY][_move.srcX];
    // убираем фигуру с начальной позиции
    fFiguresPosition.elements[_move.srcY][_move.srcX] = 0;

    // The mover's number is looked up after it has been moved to the target square.
    Field item = figuresList.get(fFiguresPosition.elements[_move.dstY][_move.dstX] - 1);
    item.x = (byte) _move.dstX;
    item.y = (byte) _move.dstY;
    // делаем превращение
    if (_move.transformation) {
      item.figure = _move.finalFigure;
    }

    movesList.add(_move);

    // если это рокировка
    if (_move.castling && (figure & 0x18) == 24) {
      // This is reached only when the mover's code masked with 0x18 equals 24. The rook move built
      // here starts from code 16, which masks to 16, so it does not recurse.
      makeCastling(_move);
    }
  }

  /**
   * makeCastling - выполняем рокировку
   *
   * @param _move - это ход
   */
  private void makeCastling(Move _move) {
    Move move = Types.getEmptyMove();
    move.castling = true;
    move.dstY = _move.dstY;
    move.srcY = _move.srcY;
    // With the two-cell border, a king at x=6 moving to 8 takes the rook from 9 to 7; a king
    // moving to 4 takes the rook from 2 to 5.
    if (_move.dstX == _move.srcX + 2) {
      move.srcX = _move.srcX + 3;
      move.dstX = _move.srcX + 1;
    }
    else {
      move.srcX = _move.srcX - 4;
      move.dstX = _move.srcX - 1;
    }
    // This is marked as a transformation so the rook's code changes from 16 to 28 and the undo
    // restores 16.
    move.transformation = true;
    move.initFigure = Types.ROOK;
    move.finalFigure = Types.ROOK_M;
    makeMove(move);
  }

  /**
   * unmakeMove - отменить ход
   *
   * @param _move - это ход
   */
  private void unmakeMove(Move _move) {
    // получаем цвет фигуры которая находится на целевой позиции
    int color = fPosition.elements[_move.dstY][_move.dstX] & 1;
    // получаем фигуру которая находится на целевой позиции
    int figure = fPosition.elements[_move.dstY][_move.dstX];

    // если это превращение то необходимо вернуть начальную фигуру
    if (_move.transformation) {
      // The source square is restored first so that the hash below uses the pre-promotion code
      // there and the promoted code on the target square, matching makeMove.
      fPosition.elements[_move.srcY][_move.srcX] = (figure & 3) | _move.initFigure;
      int gain = PIECE_VALUES[(figure & 0x3c) >> 2] - PIECE_VALUES[_move.initFigure >> 2];
      if (color == Types.WHITE_FIGURE) {
        whitePiecesSum -= gain;
      }
      else {
        blackPiecesSum -= gain;
      }
    }
    // если это НЕ превращение
    else {
      // перемещаем фигуру на начальную позицию
      fPosition.elements[_move.srcY][_move.srcX] = figure;
    }

    // получаем вид фигуры для хэша
    int kindOfPiece;
    if (color == Types.WHITE_FIGURE) {
      kindOfPiece = kindWhitePieces[fPosition.elements[_move.srcY][_move.srcX] & 0x3c];
    }
    else {
      kindOfPiece = kindBlackPieces[fPosition.elements[_move.srcY][_move.srcX] & 0x3c];
    }
    int kindOfFinal = color == Types.WHITE_FIGURE ? kindWhitePieces[figure & 0x3c] : kindBlackPieces[figure & 0x3c];
    int offsetSrc = kindOfPiece * 64 + (7 - (_move.srcY - 2)) * 8 + (_move.srcX - 2);
    int offsetDst = kindOfFinal * 64 + (7 - (_move.dstY - 2)) * 8 + (_move.dstX - 2);
    hash = hash ^ Hash.RANDOM_64_LONG[offsetDst] ^ Hash.RANDOM_64_LONG[offsetSrc];


    // перемещаем начальный номер фигуры
    fFiguresPosition.elements[_move.srcY][_move.srcX] = fFiguresPosition.elements[_move.dstY][_move.dstX];
    // убираем фигуру с целевой позиции
    fFiguresPosition.elements[_move.dstY][_move.dstX] = 0;

    List<Field> figuresList;
    List<Field> opFiguresList;
    int opColor;

    if ((fPosition.elements[_move.srcY][_move.srcX] & 1) == 1) {
      figuresList = fWhiteFigures;
      opFiguresList = fBlackFigures;
      opColor = Types.BLACK_FIGURE;
    }
    else {
      figuresList = fBlackFigures;
      opFiguresList = fWhiteFigures;
      opColor = Types.WHITE_FIGURE;
    }

    // если есть взятие фигуры
    if (_move.capture) {
      // получаем номер фигуры которая побита
      int numInList = numList[movesList.size() - 1];
      // Captured pieces stay in the lists with enable false, so list positions and the numbers in
      // fFiguresPosition and numList stay valid. Undoing a capture only re-enables the entry.
      Field item = opFiguresList.get(numInList);
      item.enable = true;
      // The captured piece returns to the hash.
      int capturedY = _move.enpassant ? _move.srcY : _move.dstY;
      int kindOfCaptured = color == Types.WHITE_FIGURE ? kindBlackPieces[item.figure & 0x3c] : kindWhitePieces[item.figure & 0x3c];
      hash = hash ^ Hash.RANDOM_64_LONG[kindOfCaptured * 64 + (7 - (capturedY - 2)) * 8 + (_move.dstX - 2)];

      int value = 0;
      switch (item.figure & 0x3c) {
        case Types.PAWN:
          value = 100;
          break;
        case Types.KNIGHT:
          value = 280;
          break;
        case Types.BISHOP:
          value = 280;
          break;
        case Types.ROOK:
          value = 500;
          break;
        case Types.QUEEN:
          value = 900;
          break;
        case Types.KING:
          value = 10000;
          break;
        case Types.ROOK_M:
          value = 500;
          break;
        case Types.KING_M:
          value = 10000;
          break;
      }

      if (color == Types.WHITE_FIGURE) {
        blackPiecesSum += value;
      }
      else {
        whitePiecesSum += value;
      }

      // если это НЕ взятие на проходе
      if (!_move.enpassant) {
        // item.figure holds only the code bits, so the opponent's color bits (1 for white, 2 for
        // black) are added back.
        fPosition.elements[_move.dstY][_move.dstX] = (item.figure & 0xfc) + opColor;
        // получаем номер фигуры которую побили
        fFiguresPosition.elements[_move.dstY][_move.dstX] = numInList + 1;
      }
      // если это взятие на проходе
      else {
        // возвращаем фигуру
        fPosition.elements[_move.srcY][_move.dstX] = (item.figure & 0xfc) + opColor;
        // убираем фигуру
        fPosition.elements[_move.dstY][_move.dstX] = Types.EMPTY_FIELD;

        // получаем номер фигуры которую побили
        fFiguresPosition.elements[_move.srcY][_move.dstX] = numInList + 1;
      }
    }
    // если НЕТ взятия фигуры
    else {
      // убираем фигуру на целевой позиции
      fPosition.elements[_move.dstY][_move.dstX] = Types.EMPTY_FIELD;
    }

    Field item = figuresList.get(fFiguresPosition.elements[_move.srcY][_move.srcX] - 1);
    item.x = (byte) _move.srcX;
    item.y = (byte) _move.srcY;
    if (_move.transformation) {
      item.figure = _move.initFigure;
    }
  }

  /**
   * unmakeMove - отменить ход
   */
  public void unmakeMove() {
    int lastMove = movesList.size() - 1;
    if (lastMove >= 0) {
      Move _move = movesList.get(lastMove);
      unmakeMove(_move);
      movesList.remove(lastMove);
      Move lm = getLastMove();
      // A castling is stored as two moves, the king's and then the rook's. Removing the rook move
      // leaves the king move last. When its initFigure is 24 it is undone too, so one call reverts
      // the whole castling.
      if (lm.castling && lm.initFigure == Types.KING) {
        unmakeMove();
      }
    }
  }

  /**
   * getLastMove - получить последний ход
   *
   * @return - это последний ход или пустой ход
   */
  public Move getLastMove() {
    // When moves exist this returns the stored Move itself; otherwise it returns a new empty move,
    // so the result is never null.
    Move move = Types.getEmptyMove();
    if (movesList.size() > 0) {
      int lastMove = movesList.size() - 1;
      move = movesList.get(lastMove);
    }
    return move;
  }

  /**
   * getMovesAsString - получить ходы в виде строки
   *
   * @return - это строка ходов
   */
  public String getMovesAsString() {
    String result = "";
    if (movesList.size() > 0) {
      for (int i = 0; i < movesList.size(); i++) {
        Move move = movesList.get(i);
        // Rook moves made by makeCastling (castling with initFigure 16) are left out, so a
        // castling shows as the king move alone.
        if (!move.castling || move.initFigure != Types.ROOK) {
          result += (i > 0 ? " " : "") + Types.moveToStr(move);
        }
      }
    }
    return result;
  }

  /**
   * getMoves - получить список ходов
   *
   * @return - это список ходов
   */
  public List<Move> getMoves() {
    return movesList;
  }

  /**
   * getCountMoves - получить количество ходов
   *
   * @return - это количество ходов
   */
  public int getCountMoves() {
    return movesList.size();
  }

}
