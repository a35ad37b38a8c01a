package com.sybenex.tictactoe.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementació de l'algoritme de la IA RULED SEARCH.
 *
 */

public class IA_Ruled implements IA_Interface {

	private Board owner = null;
	/**
	 * Index is lin*3+col, so points[4] is the centre. These same instances are returned in the
	 * fork lists.
	 */
	private IA_Node[] points = {
		new IA_Node(0, 0), new IA_Node(0, 1), new IA_Node(0, 2),
		new IA_Node(1, 0), new IA_Node(1, 1), new IA_Node(1, 2),
		new IA_Node(2, 0), new IA_Node(2, 1), new IA_Node(2, 2)
	}; // Array de nodes base

	// Constructor. Emmagatzema la referencia del tauler de joc en un atribut de la IA
	public IA_Ruled(Board owner) { this.owner = owner; }
	
	// Retorna una llista amb les posicions per on el jugador indicat es pot desplaçar per guanyar
	private List<IA_Node> searchWinningMove(int[][] boardTable, int player) {
	int lin, col;
	List<IA_Node> list = new ArrayList<IA_Node>();
	
		for (lin=0; lin<Board.MAX_LINS; lin++) {
			for (col=0; col<Board.MAX_COLS; col++) {
				if (boardTable[lin][col] == Board.CELL_EMPTY) {
					// The cell is filled temporarily and restored after the test. The comparison
					// with player works because cell values equal the winner constants.
					boardTable[lin][col] = player;
					if (owner.checkWinner(boardTable) == player) {
						list.add(new IA_Node(lin,col));
					}
					boardTable[lin][col] = Board.CELL_EMPTY;
				}
			}
		}
		
		return list;
	}

	// Retorna una llist amb les posicions per on la màquina (CELL_PLAYER2) es pot desplaçar per guanyar
	private List<IA_Node> searchWinningMove(int[][] boardTable) {
		return searchWinningMove(boardTable, Board.CELL_PLAYER2);
	}

	// Retorna una llista amb les posicions per on l'humà (CELL_PLAYER1) es pot desplaçar per guanyar
	// i així bloquejar-li la seva jugada.
	private List<IA_Node> blockOpponentWins(int[][] boardTable) {
		return searchWinningMove(boardTable, Board.CELL_PLAYER1);
	}

	// Comprova si les línies A-B i C-D tenen cadascuna una marca del jugador i una cel·la buida
	private boolean checkForkLin(int[][] boardTable, IA_Node nodeA, IA_Node nodeB, IA_Node nodeC, IA_Node nodeD, int player) {
	int players = 0;
	boolean forkPosibility = false;

		if ((boardTable[nodeA.lin][nodeA.col] == Board.CELL_EMPTY && boardTable[nodeB.lin][nodeB.col] == player) ||
				(boardTable[nodeB.lin][nodeB.col] == Board.CELL_EMPTY && boardTable[nodeA.lin][nodeA.col] == player)) players++;
		if ((boardTable[nodeC.lin][nodeC.col] == Board.CELL_EMPTY && boardTable[nodeD.lin][nodeD.col] == player) ||
				(boardTable[nodeD.lin][nodeD.col] == Board.CELL_EMPTY && boardTable[nodeC.lin][nodeC.col] == player)) players++;
								
		if (players == 2) forkPosibility = true;
		
		return forkPosibility;
	}
		
	// Busca les cantonades on el jugador indicat pot fer un fork
	private List<IA_Node> searchForkMoves(int[][] boardTable, int player) {
	List<IA_Node> list = new ArrayList<IA_Node>();

		// i = 0
		if (boardTable[0][0] == Board.CELL_EMPTY) {
			// For corner 0 the three lines are the row (1,2), the column (3,6) and the diagonal
			// (4,8). Each test pairs two of those lines.
			if (checkForkLin(boardTable, points[1], points[2], points[3], points[6], player) ||
				checkForkLin(boardTable, points[3], points[6], points[4], points[8], player) || 
				checkForkLin(boardTable, points[1], points[2], points[4], points[8], player))
			{
					list.add(points[0]);
			}
		}
		// i = 2
		if (boardTable[0][2] == Board.CELL_EMPTY) {
			if (checkForkLin(boardTable, points[0], points[1], points[5], points[8], player) ||
				checkForkLin(boardTable, points[0], points[1], points[4], points[6], player) ||
				checkForkLin(boardTable, points[5], points[8], points[4], points[6], player))
			{
					list.add(points[2]);
			}
		}
		// i = 6
		if (boardTable[2][0] == Board.CELL_EMPTY) {
			if (checkForkLin(boardTable, points[0], points[3], points[7], points[8], player) ||
				checkForkLin(boardTable, points[0], points[3], points[2], points[4], player) ||
				checkForkLin(boardTable, points[2], points[4], points[7], points[8], player))
			{
					list.add(points[6]);
			}
		}
		// i = 8
		if (boardTable[2][2] == Board.CELL_EMPTY) {
			if (checkForkLin(boardTable, points[6], points[7], points[2], points[5], player) ||
				checkForkLin(boardTable, points[6], points[7], points[0], points[4], player) ||
				checkForkLin(boardTable, points[2], points[5], points[0], points[4], player))
			{
					list.add(points[8]);
			}
		}

		return list;
	}
	
	// Busca posibilitats de fork guanyador del computador
	private List<IA_Node> searchForkMoves(int[][] boardTable) {
		return searchForkMoves(boardTable, Board.CELL_PLAYER2);
	}

	// Busca posibilitats de fork guanyador de l'oponent
	private List<IA_Node> blockOpponentForks(int[][] boardTable) {
		return searchForkMoves(boardTable, Board.CELL_PLAYER1);
	}

	// Retorna les cel·les lliures candidates per a un moviment
	private List<IA_Node> randomMove(int[][] boardTable) {
	int lin, col;
	List<IA_Node> list = new ArrayList<IA_Node>();
	List<IA_Node> listRet = new ArrayList<IA_Node>();

		// Crea una llista amb totes les cel·les lliures
		for (lin=0; lin<Board.MAX_LINS; lin++) {
			for (col=0; col<Board.MAX_COLS; col++) {
				if (boardTable[lin][col] == Board.CELL_EMPTY) {
					list.add(new IA_Node(lin,col));
				}
			}
		}

		// Per cada una de les cel·les, simula una jugada i si després
		// l'oponent no pot fer cap fork, la cel·la és vàlida
		for (IA_Node node : list) {
			// Simulates the machine move, then looks for human forks, then restores the cell.
			boardTable[node.lin][node.col] = Board.CELL_PLAYER2;
			List<IA_Node> listForks = blockOpponentForks(boardTable);
			if (listForks.size()==0) listRet.add(node);
			boardTable[node.lin][node.col] = Board.CELL_EMPTY;
		}

		// Si cap cel·la evita un fork de l'oponent, totes les cel·les
		// lliures són candidates
		if (listRet.size() == 0) listRet.addAll(list);

		return listRet;
	}
	
	@Override
	public void computerMove(int[][] boardTable, int level) {
		int freeCells = owner.getNumFreeCells(boardTable);
		IA_Node moveNode = null;
		
		// Priority order: own win, block a human win, own fork, then a random cell that avoids a
		// human fork.
		switch (freeCells) {
			// La CPU comença el joc
			case 9:
				moveNode = owner.firstMove(boardTable);
				break;

			// El jugador humà comença el joc. Resposta de la CPU
			case 8:
				moveNode = owner.restoMove(boardTable);
				break;

			// En qualsevol altre situació, s'aplica l'estratègia general ... --
			default:
				List<IA_Node> list = null;
				//Verifica si presenta alguna posibilitat de guanyar
				list = searchWinningMove(boardTable);
				
				if (list.size()==0) {
					//Verifica si l'oponent posa alguna possible guanyadora
					list = blockOpponentWins(boardTable);
          			}

  			if (list.size()==0) {
					//Verifica si hi ha alguna posibilitat de fer un fork guanyador.
					list = searchForkMoves(boardTable);
          		}

				if (list.size()==0) {
							// Mou de manera aleatòria sense possible fork del HUMA
							list =  randomMove(boardTable);
				}

				// Escull a l'atzar una de les cel·les candidates
				moveNode = owner.randomCell(list);
		}

			// Mou la màquina a la cel.la indicada
			if (boardTable[moveNode.lin][moveNode.col] == Board.CELL_EMPTY) {
				boardTable[moveNode.lin][moveNode.col] = Board.CELL_PLAYER2;
			}
		}

}
