package com.sybenex.tictactoe.classes;

//Implementa una IA de l'estil HEURISTIC SEARCH

public class IA_Heuristic implements IA_Interface {

	private Board owner = null;

	// Constructor. Emmagatzema una referencia a l'objecte Board
	public IA_Heuristic(Board owner) {
		this.owner = owner;
	}

	/**
	 * Avalua una línia de la taula
	 */
	private int evaluateLine(int... values) {
	int computer = 0;
	int vacuum = 0;
	int player = 0;
	int evaluate = 0;

		// Only the first three values are read.
		for (int i=0; i<3; i++) {
			if (values[i] == Board.CELL_EMPTY) vacuum++;
			else
				if (values[i] == Board.CELL_PLAYER1) player++;
				else
				if (values[i] == Board.CELL_PLAYER2) computer++;
		}

		if (computer == 3) {
			// A computer wins
			evaluate = 1000;
		} else if (computer == 2 && vacuum == 1) {
			// A computer almost win
			evaluate = 100;
		} else if (computer == 1 && vacuum == 2) {
			// A computer need more point to start getting closer to the win
			evaluate = 10;
		} else if (player == 1 && vacuum == 2) {
			// A player need more point not matter if computer need more less point
			evaluate = 1;
		} else if (player == 2 && vacuum == 1) {
			// A player almost win!
			evaluate = 50;
		} else if (player == 3) {
			evaluate = 500;
		}

		return evaluate;
	}

	/**
	 * Avalua la taula de joc
	 */
	private int evaluateBoard(int[][] table) {
	int evaluate = 0;

		evaluate+= evaluateLine(table[0][0], table[0][1], table[0][2]);
		evaluate+= evaluateLine(table[1][0], table[1][1], table[1][2]);
		evaluate+= evaluateLine(table[2][0], table[2][1], table[2][2]);

		evaluate+= evaluateLine(table[0][0], table[1][0], table[2][0]);
		evaluate+= evaluateLine(table[0][1], table[1][1], table[2][1]);
		evaluate+= evaluateLine(table[0][2], table[1][2], table[2][2]);

		evaluate+= evaluateLine(table[0][0], table[1][1], table[2][2]);
		evaluate+= evaluateLine(table[0][2], table[1][1], table[2][0]);

		return evaluate;
	}

	/**
	 * Mou la ficha segons la recerca heurística
	 */
	private IA_Node heuristicMove(int[][] boardTable, IA_Node rootNode) {
	int lin, col;
	int score;

		// Per cada cel·la definim un node fill i avaluam les possibles jugades
		for (col=0; col<Board.MAX_COLS; col++) {
			for (lin=0; lin<Board.MAX_LINS; lin++) {
				if (boardTable[lin][col] == Board.CELL_EMPTY) {
					// Creem el node fill del computador i l'avaluem
					IA_Node childNode = new IA_Node(lin, col, Board.CELL_PLAYER2,0);
					rootNode.addChild(childNode);
					boardTable[lin][col] = childNode.getPlayer();
					score = evaluateBoard(boardTable);
					// The cell is restored before the next evaluation, so every score starts from
					// the same board.
					boardTable[lin][col] = Board.CELL_EMPTY;
					childNode.setScore(score);

					// Creem el node fill del jugador i l'avaluem
					childNode = new IA_Node(lin, col, Board.CELL_PLAYER1,0);
					rootNode.addChild(childNode);
					boardTable[lin][col] = childNode.getPlayer();
					score = evaluateBoard(boardTable);
					boardTable[lin][col] = Board.CELL_EMPTY;
					childNode.setScore(score);
					// The human child is relabelled CELL_PLAYER2 after scoring. getMaxMinList
					// therefore maximises over both kinds of placement.
					childNode.setPlayer(Board.CELL_PLAYER2);
				}
			}
		}

		return owner.randomCell(rootNode.getMaxMinList());
	}

	/**
	 * Mou la màquina seguint l'algoritme HEURISTIC SEARCH
	 */
	@Override
	public void computerMove(int[][] boardTable, int level) {
		// The 9 and 8 free-cell cases use Board's opening rules instead of the search.
		int freeCells = owner.getNumFreeCells(boardTable);		//Obté el número de caselles lliures

		IA_Node moveNode = null;

		//Estratègia general:
		if (freeCells == 9) {
			//CPU comença
			moveNode = owner.firstMove(boardTable);
		} else
		if (freeCells == 8) {
			//Humà comença
			moveNode = owner.restoMove(boardTable);
		} else {
			//Situació general -> cerca heurística
			moveNode = heuristicMove(boardTable, new IA_Node());
		}

		// Mou la màquina a la cel.la indicada
		int lin = moveNode.getLin();
		int col = moveNode.getCol();
		// The move is written only if the chosen cell is still empty.
		if (boardTable[lin][col] == Board.CELL_EMPTY) {
			boardTable[lin][col] = Board.CELL_PLAYER2;
		}
	}

}
