package com.sybenex.tictactoe.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays both sides of a round on a Board, through Board.movePlayer, to a chosen result.
 */
public class Rounds {

    private static final int[][] LINES = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    /**
     * Ends the round in progress with result: 0 or 1 the winning player, 2 a tie.
     */
    public static void finish(Board game, int result) {
        int[] last = allButLast(game, result);
        game.movePlayer(last[0], last[1]);
    }

    /**
     * Plays the round towards result up to its last move, and returns that move's cell.
     */
    public static int[] allButLast(Board game, int result) {
        int[][] table = new int[3][3];
        for (int i = 0; i < 9; i++) table[i / 3][i % 3] = game.getCell(i / 3, i % 3);
        List<Integer> moves = new ArrayList<>();
        if (!search(table, game.getPlayer(), result, moves)) throw new AssertionError("no way to " + result);
        for (int move : moves.subList(0, moves.size() - 1)) game.movePlayer(move / 3, move % 3);
        int last = moves.get(moves.size() - 1);
        return new int[]{last / 3, last % 3};
    }

    private static boolean search(int[][] table, int player, int result, List<Integer> moves) {
        int winner = winner(table);
        if (winner != Board.NO_WINNER) return winner == result;
        for (int i = 0; i < 9; i++) {
            if (table[i / 3][i % 3] != Board.CELL_EMPTY) continue;
            table[i / 3][i % 3] = player;
            moves.add(i);
            boolean found = search(table, 1 - player, result, moves);
            table[i / 3][i % 3] = Board.CELL_EMPTY;
            if (found) return true;
            moves.remove(moves.size() - 1);
        }
        return false;
    }

    static int winner(int[][] table) {
        boolean full = true;
        for (int[] line : LINES) {
            int a = table[line[0] / 3][line[0] % 3];
            if (a != Board.CELL_EMPTY && a == table[line[1] / 3][line[1] % 3] && a == table[line[2] / 3][line[2] % 3]) return a;
        }
        for (int i = 0; i < 9; i++) if (table[i / 3][i % 3] == Board.CELL_EMPTY) full = false;
        return full ? Board.WINNER_TIE : Board.NO_WINNER;
    }
}
