package com.sybenex.tictactoe.classes;

import com.sybenex.tictactoe.AppActivity;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Holds a 3x3 round and the match totals. A cell holds CELL_EMPTY or a player index, and a player
 * index equals the matching WINNER_ constant.
 */
public class Board  {

	public static final int CELL_EMPTY = -1;	// Cel·la buida
	public static final int CELL_PLAYER1 = 0;	// Cel·la jugador 1 (humà)
	public static final int CELL_PLAYER2 = 1;	// Cel·la jugador 2 (màquina) 
	public static final int WINNER_PLAYER1 = 0;	// Guanyador jugador humà
	public static final int WINNER_PLAYER2 = 1;	// Guanyador màquina
	public static final int WINNER_TIE = 2;		// Ronda empatada
	public static final int NO_WINNER = -1;		// No hi ha encara guanyador			   
	public static final int STATUS_PLAYING = 0;	// Joc en curs			   
	public static final int STATUS_ROUND_OVER = 1;// Ronda del joc acabada			   
	public static final int STATUS_GAME_OVER = 2;// Joc terminat			   
	public static final int PLAYER_VS_COMPUTER = 0; // Jugador contra la màquina
	public static final int PLAYER_VS_PLAYER = 1; // Jugador contra un altre jugador local			   
	public static final int PLAYER_VS_NET = 2; // Jugador contra un altre jugador remot
	public static final int MAX_LINS = 3;		// Máxim de files
	public static final int MAX_COLS = 3;		// Máxim de columnes
	public static final int MAX_PLAYERS = 2;	// Jugadors possibles en el joc

	private AppActivity owner = null;
	private IA_Interface ia = null;				// Instancia de la interficie de la IA

	private int[][] gameBoard = null;			// Taula de joc
	private int[][] winnerTable = null;			// Taula amb la cel·les de la jugada guanyadora
	private int dificultat = 0;				// Dificultat de la partida

	private int startPlayer = 0;				// Jugador que comença la ronda; s'alterna a cada ronda
	private int player = 0;					// Guarda el número de jugador humà o màquina a qui li toca
	private int winner = NO_WINNER;			// Guarda el número de jugador guanyador
	private int status = STATUS_PLAYING;			// Guarda l'estat actual del joc
	private int mode =  PLAYER_VS_PLAYER;			// Modalitat actual de joc

  	private int totalGames = 0;				// Total de partides jugades			
	private int totalWins = 0;				// Total de partides guanyades
	private int totalLoses = 0;				// Total de partides perdudes
	private int totalTies = 0;					// Total de partides empatades
    
  private boolean waittingFirstMove = false;			// Indica si estem esperant que el jugador activi l'inici de l'IA		

	/**
	 * Constructor: instancia un objecte Board associat a l'activitat indicada
	 */
	public Board(AppActivity owner) {
		this.owner = owner;
    		// The arrays are allocated [col][lin] but read [lin][col], which only works while
    		// MAX_LINS equals MAX_COLS.
    		gameBoard = new int[MAX_COLS][MAX_LINS];
    		winnerTable = new int[MAX_COLS][MAX_LINS];
    		initTables();
		initStadistics();
		player = startPlayer;
		winner = NO_WINNER;
		waittingFirstMove = true;						
		status = STATUS_PLAYING;
	}

	/**
	 * Inicialitza la taula de joc
	 */
	public void initTables() {
	int lin, col;

		for (lin=0; lin<MAX_LINS; lin++) {
			for (col=0; col<MAX_COLS; col++) {
				gameBoard[col][lin] = CELL_EMPTY;
				winnerTable[col][lin] = CELL_EMPTY;
			}
		}
	}

	/**
	 * Inicialitza les stadístisques de la partida
	 */
	public void initStadistics() {

		totalGames	= 0;
		totalWins  	= 0;
		totalLoses  = 0;
		totalTies  	= 0;
	}

	/**
	 * Mètodes accessors de la classe
	 */
	public int getTotalGames() { return totalGames; }

	public int getTotalWins() { return totalWins; }

	public int getTotalLoses() { return totalLoses; }

	public int getTotalTies() { return totalTies; }

	public int getWinner() { return winner; }

	public int getPlayer() { return player; }

	public int getStatus() { return status; }

	public int getMode() { return mode; }

	/**
	 * True for net mode as well, because start builds an IA for both the computer and net modes.
	 */
	public boolean getVsIA() { return mode == PLAYER_VS_COMPUTER || mode == PLAYER_VS_NET; }

	public boolean getVsNet() { return mode == PLAYER_VS_NET; }

	public boolean getWaittingFirstMove() { return waittingFirstMove; }

	public boolean isGameOver() {  return status == STATUS_GAME_OVER; }

	public boolean isRoundOver() {  return status == STATUS_ROUND_OVER; }

	public boolean isPlaying() {  return status == STATUS_PLAYING; }

	public IA_Interface getIA() { return this.ia; }

	public int getCell(int lin, int col) { return gameBoard[lin][col];	}

	/**
	 * Retorna el nombre de cel·les lliures de la taula de joc
	 */
	public int getNumFreeCells(int[][] table) {
	int lin, col, n=0;

		for (col=0; col<MAX_COLS; col++) {
			for (lin=0; lin<MAX_LINS; lin++) {
				if (table[lin][col] == CELL_EMPTY) n++;
			}
		}

		return n;
	}

	/**
	 * Comprova una línia triple de la taulela
	 */
	private int checkLine(int[][] table, int linx1, int colx1, int linx2, int colx2, int linx3, int colx3, boolean mark_result) {
	int cell;

    		// Returns the shared cell value as the winner. This relies on CELL_PLAYER1 ==
    		// WINNER_PLAYER1 and CELL_PLAYER2 == WINNER_PLAYER2.
    		cell = table[linx1][colx1];
		if (cell!=CELL_EMPTY && cell==table[linx2][colx2] && cell==table[linx3][colx3]) {
			if (mark_result) {
			    	// Guardam la cel.les que conformen la línia guanyadora
		    		winnerTable[linx1][colx1] = cell;
		    		winnerTable[linx2][colx2] = cell;
		    		winnerTable[linx3][colx3] = cell;
			}
		} 
		else {
			cell =  NO_WINNER;
		}

		return cell;
	}

	/**
	 * Comprova si hi ha una tripleta completa.
	 * Paràmetres:
	 * - table: Taula de joc
	 * - mark_result: Indica si s'ha de guardar el resultat a "winnerTable"
	 * Retorna:
	 * - WINNER_PLAYER1 o WINNER_PLAYER2 si el guanyador és un dels jugadors.
	 * - WINNER_TIE si la ronda s'ha empatat.
	 * - NO_WINNER si no hi ha guanyador encara.
	 */
	private int checkWinner(int[][] table, boolean mark_result) {
	// Fullness is tracked in the same pass as the line checks. Once a line is found, later lines
	// are skipped, so winnerTable marks only the first line found.
	boolean table_full = true;
	int lin, col;
	int resultado;

		resultado = NO_WINNER;
		for (lin=0; lin<MAX_LINS; lin++) {
			for (col=0; col<MAX_COLS; col++) {
				if (table[lin][col] == CELL_EMPTY) table_full = false;
			}
			// Checks row lin and column lin together. The hardcoded 0,1,2 indexes assume a 3x3
			// board.
			if (resultado == NO_WINNER) resultado = checkLine(table, lin,0, lin,1, lin,2, mark_result);
			if (resultado == NO_WINNER) resultado = checkLine(table, 0,lin, 1,lin, 2,lin, mark_result);
		}
		if (resultado == NO_WINNER) resultado = checkLine(table, 0,0, 1,1, 2,2, mark_result);
		if (resultado == NO_WINNER) resultado = checkLine(table, 2,0, 1,1, 0,2, mark_result);

		// Si no hi ha guanyador i la taula és plena, és un empat
		if (resultado == NO_WINNER && table_full) resultado = WINNER_TIE;

		return resultado;
	}

	/**
	 * Leaves winnerTable untouched, so the IAs can test hypothetical boards.
	 */
	int checkWinner(int[][] table) {
		return checkWinner(table, false);
	}

	private int checkWinner() {
		return checkWinner(this.gameBoard, true);
	}


	// Comprova si s'ha acabat la partida
	private void checkGameOver(int winner) {

		// The turn passes only while nobody has won. Once the round ends, player stays on whoever
		// made the last move.
		if (winner == NO_WINNER) {
			player = nextPlayer();
		} 
		else if (winner >= 0) {
			status = STATUS_ROUND_OVER;

			totalGames++;
			if (winner == WINNER_PLAYER1) totalWins++;
			else
			if (winner == WINNER_PLAYER2) totalLoses++;
			else
			if (winner == WINNER_TIE) totalTies++;

			// A match ends at 5 wins, at 5 losses, or after 10 rounds. Ties count toward the 10:
			// for example, 3 wins, 2 losses and 5 ties ends it.
			if (totalLoses==5 || totalWins==5 || totalGames==10) {
				status = STATUS_GAME_OVER;
			}
			
			// Status is set before this call, so the owner can read isGameOver here.
			this.owner.onGameOver(winner);	// Notifica el resultat de la ronda.
		}
	}

	int[][] copyBoard(int[][] table) {
	int lin, col;
	int[][] copia = new int[MAX_COLS][MAX_LINS];

		for (lin=0; lin<MAX_LINS; lin++) {
			for (col=0; col<MAX_COLS; col++) {
				copia[lin][col] = table[lin][col];
			}
		}

		return copia;
	}

	/**
	 * Inicia la matriu de joc. Comença el jugador:
	 * - el que li toqui.
	 * - la màquina si es tracta del torn de joc.
	 */
	private void start(int modo, int dificultat) {
        // ia is only replaced in the computer or net modes. In player-vs-player mode the previous
        // instance stays.
        this.mode = modo;
        this.dificultat = dificultat;

        if (modo == PLAYER_VS_COMPUTER || modo == PLAYER_VS_NET) {
					this.ia = new IA_Tree(this);
        }

        // Alternates the opener between 0 and 1. The constructor leaves startPlayer at 0, so the
        // first start gives the opening move to CELL_PLAYER2.
        startPlayer++;
				if (startPlayer>=MAX_PLAYERS) startPlayer = 0;

        initTables();
        player = startPlayer;
        winner = NO_WINNER;
        waittingFirstMove = true;
        status = STATUS_PLAYING;

        // When the machine opens, it moves at once, and moveComputer clears waittingFirstMove.
        if ((modo == PLAYER_VS_COMPUTER || modo == PLAYER_VS_NET) && player==CELL_PLAYER2) {
            moveComputer();
        }
    }

	// Retorna a l'atzar una cel·la de la llista
	public IA_Node randomCell(List<IA_Node> list) {
	IA_Node node = null;

		// Si hi ha opcions, l'escolleixi a l'atzar
		if (list!=null && list.size()>0) {
			// Returns null for a null or empty list.
			node = list.get(new Random().nextInt(list.size()));
		}

		return node;
	}

	// Primera posició. Retorna la primera cel·la que s'hi col·loca la màquina
	public IA_Node firstMove(int[][] table) {
	List<IA_Node> list;

			list = new Vector<IA_Node>();

			list.add(new IA_Node(0,0)); list.add(new IA_Node(0,1)); list.add(new IA_Node(0,2));
			list.add(new IA_Node(1,0)); list.add(new IA_Node(1,1)); list.add(new IA_Node(1,2));
			list.add(new IA_Node(2,0)); list.add(new IA_Node(2,1)); list.add(new IA_Node(2,2));

			// The table is not read. Any of the nine cells is equally likely.
			return randomCell(list);
	}

	// Segona posició. Retorna la segona cel.la que s'hi col·loca la màquina si es detecta la resposta
	// de les cel·les opostes o adjacents
	public IA_Node restoMove(int[][] table) {
	int[][] t;
	List<IA_Node> list;
	int c;

		t = table;
		list = new Vector<IA_Node>();

		// Si l'oponent ha ocupat una cantonada i el centre i els laterals són lliures, agafa el centre
		if (((t[1][0] + t[0][1] + t[1][1] + t[2][1] + t[1][2]) == -5) && ((t[0][0] + t[0][2] + t[2][0] + t[2][2]) == -3)) {
			list.add(new IA_Node(1,1));
		}

		// Si en la primera jugada s'agafa el mig de tot, intenta una de les quatre cantonades
		if (((t[0][1] + t[1][0] + t[1][2] + t[2][1] + t[0][0] + t[0][2] + t[2][0] + t[2][2]) == -8) && t[1][1]==CELL_PLAYER1) {
			list.add(new IA_Node(0,0)); list.add(new IA_Node(0,2));
			list.add(new IA_Node(2,0)); list.add(new IA_Node(2,2));
		}

		// Si l'oponent només ha posat una cel.la en un lateral
		c = t[0][0] + t[0][1] + t[0][2] + t[1][0] + t[1][1] + t[1][2] + t[2][0] + t[2][1] + t[2][2];
		// -8 means eight empty cells and one CELL_PLAYER1 mark. An opening corner also gives -8,
		// but no edge branch matches it. If no rule matches, the result is null.
		if (c == -8) {
			if (t[0][1] == CELL_PLAYER1) {
				list.add(new IA_Node(0,0));list.add(new IA_Node(1,1)); list.add(new IA_Node(2,1)); list.add(new IA_Node(0,2));
			}
			else
			if (t[2][1] == CELL_PLAYER1) {
				list.add(new IA_Node(2,0));list.add(new IA_Node(0,1)); list.add(new IA_Node(1,1)); list.add(new IA_Node(2,2));
			}
			else
			if (t[1][0] == CELL_PLAYER1) {
				list.add(new IA_Node(0,0));list.add(new IA_Node(2,0)); list.add(new IA_Node(1,1)); list.add(new IA_Node(1,2));
			}
			else
			if (t[1][2] == CELL_PLAYER1) {
				list.add(new IA_Node(1,0));list.add(new IA_Node(1,1)); list.add(new IA_Node(0,2)); list.add(new IA_Node(2,2));
			}
		}

		return randomCell(list);
	}

	/**
	 * Retorna el nexte jugador al torn del jugador per parametre
	 */
	public int nextPlayer(int player) {

		// 0 becomes 1 and 1 becomes 0.
		player++;
		if (player>MAX_PLAYERS-1) player = 0;

		return player;
	}

	/**
	 * Retorna el nexte jugador al torn del joc actual
	 */
	public int nextPlayer() {
		return this.nextPlayer(player);
	}


	/**
	 * COMMANDS ...
	 */

	/**
	 * Mou la maquina en la matriu de joc i comprova si hi ha guanyador
	 */
	public int moveComputer() {
		// ia must already be set by start. The IA writes straight into gameBoard.
		ia.computerMove(gameBoard, dificultat);	//Executa la jugada en el tauler de joc ->
		// Captured before checkGameOver advances the turn, so the caller gets the player who just
		// moved.
		int player = this.player;

		waittingFirstMove = false;
		winner = checkWinner();
		checkGameOver(winner);

		return player;
	}

	/**
	 * Mou el jugador humà la linea i la columna i la marca en la taula de joc.
	 * Retorna:
	 *  >=0 -> Jugada realitzada. El valor indica quin jugador ha realitzat la jugada.
	 *  -1 -> Error. La posició és fora de la taula.
	 *  -2 -> Error. La casella ja està marcada.
	 *  -3 -> Error. El joc s'ha acabat.
	 */
	public int movePlayer(int lin, int col) {
	// Stays -1 when lin or col is out of range.
	int player_selected = -1;

		if (col>=0 && col<MAX_COLS && lin>=0 && lin<MAX_LINS) {
			if (status == STATUS_PLAYING) {
				// Cleared on any move attempt while playing, even when the cell is occupied.
				waittingFirstMove = false;
		    		if (gameBoard[lin][col] == CELL_EMPTY) {
		    			player_selected = player;
					// Writes the current player index, so both humans use this path in
					// player-vs-player mode.
					gameBoard[lin][col] = player;
					winner = checkWinner();
					checkGameOver(winner);
				} 
				else {
					player_selected = -2;
				}
			} 
			else {
				player_selected = -3;
			}
		}

		return player_selected;
	}

   /**
    * Inicia una nova ronda amb la configuració dels darrers jugadors
    */
		public void newRound() {
				start(mode, dificultat);
		}

		/**
		  * Inicia una nova partida amb la modalitat indicada.
		  */
	public void newMatch(int modo, int dificultat) {
		start(modo, dificultat);
		initStadistics();
	}

	public boolean isWinnerCell(int lin, int col) {
    		// Only cells of the marked winning line are non-empty here. initTables clears them for
    		// each round.
    		return winnerTable[lin][col] != CELL_EMPTY;
	}



}
