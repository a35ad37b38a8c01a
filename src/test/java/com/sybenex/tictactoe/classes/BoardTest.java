/*
 * Tests Board's round and match rules on a two-player match: moves go in through movePlayer, and
 * each finished round reaches a stub AppActivity that records the winner in results. It then
 * checks the three computer players IA_Tree, IA_Ruled and IA_Heuristic on fixed positions.
 * Positions are nine-character strings read row by row and parsed into int tables. Each player
 * makes one move on a table, and the changed cell is found by comparing it with a fresh parse of
 * the same string.
 */
package com.sybenex.tictactoe.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sybenex.tictactoe.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BoardTest {

    /**
     * Filled by the stub's onGameOver, one winner per finished round.
     */
    private final List<Integer> results = new ArrayList<>();
    private final AppActivity owner = new AppActivity() {
        @Override
        public void onGameOver(int winner) { results.add(winner); }

        @Override
        public void onHandle(String action, String value) { }

        @Override
        public void refresh(Bundle data) { }
    };

    /** A two-player match; its first round is opened by player 1. */
    private Board match() {
        Board board = new Board(owner);
        board.newMatch(Board.PLAYER_VS_PLAYER, 0);
        return board;
    }

    private static void play(Board board, int... cells) {
        // Cells come as (row, column) pairs and go to movePlayer in order, so the Board decides
        // whose turn each one is; return codes are ignored.
        for (int i = 0; i < cells.length; i += 2) board.movePlayer(cells[i], cells[i + 1]);
    }

    /** X the player (0), O the computer (1), - an empty cell; row by row. */
    private static int[][] table(String rows) {
        int[][] table = new int[3][3];
        // "-XO".indexOf minus one: '-' gives -1, 'X' gives 0 and 'O' gives 1.
        for (int i = 0; i < 9; i++) table[i / 3][i % 3] = "-XO".indexOf(rows.charAt(i)) - 1;
        return table;
    }

    /** The cell where the computer (O) moved. */
    private static int[] moved(int[][] before, int[][] after) {
        // Returns the first changed cell in row order; with no change the AssertionError fails the
        // test.
        for (int i = 0; i < 9; i++) {
            if (before[i / 3][i % 3] != after[i / 3][i % 3]) return new int[]{i / 3, i % 3};
        }
        throw new AssertionError("no move");
    }

    private static int[] move(IA_Interface ia, String rows, int level) {
        int[][] table = table(rows);
        // computerMove writes its move into table; the second parse supplies the untouched
        // position to compare against.
        ia.computerMove(table, level);
        return moved(table(rows), table);
    }

    @Test
    public void aLineInEachDirectionEndsTheRoundAndIsMarked() {
        // The opener's moves (pairs 1, 3 and 5) make a row, a column, the diagonal, the other one
        int[][] rounds = {
                {0, 0, 1, 0, 0, 1, 2, 0, 0, 2},
                {0, 1, 0, 0, 1, 1, 0, 2, 2, 1},
                {0, 0, 0, 1, 1, 1, 0, 2, 2, 2},
                {2, 0, 0, 0, 1, 1, 0, 1, 0, 2}};
        for (int[] moves : rounds) {
            results.clear();
            Board board = match();
            play(board, moves);

            // The opener completes its line on the fifth move overall, so onGameOver fires once
            // with 1, and only the three cells of that line are marked.
            assertEquals(1, board.getWinner());
            assertTrue(board.isRoundOver());
            assertEquals(List.of(1), results);
            int marked = 0;
            for (int i = 0; i < 9; i++) if (board.isWinnerCell(i / 3, i % 3)) marked++;
            assertEquals(3, marked);
            for (int m = 0; m < 10; m += 4) assertTrue(board.isWinnerCell(moves[m], moves[m + 1]));
        }
    }

    @Test
    public void aFullBoardWithoutALineIsATie() {
        Board board = match();
        // Nine moves: the opener takes (0,0), (0,2), (1,0), (2,1), (2,2) and the other side takes
        // (0,1), (1,1), (1,2), (2,0), which leaves no line.
        play(board, 0, 0, 0, 1, 0, 2, 1, 1, 1, 0, 1, 2, 2, 1, 2, 0, 2, 2);
        assertEquals(Board.WINNER_TIE, board.getWinner());
        assertEquals(1, board.getTotalTies());
        assertEquals(List.of(Board.WINNER_TIE), results);
    }

    @Test
    public void theMatchEndsAtFiveWinsFiveLossesOrTenRounds() {
        // Five wins for player 0; five wins for player 1 around one tie, six rounds; four wins
        // each and two ties, ten rounds.
        int[][] matches = {{0, 0, 0, 0, 0}, {1, 1, 2, 1, 1, 1}, {0, 1, 2, 0, 1, 0, 1, 0, 1, 2}};
        for (int[] rounds : matches) {
            Board board = match();
            for (int r = 0; r < rounds.length; r++) {
                // newRound starts each round after the first; newMatch has already opened round
                // one.
                if (r > 0) board.newRound();
                assertTrue(board.isPlaying());
                Rounds.finish(board, rounds[r]);
                assertEquals(r == rounds.length - 1, board.isGameOver());
            }
        }
    }

    @Test
    public void movePlayerRefusesCellsOffTheBoardTakenOrAfterTheRound() {
        Board board = match();
        // Off the board gives -1, a taken cell -2, a finished round -3; a valid move here returns
        // 1.
        assertEquals(-1, board.movePlayer(3, 0));
        assertEquals(-1, board.movePlayer(0, -1));
        assertEquals(1, board.movePlayer(1, 1));
        assertEquals(-2, board.movePlayer(1, 1));
        Rounds.finish(board, 0);
        assertEquals(-3, board.movePlayer(0, 0));
    }

    @Test
    public void theTreeTakesAWinAndBlocksALoss() {
        IA_Interface tree = new IA_Tree(match());
        // In OO-XX-X-- the computer takes its own row at (0, 2) rather than blocking X at (1, 2).
        assertArrayEquals(new int[]{0, 2}, move(tree, "OO-XX-X--", 1));
        assertArrayEquals(new int[]{1, 2}, move(tree, "O--XX----", 1));
    }

    @Test
    public void theRuledSearchWinsBlocksForksThenAvoidsForks() {
        IA_Interface ruled = new IA_Ruled(match());
        assertArrayEquals(new int[]{0, 2}, move(ruled, "OO-XX-X--", 1));
        assertArrayEquals(new int[]{1, 2}, move(ruled, "O--XX----", 1));
        // Each expected cell gives O two lines of two at once: in -X-X-O-O-, (2, 2) pairs row 2
        // and column 2.
        assertArrayEquals(new int[]{0, 0}, move(ruled, "-O-OXX-X-", 1));
        assertArrayEquals(new int[]{2, 2}, move(ruled, "-X-X-O-O-", 1));
        // Each check accepts more than one cell, (0, 2) or (2, 0) and then any corner but (0, 0),
        // so it is repeated 20 times.
        for (int i = 0; i < 20; i++) {
            int[] cell = move(ruled, "X---X---O", 1);
            assertTrue(cell[0] + cell[1] == 2 && cell[0] != 1);
            cell = move(ruled, "O----X-X-", 1);
            assertTrue(cell[0] + cell[1] >= 2 && cell[0] != 1 && cell[1] != 1);
        }
    }

    @Test
    public void theHeuristicSearchWinsThenBlocks() {
        IA_Interface heuristic = new IA_Heuristic(match());
        // Same two positions as for the tree: the win comes before the block.
        assertArrayEquals(new int[]{0, 2}, move(heuristic, "OO-XX-X--", 1));
        assertArrayEquals(new int[]{1, 2}, move(heuristic, "O--XX----", 1));
    }
}
