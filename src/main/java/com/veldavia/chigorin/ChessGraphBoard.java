package com.veldavia.chigorin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Шахматная доска для отображения
 */
public class ChessGraphBoard extends View {
	/**
	 * Размер клетки поля на холсте
	 */
	private int fieldSize;

	/**
	 * Размер клетки поля на скине
	 */
	private int fSkinSizeField;

	/**
	 * Ширина фигуры
	 */
	private int fFiguresSizeFieldWidth;

	/**
	 * Высота фигуры
	 */
	private int fFiguresSizeFieldHeight;

	/**
	 * Холст для рисования
	 */
	private Canvas canvas;

	private Bitmap currentFieldsSkin; // скин полей
	private Bitmap currentFiguresSkin; // скин текущей отрисовываемой фигуры
	private Bitmap blackPawnSkin;
	private Bitmap blackKnightSkin;
	private Bitmap blackBishopSkin;
	private Bitmap blackRookSkin;
	private Bitmap blackQueenSkin;
	private Bitmap blackKingSkin;
	private Bitmap whitePawnSkin;
	private Bitmap whiteKnightSkin;
	private Bitmap whiteBishopSkin;
	private Bitmap whiteRookSkin;
	private Bitmap whiteQueenSkin;
	private Bitmap whiteKingSkin;

	public BoardMode mode; // вариант действия доски
	public int currentColor; // текущий цвет (ход)
	public boolean animation; // анимация
	public boolean legalMoves; // легальные ходы
	public boolean lastMove; // подсветка последнего хода
	private Board fBoard; // внутреннее поле
	private int currentField; // текущее поле анимации
	private Move currentMove; // текущий ход
	private String[] abbr; // список из сокращённых названий фигур
	public Generator generator; // генератор ходов

	/**
	 * Список выбранных полей
	 */
	private ArrayList<SelectFieldCoord> selectFields;

	/**
	 * Список полей, куда может быть сделан ход
	 */
	private ArrayList<SelectFieldCoord> legalMovesFields;

	/**
	 * Список скрытых фигур
	 */
	private ArrayList<FieldCoord> hiddenFigures;

	/**
	 * Текст с ходами в игре
	 */
	private TextView gameTextView;

	/**
	 * Анимация доски
	 */
	private Timer animationTimer;

	/**
	 * Обработчик анимации доски
	 */
	private Handler animationHandler;

	/**
	 * Задача для анимации доски
	 */
	private AnimationTimerTask animationTimerTask;

	// Константы для цветов
	private final int SELECTION_COLOR = 0xBB00FF00; // цвет выделения полей
	/**
	 * The colours are ARGB, so 0xBB and 0xDD give partly transparent fills.
	 */
	private final int LEGAL_MOVES_COLOR = 0xDDFFFF00; // цвет точек полей с ходами

	// Переменные для анимации фигур при ходе
	private int animationSpeed = 10; // период таймера анимации в миллисекундах
	private int animationFigureLeft = 0; // координата x фигуры для анимации
	private int animationFigureTop = 0; // координата y фигуры для анимации
	private int animationStep = 10; // величина сдвига
	private boolean isAnimation; // в режиме анимации

	/**
	 * Переданная из вне FEN позиция
	 */
	private int[][] fenPosition;

	/**
	 * Записанные сделанные ходы в партии
	 */
	private List<Move> gameMoves;

	/**
	 * Номер текущего хода в партии
	 */
	private int currentGameMove = 0;

	/**
	 * Действие по завершению хода
	 */
	private OnMoveListener moveListener;

	/**
	 * Действие по завершению игры
	 */
	private OnGameOverListener gameOverListener;

	/**
	 * Шахматные часы для игрока 1 (белых)
	 */
	public ChessClock whiteClock;

	/**
	 * Шахматные часы для игрока 2 (чёрных)
	 */
	public ChessClock blackClock;

	/**
	 * Вращение доски
	 */
	private boolean isRotation = false;

	/**
	 * Шахматный игрок 1
	 */
	public Player player1;

	/**
	 * Шахматный игрок 2
	 */
	public Player player2;

	/**
	 * Хеши для контроля троекратного повторения позиции (белые)
	 */
	private long whiteKeys[] = new long[255];

	/**
	 * Хеши для контроля троекратного повторения позиции (чёрные)
	 */
	private long blackKeys[] = new long[255];

	/**
	 * Показатель повтора позиции белыми
	 */
	private int whiteRepeatCount = 0;

	/**
	 * Показатель повтора позиции чёрными
	 */
	private int blackRepeatCount = 0;

	/**
	 * Конструктор объекта
	 * @param context контекст
	 * @param attrs данные об атрибутах
	 */
	public ChessGraphBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skins are loaded first, since initBoard and drawing rely on the field skin size.
		loadSkins();
		initBoard();
	}

	/**
	 * Обработчик нажатия
	 * @param event данные о нажатии
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(!isAnimation) {
				userTapped(event);
			}
		}
		// Returning true keeps the gesture stream. Only ACTION_DOWN acts, and taps are ignored
		// while a piece is animating.
		return true;
	}

	/**
	 * Установка позиции фигур
	 * @param position позиция фигур
	 */
	public void setPosition(int[][] position) {
		fBoard.setPosition(position);
		invalidate();
	}

	/**
	 * Установка абривиатуры букв фигур
	 * @param abbr абривиатура букв фигур
	 */
	public void setAbbr(String[] abbr) {
		this.abbr = abbr;
	}

	/**
	 * Получение записи ходов игры в виде строки
	 * @return запись ходов игры в виде строки
	 */
	public String getMovesAsString() {
		return fBoard.getMovesAsString();
	}

	/**
	 * Установка позиции фигур с помощью FEN
	 * @param fen FEN
	 * @return цвет стороны, которая делает ход (1 - белые, 2 - чёрные)
	 */
	public int setPositionFromFEN(String fen) {
		int color = Types.WHITE_FIGURE;
		int[][] p; // новая позиция

		if(fen.length()>0) {
			// распарсим строку FEN-а

			String[] elements = fen.split(" ");
			// 0 - позиция
			// 1 - цвет
			// 2 - рокировка

			if(elements[1].equals("b")) {
				color = Types.BLACK_FIGURE;
			}

			p = Types.copyPosition(Types.EMPTY_CHESS_POSITION);

			// делим строку позиции
			String[] lines=elements[0].split("/");
			// далее в цикле по строкам
			//   в цикле по символам строки
			//     если цифра то пропускаем пустые поля
			//     если буква то ставим фигуру
			int nextLine = 2;
			int nextField;

			// Ranks are written from 8 down to 1, so the first FEN rank goes to row 2 and files
			// start at column 2. A digit skips that many empty squares, so "8" fills nothing and
			// moves to the next rank.
			for(int i=0; i<lines.length; i++) {
				nextField = 2;
				for(int j=0; j<lines[i].length(); j++) {
					switch(lines[i].charAt(j)) {
						case 'B':
							p[nextLine][nextField++] = Types.WHITE_BISHOP; // белый слон
							break;
						case 'K':
							p[nextLine][nextField++] = Types.WHITE_KING_M; // белый король
							break;
						case 'N':
							p[nextLine][nextField++] = Types.WHITE_KNIGHT; // белый конь
							break;
						case 'P':
							p[nextLine][nextField++] = Types.WHITE_PAWN; // белая пешка
							break;
						case 'Q':
							p[nextLine][nextField++] = Types.WHITE_CHESS_QUEEN; // белый ферзь
							break;
						case 'R':
							p[nextLine][nextField++] = Types.WHITE_ROOK_M; // белая ладья
							break;
						case 'b':
							p[nextLine][nextField++] = Types.BLACK_BISHOP; // чёрный слон
							break;
						case 'k':
							p[nextLine][nextField++] = Types.BLACK_KING_M; // чёрный король
							break;
						case 'n':
							p[nextLine][nextField++] = Types.BLACK_KNIGHT; // чёрный конь
							break;
						case 'p':
							p[nextLine][nextField++] = Types.BLACK_PAWN; // чёрная пешка
							break;
						case 'q':
							p[nextLine][nextField++] = Types.BLACK_CHESS_QUEEN; // чёрный ферзь
							break;
						case 'r':
							p[nextLine][nextField++] = Types.BLACK_ROOK_M; // чёрная ладья
							break;
						default:
							// считаем что здесь цифра

							nextField += Character.digit(lines[i].charAt(j), 10);

							break;
					}
				}
				nextLine++;
			}
			// далее установим актуальные значения для рокировки
			// если король и ладьи стоят на исходных полях и есть права на рокировку, отмечаем это
			if((p[2][6] == Types.BLACK_KING_M) && (elements[2].indexOf("k") != -1 || elements[2].indexOf("q") != -1)) {
				p[2][6] = Types.BLACK_KING; // чёрный король может сделать рокировку
			}
			if((p[9][6] == Types.WHITE_KING_M) && (elements[2].indexOf("K") != -1 || elements[2].indexOf("Q") != -1)) {
				p[9][6] = Types.WHITE_KING; // белый король может сделать рокировку
			}
			if((p[2][2] == Types.BLACK_ROOK_M) && elements[2].indexOf("q") != -1) {
				p[2][2] = Types.BLACK_ROOK; // чёрная ладья может сделать рокировку с длинной стороны
			}
			if((p[2][9] == Types.BLACK_ROOK_M) && elements[2].indexOf("k") != -1) {
				p[2][9] = Types.BLACK_ROOK; // чёрная ладья может сделать рокировку с коротокой стороны
			}
			if((p[9][2] == Types.WHITE_ROOK_M) && elements[2].indexOf("Q") != -1) {
				p[9][2] = Types.WHITE_ROOK; // белая ладья может сделать рокировку с длинной стороны
			}
			if((p[9][9] == Types.WHITE_ROOK_M) && elements[2].indexOf("K") != -1) {
				p[9][9] = Types.WHITE_ROOK; // белая ладья может сделать рокировку с короткой стороны
			}

			// теперь применим сформированную позицию
			setPosition(p);
			// The position is remembered so that reset and firstMove start from it instead of the
			// standard opening position.
			fenPosition = p;
		} else {
			// An empty FEN clears the stored start, and reset falls back to the standard position.
			fenPosition = null;
		}
		return color;
	}

	/**
	 * Установка последовательности ходов игры из строки и цвета первого хода
	 * @param movesString строка с ходами
	 * @param firstMoveColor цвет первого хода
	 * @return true если удалось преобразовать
	 */
	public boolean setMovesFromString(String movesString, int firstMoveColor) {
		boolean result = false;

		// подготовим текст
		String preparedText = Types.prepareText(movesString);

		// разбираем её на ходы (по пробелу)

		String[] moves=preparedText.split(" ");

		if((moves.length > 0) && (generator != null)) {
			gameMoves = new LinkedList<>();
			mode = BoardMode.History;

			// Определим цвет первого хода

			int color = firstMoveColor;
			currentColor = firstMoveColor;

			// для разбора ходов создадим новую доску с текущей позицией

			Board _board = new Board();
			// Moves are parsed on a separate board, so fBoard does not change. firstMove later
			// rebuilds fBoard from fenPosition or the standard position, so the board should stand
			// at that same start when this is called.
			_board.setPosition(fBoard.getPosition());

			for(int i=0; i<moves.length; i++) {
				// каждый ход
				// генерируем все доступные ходы
				// ищем в списке ходов нужный (преобразуя запись хода)
				// проигрываем ход

				if((moves[i].length() == 0) || moves[i].charAt(moves[i].length()-1) == '.' || moves[i].charAt(0) == '$') {
					continue;
				}

				// сформировать все легальные ходы для заданного цвета и позиции

				List<Move> movesList = generator.generateLegalMoves(_board,color);

				// преобразуем запись хода в ход.

				Move move = Types.strToMove(moves[i], _board.getPosition(), color, movesList); // нужная позиция для разбора

				if(move != null) {
					// проигрываем ход (чтобы бралось правильно)

					if((move.srcX != 0) && (move.srcY != 0) && (move.dstX != 0) && (move.dstY != 0)) {
						_board.makeMove(move);

						gameMoves.add(move);
					}
				}

				// The colour alternates for every token that gets this far, even when it did not
				// match a legal move.
				if(color == Types.WHITE_FIGURE) {
					color = Types.BLACK_FIGURE;
				} else {
					color = Types.WHITE_FIGURE;
				}
			}

			firstMove();

			result = true;

			invalidate();
		}

		// отобразим ходы в элементе отображения хода игры

		if(gameTextView != null) {
			gameTextView.setText(preparedText);
		}

		return result;
	}

	/**
	 * Установка элемента TextView для отображения хода игры
	 * @param v ссылка на панель
	 */
	public void setGameTextView(TextView v) {
		gameTextView = v;
	}

	/**
	 * Получение элемента TextView для отображения хода игры
	 * @return ссылка на панель
	 */
	public TextView getGameTextView() {
		return gameTextView;
	}

	/**
	 * Отображение начальной позиции игры
	 */
	public void firstMove() {
		// вернёмся к началу партии

		currentGameMove = 0;

		// сбросим текущее поле
		reset();

		invalidate();
	}

	/**
	 * Отображение конечной позиции игры
	 */
	public void lastMove() {
		if(gameMoves != null) {
			while(currentGameMove < gameMoves.size()) {
				// следующий ход с проигрыванием ходов
				nextMoveWithoutHandler();
			}

			invalidate();
		}
	}

	/**
	 * Отображение следующего хода в серии ходов партии
	 */
	public void nextMove() {
		if((gameMoves != null) && (currentGameMove < gameMoves.size())) {
			// сбросим выбираемые поля
			clearSelectFields();

			// The counter advances before playing, so it counts moves already applied to fBoard.
			Move move = gameMoves.get(currentGameMove++);

			// сделаем ход

			fBoard.makeMove(move);

			// отобразим ход

			selectMove(move);

			invalidate();

			if(moveListener != null) {
				// оповестим о сделанном ходе
				moveListener.onMove();
			}
		}
	}

	/**
	 * Отображение следующего хода в серии ходов партии без оповещения обработчика
	 */
	public void nextMoveWithoutHandler() {
		if((gameMoves != null) && (currentGameMove < gameMoves.size())) {
			// сбросим выбираемые поля
			clearSelectFields();

			Move move = gameMoves.get(currentGameMove++);

			// сделаем ход

			fBoard.makeMove(move);

			// отобразим ход

			selectMove(move);

			invalidate();
		}
	}

	/**
	 * Отображение предыдущего хода в серии ходов партии
	 */
	public void prevMove() {
		// Stepping back undoes the board move and clears the highlights, but does not show the
		// earlier move.
		if((gameMoves != null) && (gameMoves.size() > 0) && (currentGameMove > 0) && (currentGameMove <= gameMoves.size())) {
			// сбросим выбираемые поля
			clearSelectFields();

			// отменим ход

			fBoard.unmakeMove();

			currentGameMove--;

			invalidate();
		}
	}

	/**
	 * Получение количества текущих ходов
	 * @return количество текущих ходов
	 */
	public int getCountMoves() {
		return fBoard.getCountMoves();
	}

	/**
	 * Получение количества ходов игры
	 * @return количество ходов игры
	 */
	public int getCountGameMoves() {
		// This needs the game list that setMovesFromString fills.
		return gameMoves.size();
	}

	/**
	 * Получение номера текущего хода
	 * @return номер текущего хода
	 */
	public int getCurrentMove() {
		return currentGameMove;
	}

	/**
	 * Поворот доску на 180 градусов
	 */
	public void rotate() {
		// Rotation is ignored during animation because the animation coordinates are computed for
		// one orientation.
		if(!isAnimation) {
			isRotation = !isRotation;
			invalidate();
		}
	}

	/**
	 * Получение состояния вращения доски
	 * @return true если поле повёрнуто на 180 градусов
	 */
	public boolean getRotate() {
		return isRotation;
	}

	/**
	 * Установка состояния вращения доски
	 * @param value true если поле повёрнуто на 180 градусов
	 */
	public void setRotate(boolean value) {
		isRotation = value;
		invalidate();
	}

	/**
	 * Сброс настроек и позиции поля
	 */
	public void reset() {
		currentMove = Types.getEmptyMove(); // ход
		currentField = 0; // поле
		whiteRepeatCount = 0;
		blackRepeatCount = 0;

		clearSelectFields(); // поля
		clearHiddenFigures(); // скрытые фигуры
		clearLegalMovesFields(); // поля для легальных ходов

		// A fresh board is made so undo history does not carry over. Repetition counters are reset
		// with it.
		fBoard = new Board();
		fBoard.setPosition(fenPosition != null ? fenPosition : Types.INIT_CHESS_POSITION);
	}

	/**
	 * Попытка сделать ход
	 * @param move ход
	 */
	public void makeMove(Move move) {
		// сбросим выбираемое поле
		clearSelectFields();
		clearLegalMovesFields();
		clearHiddenFigures();

		// An empty move clears the highlights and does nothing else.
		if(!Types.moveIsEmpty(move)) {
			if(animation) { // анимация
				animationMove(move);
			} else { // обычное перемещение
				simpleMove(move);
			}
		}
	}

	/**
	 * Отмена хода
	 */
	public void unmakeMove() {
		if(mode != BoardMode.HumanVsHuman) {
			// Outside human-vs-human play, player1 must be set. Its search is stopped if it is the
			// side to move before the move is taken back.
			if(currentColor == player1.color) {
				player1.stopSearch();
			}
		}

		fBoard.unmakeMove();

		clearSelectFields();
		clearLegalMovesFields();
		clearHiddenFigures();

		currentMove = Types.getEmptyMove();
		currentField = 0;

		// The turn flips on every undo, and the undone move's repetition key is dropped.
		currentColor = (currentColor == Types.WHITE_FIGURE) ? Types.BLACK_FIGURE : Types.WHITE_FIGURE;
		if(currentColor == Types.WHITE_FIGURE && whiteRepeatCount > 0) {
			whiteRepeatCount--;
		} else if(currentColor == Types.BLACK_FIGURE && blackRepeatCount > 0) {
			blackRepeatCount--;
		}

		invalidate();
	}

	/**
	 * Добавление выбранного поля
	 * @param field выбранное поле
	 */
	public void addSelectField(SelectFieldCoord field) {
		// добавим поле
		selectFields.add(field);

		invalidate();
	}

	/**
	 * Добавление выбранного поля
	 * @param x         координата x
	 * @param y         координата y
	 * @param color     цвет выделения
	 */
	public void addSelectField(byte x, byte y, int color) {
		SelectFieldCoord sfc = new SelectFieldCoord();
		sfc.x = x;
		sfc.y = y;
		sfc.color = color;

		// добавим поле
		selectFields.add(sfc);

		invalidate();
	}

	/**
	 * Сброс выбранных полей
	 */
	public void clearSelectFields() {
		selectFields.clear();
		invalidate();
	}

	/**
	 * Выбор полей со всеми возможными ходами для заданной фигуры
	 * @param x координата x выбранной фигуры
	 * @param y координата y выбранной фигуры
	 * @param color цвет отображения хода
	 */
	public void selectLegalMoves(byte x, byte y, int color) {
		List<Move> _moves = generator.generateLegalMoves(fBoard, currentColor);

		Move _move;

		// запустить цикл

		for(int i=0; i<_moves.size(); i++) {
			// для каждого хода проверим

			_move = _moves.get(i);

			if(x == (_move.srcX - 2) && y == (_move.srcY - 2)) {
				// добавим это поле для хода

				SelectFieldCoord sfc = new SelectFieldCoord();

				sfc.x = (byte) (_move.dstX - 2);
				sfc.y = (byte) (_move.dstY - 2);
				sfc.color = color;

				// добавим поле
				legalMovesFields.add(sfc);
			}
		}

		invalidate();
	}

	/**
	 * Сброс выбранных полей с ходами
	 */
	public void clearLegalMovesFields() {
		legalMovesFields.clear();
		invalidate();
	}

	/**
	 * Установка нового скина для полей
	 * @param skin новый набор скинов
	 */
	public void setFieldsSkin(int skin) {
		// An unknown skin index keeps the current field skin.
		switch(skin) {
			case 0:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
				break;
			case 1:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.red);
				break;
			case 2:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
				break;
			case 3:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.green);
				break;
			case 4:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.gray);
				break;
			case 5:
				currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.maple);
				break;
		}

		invalidate();
	}

	/**
	 * Установка нового скина для фигур
	 * @param skin новый набор скинов
	 */
	public void setFiguresSkin(int skin) {
		// An unknown skin index keeps the current piece skins.
		switch(skin) {
			case 0: // стандартный

				loadDefaultSkin();

				break;

			case 1: // современный

				loadModernSkin();

				break;

			case 2: // новый

				loadNewSkin();

				break;
		}

		invalidate();
	}

	/**
	 * Загрузка стандартного скина
	 */
	private void loadDefaultSkin() {
		blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_pawn);
		blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_knight);
		blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_bishop);
		blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_rook);
		blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_queen);
		blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_black_king);
		whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_pawn);
		whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_knight);
		whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_bishop);
		whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_rook);
		whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_queen);
		whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_white_king);
	}

	/**
	 * Загрузка современного скина
	 */
	private void loadModernSkin() {
		blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_pawn);
		blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_knight);
		blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_bishop);
		blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_rook);
		blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_queen);
		blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_black_king);
		whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_pawn);
		whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_knight);
		whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_bishop);
		whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_rook);
		whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_queen);
		whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.modern_white_king);
	}

	/**
	 * Загрузка нового скина
	 */
	private void loadNewSkin() {
		blackPawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_pawn);
		blackKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_knight);
		blackBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_bishop);
		blackRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_rook);
		blackQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_queen);
		blackKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_black_king);
		whitePawnSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_pawn);
		whiteKnightSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_knight);
		whiteBishopSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_bishop);
		whiteRookSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_rook);
		whiteQueenSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_queen);
		whiteKingSkin = BitmapFactory.decodeResource(getResources(), R.drawable.new_white_king);
	}

	/**
	 * Отображение текущего хода в игре
	 */
	private void setGameText() {
		if(mode == BoardMode.History) { // в режиме просмотра отображаем все ходы партии
			setGameTextFromMoves(gameMoves);
		} else { // в остальных режимах отображаем ходы доски
			setGameTextFromMoves(fBoard.getMoves());
		}
	}

	/**
	 * Отображение текущего хода в игре из текста
	 * @param gameText текст партии
	 */
	private void setGameTextFromText(String gameText) {
		if(gameTextView != null) {
			if(gameText.length() > 0) {
				String[] moves = gameText.split(" ");
				String text = "";
				int i;
				int j = 1;

				for(i = 0; i < moves.length; i++) {
					if(i % 2 == 0) { // белый
						if(i != 0) {
							text += " ";
						}
						text += Integer.toString(j) + ". ";
					} else { // чёрный
						j++;
					}

					if((moves[i].equals("o-o")) || (moves[i].equals("o-o-o"))) {
						text += moves[i] + " ";
					} else {
						if(moves[i].length() >= 4) {
							text += moves[i].substring(2) + " ";
						}
					}
				}
				gameTextView.setText(text);
			}
		}
	}

	/**
	 * Отображение текущего хода в игре из ходов
	 * @param _moves список ходов
	 */
	private void setGameTextFromMoves(List<Move> _moves) {
		if(gameTextView != null) {
			if((_moves != null) && (_moves.size() > 0)) {
				String text = "";
				int i;
				int j = 1;
				int n = 0;
				boolean castling = false;
				String _move;
				Board _board = new Board();
				// The moves are replayed from the game's start, as reset sets it.
				_board.setPosition(fenPosition != null ? fenPosition : Types.INIT_CHESS_POSITION);
				Move _m;

				for(i = 0; i < _moves.size(); i++) {
					// A castling is stored as a king move followed by a rook move. The rook entry
					// is skipped and n is not advanced, so move numbering stays right.
					if(castling) { // если прошлый ход был рокировкой, то текущий (ход ладьи) пропускаем
						castling = false;
					} else {
						_m = _moves.get(i);

						// The move is played first so that its destination square holds the piece
						// whose letter is written.
						_board.makeMove(_m);

						_move = Types.moveToStr(_m);

						if(n % 2 == 0) { // белый
							if(n != 0) {
								text += " ";
							}
							text += Integer.toString(j) + ". ";
						} else { // чёрный
							j++;
						}

						if((_move.equals("o-o")) || (_move.equals("o-o-o"))) {
							text += _move + " ";
							castling = true;
						} else {
							if(_move.length() >= 4) {
								// возьмём поле на котором стоит фигура (высчитывается из последнего хода)
								int[][] p = _board.getPosition();

								// поставим первую букву как фигуру
								switch(p[_m.dstY][_m.dstX] & 0xFC) {
									case Types.KNIGHT: // конь
										text += abbr[4];
										break;
									case Types.BISHOP: // слон
										text += abbr[3];
										break;
									case Types.ROOK: // ладья с правом рокировки
										text += abbr[2];
										break;
									case Types.QUEEN: // ферзь
										text += abbr[1];
										break;
									case Types.KING: // король с правом рокировки
										text += abbr[0];
										break;
									case Types.ROOK_M: // ладья
										text += abbr[2];
										break;
									case Types.KING_M: // король
										text += abbr[0];
										break;
								}

								// затем запись хода без первых символов
								text += _move.substring(2) + " ";
							}
						}

						n++;
					}
				}

				gameTextView.setText(text);
			}
		}
	}

	/**
	 * Получение размера клетки поля
	 * @return размер клетки поля
	 */
	public int getFieldSize() {
		int w = getWidth();
		// The width is rounded up: 1000 px gives 125, and 1001 px gives 126, so the eight cells
		// may exceed the width by up to 7 px.
		return (int) Math.ceil(w / 8.0);
	}

	/**
	 * Установка размера шахматной доски
	 * @param size размер
	 */
	public void setSize(int size) {
		// This needs the view to have layout params already.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width  = size;
		params.height = size;
		setLayoutParams(params);
	}

	/**
	 * Добавление функции обработчика хода
	 * @param listener функция
	 */
	public void setOnMoveListener(OnMoveListener listener) {
		moveListener = listener;
	}

	/**
	 * Добавление функции обработчика окончания игры
	 * @param listener функция
	 */
	public void setOnGameOverListener(OnGameOverListener listener) {
		gameOverListener = listener;
	}

	/**
	 * Инициализация доски (начальные параметры)
	 */
	private void initBoard() {
		selectFields = new ArrayList<>();
		legalMovesFields = new ArrayList<>();
		hiddenFigures = new ArrayList<>();

		mode = BoardMode.HumanVsHuman;
		animation = true;
		legalMoves = false;
		lastMove = true;

		currentColor = Types.WHITE_FIGURE;
		fBoard = new Board();

		createAnimationTimer(); // создаём таймер анимации
	}

	/**
	 * Загрузка скинов
	 */
	private void loadSkins() {
		currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);

		loadDefaultSkin();

		// The field skin is two squares wide, so one square is half its width. setFieldsSkin does
		// not recompute this value.
		fSkinSizeField   = currentFieldsSkin.getWidth() / 2;
	}

	/**
	 * Отрисовка доски
	 * @param canvasNew холст для рисования
	 */
	@Override
	protected void onDraw(Canvas canvasNew) {
		int w = getWidth();
		int h = getHeight();
		if(w != h) {
			// The view is forced square, using its larger side through the layout params.
			w = h = Math.max(w, h);
			setSize(h);
		}

		canvas = canvasNew;
		draw();
	}

	/**
	 * Отрисовка доски
	 */
	private void draw() {
		fieldSize = getFieldSize();

		canvas.drawColor(Color.WHITE);

		// Draw order gives the layering: squares, then selection tint, then pieces, then move
		// dots, then the moving piece on top.
		drawBoard();
		drawSelectFields();
		drawFigures();
		if(legalMoves) {
			drawLegalMoves();
		}

		if(isAnimation) {
			try {
				// Errors while drawing the moving piece are swallowed so the frame still
				// completes.
				drawAnimationFigure();
			} catch(Exception e) {
				// ошибки отрисовки анимации игнорируются
			}
		}
	}

	/**
	 * Отрисовка поля на холсте
	 */
	private void drawBoard() {
		int i, j, flag;
		Rect srcRect, dstRect;

		for(i=0; i<8; i++) { // строки
			for(j=0; j<8; j++) { // колонки
				flag = 0; // чёрная клетка
				// Cells whose row and column share parity take the right half of the field skin,
				// which holds two squares side by side.
				if(((i % 2 == 0) && (j % 2 == 0)) || ((i % 2 != 0) && (j % 2 != 0))) {
					// белая
					flag = 1;
				}

				// Получим нужную половину скина полей
				srcRect = new Rect(fSkinSizeField*flag, 0, (flag+1)*fSkinSizeField, fSkinSizeField);

				// Отрисуем полученное поле на канвасе
				dstRect = new Rect(fieldSize*j, fieldSize*i, (j+1)*fieldSize, (i+1)*fieldSize);
				canvas.drawBitmap(currentFieldsSkin, srcRect, dstRect, null);
			}
		}
	}

	/**
	 * Отрисовка фигур на холсте
	 */
	private void drawFigures() {
		byte i, j;
		int[][] pos = fBoard.getPosition(); // позиция для отображения
		Rect srcRect, dstRect;
		FieldCoord field;

		for(i=2; i<10; i++) { // строки
			for(j=2; j<10; j++) { // колонки
				switch(pos[i][j]) {
					case Types.WHITE_PAWN: // белая пешка
						currentFiguresSkin = whitePawnSkin;
						break;

					case Types.BLACK_PAWN: // чёрная пешка
						currentFiguresSkin = blackPawnSkin;
						break;

					case Types.WHITE_KNIGHT: // белый конь
						currentFiguresSkin = whiteKnightSkin;
						break;

					case Types.BLACK_KNIGHT: // чёрный конь
						currentFiguresSkin = blackKnightSkin;
						break;

					case Types.WHITE_BISHOP: // белый слон
						currentFiguresSkin = whiteBishopSkin;
						break;

					case Types.BLACK_BISHOP: // чёрный слон
						currentFiguresSkin = blackBishopSkin;
						break;

					case Types.WHITE_ROOK: // белая ладья с правом рокировки
						currentFiguresSkin = whiteRookSkin;
						break;

					case Types.BLACK_ROOK: // чёрная ладья с правом рокировки
						currentFiguresSkin = blackRookSkin;
						break;

					case Types.WHITE_CHESS_QUEEN: // белый ферзь
						currentFiguresSkin = whiteQueenSkin;
						break;

					case Types.BLACK_CHESS_QUEEN: // чёрный ферзь
						currentFiguresSkin = blackQueenSkin;
						break;

					case Types.WHITE_KING: // белый король с правом рокировки
						currentFiguresSkin = whiteKingSkin;
						break;

					case Types.BLACK_KING: // чёрный король с правом рокировки
						currentFiguresSkin = blackKingSkin;
						break;

					case Types.WHITE_ROOK_M: // белая ладья
						currentFiguresSkin = whiteRookSkin;
						break;

					case Types.BLACK_ROOK_M: // чёрная ладья
						currentFiguresSkin = blackRookSkin;
						break;

					case Types.WHITE_KING_M: // белый король
						currentFiguresSkin = whiteKingSkin;
						break;

					case Types.BLACK_KING_M: // чёрный король
						currentFiguresSkin = blackKingSkin;
						break;

					default:
						continue; // если ничего не найдено то переходим к следующей фигуре
				}

				// фигура рисуется целиком из своего скина
				fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
				fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();

				srcRect = new Rect(0, 0, fFiguresSizeFieldWidth, fFiguresSizeFieldHeight);

				// отрисуем нужную фигуру

				field = new FieldCoord();

				if(isRotation) { // вращаем
					// Board array indices run 2..9, and 11-j-2 turns them into rotated screen
					// cells: j=2 gives 7, j=9 gives 0. This matches the 7-x used for selected
					// fields.
					field.x = (byte) (11-j-2);
					field.y = (byte) (11-i-2);
				} else { // не вращаем
					// Array index minus 2 gives the screen cell 0..7 when the board is not
					// rotated.
					field.x = (byte) (j-2);
					field.y = (byte) (i-2);
				}

				dstRect = new Rect(field.x * fieldSize, field.y * fieldSize, (field.x+1) * fieldSize, (field.y+1) * fieldSize);

				// A hidden piece's square is repainted from the field skin instead of drawing the
				// piece.
				if(fieldIsHidden(field)) {
					int flag = 0; // чёрная клетка

					// определим цвет клетки
					if(((i % 2 == 0) && (j % 2 == 0)) || ((i % 2 != 0) && (j % 2 != 0))) {
						// белая
						flag = 1;
					}

					Rect srcRect1 = new Rect(fSkinSizeField*flag, 0, (flag+1)*fSkinSizeField, fSkinSizeField);
					canvas.drawBitmap(currentFieldsSkin, srcRect1, dstRect, null);
				} else { // просто рисуем фигуру
					canvas.drawBitmap(currentFiguresSkin, srcRect, dstRect, null);
				}
			}
		}
	}

	/**
	 * Отрисовка выбранных полей под указанным цветом
	 */
	private void drawSelectFields() {
		if(selectFields.size() > 0) {
			for(int i=0; i<selectFields.size(); i++) {
				// Отрисуем нужное поле полупрозрачным цветом

				SelectFieldCoord field = selectFields.get(i);

				byte x, y;

				if(isRotation) { // вращаем
					x = (byte) (7-field.x);
					y = (byte) (7-field.y);
				} else { // не вращаем
					x = field.x;
					y = field.y;
				}

				Rect rect = new Rect(fieldSize*x, fieldSize*y, (x+1)*fieldSize, (y+1)*fieldSize);
				Paint paint = new Paint();
				paint.setColor(field.color);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
			}
		}
	}

	/**
	 * Отрисовка выбранных полей с ходами под указанным цветом
	 */
	private void drawLegalMoves() {
		if(legalMovesFields.size() > 0) {
			for(int i=0; i<legalMovesFields.size(); i++) {
				// Отрисуем точку полупрозрачным цветом

				SelectFieldCoord field = legalMovesFields.get(i);

				byte x, y;

				if(isRotation) { // вращаем
					x = (byte) (7-field.x);
					y = (byte) (7-field.y);
				} else { // не вращаем
					x = field.x;
					y = field.y;
				}

				float cx = fieldSize*x+(fieldSize/2);
				float cy = fieldSize*y+(fieldSize/2);
				Paint paint = new Paint();
				paint.setColor(field.color);
				paint.setStyle(Paint.Style.FILL);
				// The dot radius is a quarter of the cell: fieldSize 125 gives 62*0.5 = 31.
				canvas.drawCircle(cx, cy, (float)((fieldSize/2)*0.5), paint);
			}
		}
	}

	/**
	 * Отрисовка фигуры на холсте для анимации
	 */
	private void drawAnimationFigure() {
		int i, j;
		int[][] pos = fBoard.getPosition(); // позиция для отображения
		Rect srcRect, dstRect;

		i = currentMove.srcY;
		j = currentMove.srcX;

		// The animated piece is looked up on its source square. An unknown code draws nothing.
		switch(pos[i][j]) {
			case Types.WHITE_PAWN: // белая пешка
				currentFiguresSkin = whitePawnSkin;
				break;

			case Types.BLACK_PAWN: // чёрная пешка
				currentFiguresSkin = blackPawnSkin;
				break;

			case Types.WHITE_KNIGHT: // белый конь
				currentFiguresSkin = whiteKnightSkin;
				break;

			case Types.BLACK_KNIGHT: // чёрный конь
				currentFiguresSkin = blackKnightSkin;
				break;

			case Types.WHITE_BISHOP: // белый слон
				currentFiguresSkin = whiteBishopSkin;
				break;

			case Types.BLACK_BISHOP: // чёрный слон
				currentFiguresSkin = blackBishopSkin;
				break;

			case Types.WHITE_ROOK: // белая ладья с правом рокировки
				currentFiguresSkin = whiteRookSkin;
				break;

			case Types.BLACK_ROOK: // чёрная ладья с правом рокировки
				currentFiguresSkin = blackRookSkin;
				break;

			case Types.WHITE_CHESS_QUEEN: // белый ферзь
				currentFiguresSkin = whiteQueenSkin;
				break;

			case Types.BLACK_CHESS_QUEEN: // чёрный ферзь
				currentFiguresSkin = blackQueenSkin;
				break;

			case Types.WHITE_KING: // белый король с правом рокировки
				currentFiguresSkin = whiteKingSkin;
				break;

			case Types.BLACK_KING: // чёрный король с правом рокировки
				currentFiguresSkin = blackKingSkin;
				break;

			case Types.WHITE_ROOK_M: // белая ладья
				currentFiguresSkin = whiteRookSkin;
				break;

			case Types.BLACK_ROOK_M: // чёрная ладья
				currentFiguresSkin = blackRookSkin;
				break;

			case Types.WHITE_KING_M: // белый король
				currentFiguresSkin = whiteKingSkin;
				break;

			case Types.BLACK_KING_M: // чёрный король
				currentFiguresSkin = blackKingSkin;
				break;

			default:
				currentFiguresSkin = null;
				break;
		}

		if(currentFiguresSkin != null) {
			// получим нужную часть скина

			fFiguresSizeFieldWidth = currentFiguresSkin.getWidth();
			fFiguresSizeFieldHeight = currentFiguresSkin.getHeight();

			srcRect = new Rect(0, 0, fFiguresSizeFieldWidth, fFiguresSizeFieldHeight);

			// отрисуем нужную фигуру

			dstRect = new Rect(animationFigureLeft, animationFigureTop, animationFigureLeft+fieldSize, animationFigureTop+fieldSize);

			canvas.drawBitmap(currentFiguresSkin, srcRect, dstRect, null);
		}
	}

	/**
	 * Проверка на установку скрытой фигуры на данном поле
	 * @param field поле
	 * @return true если на данном поле находится скрытая фигура
	 */
	private boolean fieldIsHidden(FieldCoord field) {
		boolean result = false;

		for(int i=0; i<hiddenFigures.size(); i++) {
			if((hiddenFigures.get(i).x == field.x) && (hiddenFigures.get(i).y == field.y)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Обработчик нажатия пользователем
	 * @param ev информация о нажатии
	 */
	private void userTapped(MotionEvent ev) {
		// Taps are accepted only on a human's turn, with a generator set and currentColor not
		// zero.
		if(	(!isAnimation) &&
				((mode == BoardMode.HumanVsHuman) || (mode == BoardMode.HumanVsComp && currentColor == Types.WHITE_FIGURE) ||
				 (mode == BoardMode.CompVsHuman && currentColor == Types.BLACK_FIGURE)) &&
				(generator != null) && (currentColor != 0)) {
			Move _m;
			byte x, y; // координата тапнутого поля

			// The tap is turned into a cell 0..7. Moves use array indices, so cells are compared
			// as x+2 and y+2.
			x = (byte) Math.floor(ev.getX()/fieldSize);
			y = (byte) Math.floor(ev.getY()/fieldSize);

			// Taps are mapped back to unrotated cells before they are compared with moves.
			if(isRotation) { // вращаем
				x = (byte) (7-x);
				y = (byte) (7-y);
			}

			List<Move> moves = generator.generateLegalMoves(fBoard, currentColor);

			if(moves.size() > 0) {
				for (int i = 0; i < moves.size(); i++) { // каждый ход
					_m = moves.get(i);
					if(selectFields.size() > 0) {
						// если ход является взятием и начинается с выделенного поля

						if((Types.moveIsCapture(_m)) && (_m.srcX == (selectFields.get(0).x + 2)) && (_m.srcY == (selectFields.get(0).y + 2))) {
							// остальные выделенные поля должны совпадать с полем назначения хода

							boolean cancel=false;
							for(int j=0; j<selectFields.size()-1; j++) {
								if((_m.dstX != (selectFields.get(j+1).x+2)) || (_m.dstY != (selectFields.get(j+1).y+2))) {
									cancel=true;
									break;
								}
							}

							if(!cancel) {
								// если нажато поле назначения, делаем ход
								if((_m.dstX == (x+2)) && (_m.dstY == (y+2))) {
									makeMove(moves.get(i));
									// One move a tap: a promotion's other pieces share its squares.
									break;
								}
							}
						} else {
							// если ход не взятие (ход)

							if((moves.get(i).srcX == (selectFields.get(0).x+2)) && (moves.get(i).srcY == (selectFields.get(0).y+2)) && (moves.get(i).dstX == (x+2)) && (moves.get(i).dstY == (y+2))) {
								// если совпадает поле следующего куда надо поставить фигуру
								// то значит можно сделать ход

								makeMove(moves.get(i));
								break;
							} else if((moves.get(i).srcX == (x+2)) && (moves.get(i).srcY == (y+2))) {
								// иначе сбрасываем выделение
								// если здесь оказалась фигура, то выбираем её

								clearSelectFields();
								clearLegalMovesFields();
								addSelectField(x, y, SELECTION_COLOR);
								selectLegalMoves(x, y, LEGAL_MOVES_COLOR);

								// The loop stops after the first move from the tapped square, so
								// the piece is selected once.
								break;
							}
						}
					} else {
						// если ничего не выбрано (выбираем нужную фигуру)

						if((moves.get(i).srcX == (x+2)) && (moves.get(i).srcY == (y+2))) {
							// проверка на совпадение по координате

							clearSelectFields();
							clearLegalMovesFields();
							addSelectField(x, y, SELECTION_COLOR);
							selectLegalMoves(x, y, LEGAL_MOVES_COLOR);

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Перемещение фигуры с анимацией
	 * @param move ход для совершения
	 */
	private void animationMove(Move move) {
		currentMove = move;
		currentField = 0;

		FieldCoord fc = new FieldCoord();

		if(isRotation) { // вращаем
			fc.x = (byte) (11 - move.srcX - 2);
			fc.y = (byte) (11 - move.srcY - 2);
		} else { // не вращаем
			fc.x = (byte) (move.srcX - 2);
			fc.y = (byte) (move.srcY - 2);
		}

		// The source square is hidden while a separate copy of the piece travels across the board.
		addHiddenFigure(fc);

		fieldSize = getFieldSize();

		animationFigureLeft = fc.x*fieldSize;
		animationFigureTop = fc.y*fieldSize;

		// A cancelled java.util.Timer cannot schedule again and a TimerTask cannot be scheduled
		// twice, so a new timer and task are made for every animated move.
		createAnimationTimer();
		startAnimation();
	}

	/**
	 * Простое перемещение фигур на одно поле
	 * @param move ход для совершения
	 */
	private void simpleMove(Move move) {
		if(Types.moveIsEmpty(move)) {
			return;
		}

		// сделаем ход (вторая часть рокировки уже сделана доской)

		if(!move.castling || !Types.movesIsEqual(move, fBoard.getLastMove())) {
			fBoard.makeMove(move);
		}


		// сбросим выбираемые поля и установим актуальные

		clearSelectFields();
		clearHiddenFigures();
		clearLegalMovesFields();

		// отобразим ход

		selectMove(move);

		// запросим перерисовку

		invalidate();

		// сбросим значения текущего хода и хода анимации

		currentMove = Types.getEmptyMove();
		currentField = 0;

		if(move.castling) { // ход является рокировкой
			int[][] p = fBoard.getPosition();

			// если на поле назначения король, отобразим ещё и ход ладьи

			if((p[move.dstY][move.dstX] & 0x20) == 32) {
				makeMove(fBoard.getLastMove());
				return;
			}
		}

		isAnimation = false;

		if(moveListener != null) { // оповестим что сделан ход
			moveListener.onMove();
		}

		setGameText();

		// проверим условие завершения игры

		List<Move> moves = generator.generateLegalMoves(fBoard, (currentColor == Types.WHITE_FIGURE) ? Types.BLACK_FIGURE : Types.WHITE_FIGURE);

		GameResult drawResult = isDraw(moves);

		//   - нет ходов у следующего игрока: мат или пат
		//   - либо ничья по другим правилам

		if((moves.size() == 0) || (drawResult != GameResult.None)) {
			// игра завершена

			if(gameOverListener != null) {
				// currentColor here is still the side that made the last move.
				gameOverListener.onGameOver(currentColor, drawResult);
			}
		} else {
			// меняем текущий ход

			currentColor = (currentColor == Types.WHITE_FIGURE) ? Types.BLACK_FIGURE : Types.WHITE_FIGURE;

			updateCapturedFields();

			switchClocks();

			playerSearch();
		}
	}

	/**
	 * Проверка ничейной ситуации на доске
	 * @param moves возможные ходы следующего игрока
	 * @return результат проверки (GameResult.None если ничьей нет)
	 */
	private GameResult isDraw(List<Move> moves) {
		GameResult result = GameResult.None;
		Move lastMove = fBoard.getLastMove();

		// No legal moves and no check on the last move means stalemate. With check, the empty list
		// is left to the caller as mate.
		if((moves.size() == 0) && (!lastMove.check)) {
			// пат - игра переходит в ничейную стадию
			result = GameResult.DrawStalemate;
		} else if(isRepetitionPosition()) {
			// троекратное повторение позиции
			result = GameResult.DrawRepetitionPosition;
		} else if(isInsufficientMaterial()) {
			// недостаток материала
			result = GameResult.DrawInsufficientMaterial;
		}

		return result;
	}

	/**
	 * Проверка ничейной ситуации - троекратное повторение позиции
	 * @return result  ничья или нет
	 */
	private boolean isRepetitionPosition() {
		boolean result;

		// This runs while currentColor is still the side that just moved, because the turn is
		// switched only after the game-over check. The stored key is a side effect, so this method
		// must run once per completed move. It does not run when the position is stalemate.
		long newKey = Hash.getPositionKey(fBoard, currentColor);
		result = false;

		// теперь запоминаем ключ
		if(currentColor == Types.WHITE_FIGURE) {
			whiteKeys[whiteRepeatCount] = newKey;
			whiteRepeatCount++;
		} else {
			blackKeys[blackRepeatCount] = newKey;
			blackRepeatCount++;
		}

		// проверяем что записано минимум 5 ключей и последний ключ совпадает с ключами 2 и 4 позиции назад
		long[] currentKeys;

		if(currentColor == Types.WHITE_FIGURE) {
			currentKeys = whiteKeys;
		} else {
			currentKeys = blackKeys;
		}

		// The stored key count of whichever side just moved.
		int repeatCount;

		if(currentColor == Types.WHITE_FIGURE) {
			repeatCount = whiteRepeatCount;
		} else {
			repeatCount = blackRepeatCount;
		}

		// Keys are stored per side, so indices n-1, n-3 and n-5 are this side's positions two and
		// four of its own moves apart. With a count of 5 this compares indices 4, 2 and 0. Fewer
		// than 5 stored keys never counts as a repetition.
		if((repeatCount >= 5) && (currentKeys[repeatCount-1] == currentKeys[repeatCount-3]) && (currentKeys[repeatCount-1] == currentKeys[repeatCount-5])) {
			result = true;
		}

		return result;
	}

	/**
	 * Проверка ничейной ситуации - недостаток материала
	 * @return result  ничья или нет
	 */
	private boolean isInsufficientMaterial() {
		List<Field> whitePieces, blackPieces;
		Field piece;
		int whiteMaterial = 0, blackMaterial = 0;

		boolean isDraw = true;

		whitePieces = fBoard.getWhiteFigures();
		for(int i=0; i<whitePieces.size(); i++) {
			piece = whitePieces.get(i);
			if(piece.enable) {
				// Masking with 0b111100 drops the two low colour bits (1 white, 2 black), so both
				// colours share one case. Knights and bishops count 1, kings 0, and anything else
				// counts 2.
				switch(piece.figure & 0b111100) {
					case Types.KNIGHT:
						whiteMaterial++; // конь
						break;
					case Types.BISHOP:
						whiteMaterial++; // слон
						break;
					case Types.KING:
						whiteMaterial += 0; // король с правом рокировки
						break;
					case Types.KING_M:
						whiteMaterial += 0; // король
						break;
					default:
						whiteMaterial += 2; // все остальные фигуры
						break;
				}
			}
		}

		blackPieces = fBoard.getBlackFigures();
		for(int i=0; i<blackPieces.size(); i++) {
			piece = blackPieces.get(i);
			if(piece.enable) {
				switch(piece.figure & 0b111100) {
					case Types.KNIGHT:
						blackMaterial++; // конь
						break;
					case Types.BISHOP:
						blackMaterial++; // слон
						break;
					case Types.KING:
						blackMaterial += 0; // король с правом рокировки
						break;
					case Types.KING_M:
						blackMaterial += 0; // король
						break;
					default:
						blackMaterial += 2; // все остальные фигуры
						break;
				}
			}
		}

		// A side with at most one minor piece cannot mate. K+N vs K gives 1/0, a draw. K+B vs K+N
		// gives 1/1, also a draw. Two knights give 2, which is not a draw.
		if((whiteMaterial > 1) || (blackMaterial > 1)) { // материала достаточно для мата
			isDraw = false;
		}

		return isDraw;
	}

	/**
	 * Обновление информации о полях под боем для генератора
	 */
	private void updateCapturedFields() {
		// Формируем информации о возможности взять каждое поле

		generator.setBoard(fBoard);
		// Attacked-field maps for both colours are rebuilt after every move.
		int[][] whiteCapturedFields = generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, Types.WHITE_FIGURE);
		generator.setWhiteCapturedFields(whiteCapturedFields);

		// Формируем информации о возможности взять каждое поле

		int[][] blackCapturedFields = generator.getCapturedFields((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, Types.BLACK_FIGURE);
		generator.setBlackCapturedFields(blackCapturedFields);
	}

	/**
	 * Переключение таймеров на следующий ход
	 */
	private void switchClocks() {
		// currentColor is already the side to move, whose clock runs.
		if(currentColor == Types.BLACK_FIGURE) {
			// The clocks switch only when both are set.
			if(whiteClock != null && blackClock != null){
				whiteClock.stop();
				blackClock.start();
			}
		} else {
			if(whiteClock != null && blackClock != null){
				blackClock.stop();
				whiteClock.start();
			}
		}
	}

	/**
	 * Запуск поиска для игрока, использующего движок
	 */
	private void playerSearch() {
		if((mode == BoardMode.CompVsComp) || (mode == BoardMode.HumanVsComp) || (mode == BoardMode.CompVsHuman)) {
			// player1 is checked first. player2 is asked to search only in comp-vs-comp mode.
			if((player1 != null) && (currentColor == player1.color)) {
				player1.setPosition(fBoard.getPosition(), currentColor);
				player1.search();
			} else if((mode == BoardMode.CompVsComp) && (player2 != null) && (currentColor == player2.color)) {
				player2.setPosition(fBoard.getPosition(), currentColor);
				player2.search();
			}
		}
	}

	/**
	 * Отображение выполненного хода
	 * @param move ход
	 */
	private void selectMove(Move move) {
		// The last move is highlighted only when lastMove is on. Cells are array indices minus 2.
		if(lastMove) { // последний ход
			addSelectField((byte) (move.srcX-2), (byte) (move.srcY-2), SELECTION_COLOR);
			addSelectField((byte) (move.dstX-2), (byte) (move.dstY-2), SELECTION_COLOR);
		}
	}

	/**
	 * Создание таймера для анимации
	 */
	private void createAnimationTimer() {
		// Таймер срабатывает каждые animationSpeed миллисекунд,
		// а отрисовка выполняется через обработчик в главном потоке.

		// The timer being replaced is cancelled, so its thread ends.
		if(animationTimer != null) {
			animationTimer.cancel();
		}
		animationTimer = new Timer();
		animationTimerTask = new AnimationTimerTask();
		// The handler is bound to the main looper so timer ticks can touch the view.
		animationHandler = new Handler(getContext().getMainLooper());

		isAnimation = false;
	}

	/**
	 * The animation timer's thread ends with the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animationTimer.cancel();
	}

	/**
	 * Запуск таймера для анимации
	 */
	private void startAnimation() {
		isAnimation = true;
		animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
	}

	/**
	 * Остановка таймера для анимации
	 */
	private void stopAnimation() {
		animationTimer.cancel();
		animationTimer.purge();
	}

	/**
	 * Добавление скрываемой фигуры
	 * @param fc данные о фигуре
	 */
	private void addHiddenFigure(FieldCoord fc) {
		hiddenFigures.add(fc);
	}

	/**
	 * Сброс списка скрываемых фигур на доске
	 */
	private void clearHiddenFigures() {
		hiddenFigures.clear();
	}

	/**
	 * Задача таймера анимации перемещения фигуры
	 */
	class AnimationTimerTask extends TimerTask {
		@Override
		public void run() {
			// Изменения выполняются в главном потоке через Handler

			animationHandler.post(new Runnable() {
				@Override
				public void run() {
					int srcX, srcY, dstX, dstY;

					fieldSize = getFieldSize();

					srcX = currentMove.srcX;
					srcY = currentMove.srcY;
					dstX = currentMove.dstX;
					dstY = currentMove.dstY;

					int dx, dy;

					// With rotation, screen axes are reversed relative to array indices, so each
					// direction sign is flipped.
					if(isRotation) { // вращаем
						if(dstX < srcX) {
							dx = 1;
						} else {
							dx = -1;
						}

						if(dstY < srcY) {
							dy = 1;
						} else {
							dy = -1;
						}
					} else { // не вращаем
						if(dstX < srcX) { // в левую сторону
							dx = -1;
						} else {
							dx = 1;
						}

						if(dstY < srcY) { // в верхнюю сторону
							dy = -1;
						} else {
							dy = 1;
						}
					}

					// далее просто увеличиваем координату
					animationFigureLeft = animationFigureLeft + animationStep*dx;
					animationFigureTop = animationFigureTop + animationStep*dy;

					// если фигура прошла конечную координату то устанавливаем на неё
					double endLeft, endTop;

					if(isRotation) { // вращаем
						endLeft = ((11-dstX-2)*fieldSize);
						endTop = ((11-dstY-2)*fieldSize);
					} else { // не вращаем
						endLeft = ((dstX-2)*fieldSize);
						endTop = ((dstY-2)*fieldSize);
					}

					// Each axis is clamped on its own, so uneven moves such as knight moves finish
					// one axis earlier.
					if((dx > 0 && animationFigureLeft >= endLeft) || (dx < 0 && animationFigureLeft <= endLeft)) {
						animationFigureLeft = (int) endLeft;
					}
					if((dy > 0 && animationFigureTop >= endTop) || (dy < 0 && animationFigureTop <= endTop)) {
						animationFigureTop = (int) endTop;
					}

					invalidate();

					// Both coordinates must reach the target before the timer stops and the move
					// is played.
					if((animationFigureLeft == endLeft) && (animationFigureTop == endTop)) {
						// анимация завершена
						currentField++;

						stopAnimation();

						// сделаем ход

						simpleMove(currentMove);
					}
				}
			});
		}
	}
}
