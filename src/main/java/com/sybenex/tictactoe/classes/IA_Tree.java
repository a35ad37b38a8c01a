/*
 * Chooses and plays the computer's tic-tac-toe move on a 3x3 int grid, marking it with
 * Board.CELL_PLAYER2. computerMove sets a search depth from the level. It takes opening moves from
 * the owning Board and otherwise builds a game tree with IA_Recursive. That method tries each
 * empty cell in turn on the same shared table and scores the child nodes from wins, ties or the
 * line heuristic. It then copies the score of a child chosen by owner.randomCell up to the parent.
 * The board passed to the constructor supplies copying, winner checks, turn order and the choice
 * among best nodes.
 */
package com.sybenex.tictactoe.classes;

import java.util.List;

public class IA_Tree implements IA_Interface {
/**
 * Board whose helpers (copyBoard, checkWinner, nextPlayer, randomCell, opening moves) every search
 * step relies on.
 */
private Board owner=null;    
    
    public IA_Tree(Board board) {
        super();
        owner=board;
    }

    /**
     * Counts empty, PLAYER1 and PLAYER2 cells in one line and scores it scaled by peso. Lines
     * holding both players' marks, or no marks at all, score 0. For example, PLAYER2, PLAYER2,
     * empty with peso 3 matches the two-and-one-empty case and returns 5*3=15; the mirror line
     * with PLAYER1 returns -15.
     */
    private int evaluateLine(int peso, int p0, int p1, int p2) {
        int score = 0;
        int cont0=0, cont1=0, vacio=0;
        for (int i=0; i<3; i++)
        {
            if (i == 0) {
                if (p0 == Board.CELL_EMPTY) {
                    vacio++;
                } else if (p0 == Board.CELL_PLAYER1) {
                    cont0++;
                } else if (p0 == Board.CELL_PLAYER2) {
                    cont1++;
                }
            } else if (i == 1) {
                if (p1 == Board.CELL_EMPTY) {
                    vacio++;
                } else if (p1 == Board.CELL_PLAYER1) {
                    cont0++;
                } else if (p1 == Board.CELL_PLAYER2) {
                    cont1++;
                }
            } else if (i == 2) {
                if (p2 == Board.CELL_EMPTY) {
                    vacio++;
                } else if (p2 == Board.CELL_PLAYER1) {
                    cont0++;
                } else if (p2 == Board.CELL_PLAYER2) {
                    cont1++;
                }
            }
        }

        // evaluar linea
        if (cont1 == 3) {
            // Ha ganado la máquina
            score += 1*peso;
        } else if (cont1 == 2 && vacio == 1) {
            // Hay dos 1's, dar puntos
            score += 5*peso;
        } else if (cont1 == 1 && vacio == 2) {
            // Hay un 1, dar algunos puntos
            score += 1*peso;
        } else if (cont0 == 1 && vacio == 2) {
            // Hay un 0, puntos malos
            score += -1*peso;
        } else if (cont0 == 2 && vacio == 1) {
            // Hay dos 0's, puntos malos
            score += -5*peso;
        } else if (cont0 == 3) {
            // El usuario ha ganado
            score += -1*peso;
        }
        return score;
    }


    /**
     * Sums evaluateLine over the three rows, three columns and two diagonals, each weighted by
     * deep. It does this only when nivel is above 50; at lower levels it returns 0.
     */
    private int heuristicEvaluation(int[][] board, int nivel, int deep) {
        int score = 0;
        
        if (nivel>50){
            
        // evaluar en horizontal
        score += evaluateLine(deep, board[0][0], board[0][1], board[0][2]);
        score += evaluateLine(deep, board[1][0], board[1][1], board[1][2]);
        score += evaluateLine(deep, board[2][0], board[2][1], board[2][2]);
        // evaluar en vertical
        score += evaluateLine(deep, board[0][0], board[1][0], board[2][0]);
        score += evaluateLine(deep, board[0][1], board[1][1], board[2][1]);
        score += evaluateLine(deep, board[0][2], board[1][2], board[2][2]);
        // evaluar en diagonal
        score += evaluateLine(deep, board[0][0], board[1][1], board[2][2]);
        score += evaluateLine(deep, board[0][2], board[1][1], board[2][0]);
            } 
        
        return score;
        
        
    }
 
    /**
     * Expands one tree level: each empty cell becomes a child of node holding player's mark. The
     * child is scored by recursion, by the game result, or with 0 when deep is exhausted. Then one
     * child from node's max/min list is returned, and its score is stored on node so that the
     * parent level can compare it.
     */
    private IA_Node IA_Recursive(int[][] table, IA_Node node, int player, int level, int deep){
        
        
        
        IA_Node dato=null;
        for (int i = 0; i < Board.MAX_LINS; i++) {
                for (int j = 0; j < Board.MAX_COLS; j++) {
                    if (table[i][j]==Board.CELL_EMPTY) {
                        IA_Node hijo = new IA_Node(i,j,player,deep);
                        node.addChild(hijo);//añade el nuevo nodo hijo
                        // The mark goes into the shared table, which recursion and checkWinner
                        // then read; it has to be undone after this cell is explored.
                        table[i][j]=hijo.getPlayer();
                        // The child keeps its own board snapshot, so later changes to table do not
                        // reach it.
                        hijo.setTable(owner.copyBoard(table));
                        int check = owner.checkWinner(table);//puede ser -1 (no acabada) o 0 (usuario),1 (maquina) o 2 (empate)
                    if (deep>0) {//si quedan niveles por explorar
                        if (check==Board.NO_WINNER) {//partida no acabada, se sigue
                          // The returned node is not used here; the recursive call passes its
                          // score to hijo through node.setScore at its end.
                          IA_Recursive(table, hijo, owner.nextPlayer(player),level,deep-1);//recursividad
                        } else {
                                switch (check) {
                                    case Board.WINNER_TIE :hijo.setScore(0); break;
                                    // A win found with more depth left scores more: a machine win
                                    // with deep 3 gives 30, with deep 1 only 10. Earlier wins (and
                                    // later losses) are therefore preferred.
                                    case Board.WINNER_PLAYER1 :hijo.setScore(deep*-1*10); break;
                                    case Board.WINNER_PLAYER2 : hijo.setScore(deep*10); break;
                                    default:hijo.setScore(heuristicEvaluation(table,level,deep));    break;
                                }
                        }
                    } else hijo.setScore(0);//puntuacion cero al agotar la profundidad
                      // Restores the cell so the next sibling and the parent see the board as it
                      // was before this move.
                      table[i][j]=Board.CELL_EMPTY;//resetear la casilla
                    }
                }
            }
  
            // randomCell picks among the nodes returned by getMaxMinList.
            List<IA_Node> lista=node.getMaxMinList();
            dato=owner.randomCell(lista);
            node.setScore(dato.getScore());
        
        
        return dato;
    }
    
    @Override
    public void computerMove(int[][] table, int nivel) {
     IA_Node hijo=null;
     // Integer division, so nivel 0 gives depth 2, nivel 50 gives 2+200/100=4, and nivel 100 gives
     // 6.
     int deep = 2 + (4 * nivel)/100;//heurística de profundidad
     int libres = owner.getNumFreeCells(table);
    // An empty board (9 free cells) and, above level 20, the reply to the first move come from the
    // Board's opening helpers instead of the tree search.
    if (libres==9) {
        hijo=owner.firstMove(table);
    } else if (libres==8 && nivel>20) {
        hijo= owner.restoMove(table);
        } else {
        IA_Node nodoPadre = new IA_Node();
        hijo=IA_Recursive(table,nodoPadre, Board.CELL_PLAYER2, nivel, deep);
     }
    
    int lin=hijo.getLin();
    int col=hijo.getCol();
    // The mark is written only if the chosen cell is still empty.
    if (table[lin][col]== Board.CELL_EMPTY){
        table[lin][col]=Board.CELL_PLAYER2 ;      
    }    
    
    
        
        
    }
    
    
    
    
   
}
