package com.sybenex.tictactoe.classes;

import java.util.ArrayList;
import java.util.List;

// Tree Node Class
public class IA_Node {
	/**
	 * Shared by every node. Each constructor takes the next value, and only getId and toString use
	 * it.
	 */
	private static int ID_COUNTER = 0;
	private int id = 0;

	int col = -1;
	int lin = -1;
	/**
	 * Null until setScore. getScore and getMaxMinList unbox it, so a child without a score throws
	 * NullPointerException.
	 */
	private Integer score = null;
	private int player = -1;
	private int deep = -1;
	private int[][] table = null;
	
	List<IA_Node> list = null;

	// Constructor
	public IA_Node() {
		id = ID_COUNTER;
		ID_COUNTER++;
		lin = col = deep = -1;
		player = -1;
		list = new ArrayList<IA_Node>(Board.MAX_LINS*Board.MAX_COLS);
	}

	// Constructor
	public IA_Node(int lin, int col) {
		id = ID_COUNTER;
		ID_COUNTER++;
		this.lin = lin;
		this.col = col;
		this.deep = -1;
		this.player = -1;
		list = new ArrayList<IA_Node>(Board.MAX_LINS*Board.MAX_COLS);
	}

	// Constructor
	public IA_Node(int lin, int col, int player, int deep) {
		id = ID_COUNTER;
		ID_COUNTER++;
		this.lin = lin;
		this.col = col;
		this.deep = deep;
		this.player = player;
		list = new ArrayList<IA_Node>(Board.MAX_LINS*Board.MAX_COLS);
	}

	// Retorna un identificador textual del node
	@Override
	public String toString() {
		return "NODE_" + id;
	}

	// Modifica la taula de jugadors.
	public void setTable(int[][] table) {
		this.table = table;
	}

	// Modifica el valor de puntació del node
	public void setScore(int score) {
		this.score = score;
	}

	// Modifica la profunditat del node en l'arbre
	public void setDeep(int deep) {
		this.deep = deep;
	}

	// Modifica el jugador del node
	public void setPlayer(int player) {
		this.player = player;
	}	

	// Modifica la posició de la cel.la que s'ha de posar la icona
	public void setPos(int col, int lin) {
		this.col = col;
		this.lin = lin;
	}
	
	// Retorna l'identificador numèric del node
	public int getId() { return id; }

	// Retorna el jugador que juga en aquest node
	public int getPlayer() {  return player; }	

	// Retorna el valor de puntació del node
	public int getScore() { return score; }

	// Retorna la columna de la icona del jugador
	public int getCol() { return col; } 

	// Retorna la fila de la icona del jugador
	public int getLin() { return lin; } 

	// Retorna la profunditat del node dins l'arbre
	public int getDeep() { return deep; }

	// Retorna la taula de jugadors
	public int[][] getTable() { return table; }

	// Retorna la llista de nodes fills
	public List<IA_Node> getList() { return list; } 

	// Retorna la llista de nodes que implementen l'algoritme MAXMIN
	public List<IA_Node> getMaxMinList() {
		// The first child sets the baseline. A CELL_PLAYER2 child replaces it when higher, a
		// CELL_PLAYER1 child when lower, and equal scores are collected. For example, scores 10,
		// 30, 30 all from CELL_PLAYER2 return the two 30s. No children gives an empty list.
		List<IA_Node> arrayCells = new ArrayList<>(9);
		Integer maxScore = null;

		for (IA_Node nodeScore : list) {

			if (maxScore==null || nodeScore.player==Board.CELL_PLAYER2 && nodeScore.score>maxScore || nodeScore.player==Board.CELL_PLAYER1 && nodeScore.score<maxScore) {
	    		arrayCells.clear();
				maxScore = nodeScore.score;
	    		arrayCells.add(nodeScore);
			} 
			else if (nodeScore.score.intValue() == maxScore.intValue()) {
		    	arrayCells.add(nodeScore);
			}
		}
		
		return arrayCells;
	}

	//Afegeix un fill al node actual
	public void addChild(IA_Node child) {
		list.add(child);
	}

}
