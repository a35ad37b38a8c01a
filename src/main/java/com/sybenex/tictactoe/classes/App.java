package com.sybenex.tictactoe.classes;

public class App {

	/**
	 * Values for familia. The constructor does not check that familia is one of them.
	 */
	public static final int FAMILY_PARAULES = 0;
	public static final int FAMILY_PUZZLES = 1;
	public static final int FAMILY_TRIVIAL = 2;
	public static final int FAMILY_CASUAL = 3;
	public static final int FAMILY_EDUCATIVA = 4;

	public int resourceId = 0;				// Recurs de la imatge que representa al joc
	public int titol = 0;					// Títol del joc
	public int familia = 0;					// Família del joc
	public float valoracio = 0.0f;			// Valoració
	public int descarges = 0;				// Numero de descarges
	public String packageName = null;			// Nom de paquet

	/**
	 * Stores every argument as given, with no range check. packageName may be null.
	 */
	public App(int resourceId, int titol, int familia, float valoracio, int descarges, String packageName) {
		this.resourceId = resourceId;
		this.titol = titol;
		this.familia = familia;
		this.valoracio = valoracio;
		this.descarges = descarges;
		this.packageName = packageName;
	}

}
