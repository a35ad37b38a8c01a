package com.sybenex.tictactoe.classes;

/**
 * Interficie que han de complir les classes
 * que implementen una IA de joc de Tres en ratlla.
 */
public interface IA_Interface {

	/**
	 * Aquest mètode implementa l'algoritme de la IA
	 * per la màquina per jugar automàticament.
	 */
	public void computerMove(int[][] boardTable, int level);

}
