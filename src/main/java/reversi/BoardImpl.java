package reversi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementacija trenutne reversi table
 *
 */
class BoardImpl {
    /** Smerovi u kojima se moze odigrati potez na reversi tabli
     * Table predstavljamo kao 10x10 array, gde su 1. i 10. red/kolona sentineli.
     */
    private static final int EAST = 1, N = 10, NE = 11, NW = 9, S = -10,
            SE = -9, SW = -11, W = -1;
    /**
     * Each offset moves one step on the 10x10 layout, where a cell index is 10*row+col. For
     * example, 44+NE lands on 55. Rows and columns 0 and 9 hold the sentinel value, so every walk
     * stops at the edge without a bounds check.
     */
    private static final int[] _allDirections = { SW, S, SE, W, EAST, NW, N, NE };

    /** Predstavlja prazno mesto na tabli **/
    private static final int _empty = 0;
    /** Predstavlja crnog igraca na tabli **/
    private static final int _black = 1;
    /** Predstavlja belog igraca na tabli **/
    private static final int _white = 2;
    /** Predstavlja polje van table (sentinel) **/
    private static final int _outer = 3;

    /** Vraca znakovni siombol koji predstavlja potez na reversi tabli **/
    public static Character nameOf(int piece) {
        // The piece value is used as the index, so only 0..3 are accepted and any other value
        // throws.
        return ".●0?".charAt(piece);
    }

    /** Crni igrac **/
    public static final int BLACK = _black;

    /** Beli igrac **/
    public static final int WHITE = _white;

    /** Vraca protivnika od zapocetog igraca )Ako je igrac crni protivnik je beli, i obratno **/
    public static int opponentOf(int player) {
        // Any value other than BLACK maps to BLACK, and that includes the empty and sentinel
        // codes.
        return player == BLACK ? WHITE : BLACK;
    }

    /** Klonira zaprljanu tablu bez promena **/
    public static int[] copyBoard(int[] board) {
        return Arrays.copyOf(board, board.length);
    }

    /** Pravi listu svih mogucih poteza na tabli **/
    public static List<Integer> allSquares() {

        List<Integer> result = new ArrayList<Integer>();
        // This walks rows 1..8 and skips columns 0 and 9, giving the 64 playable indices in
        // row-major order.
        for (int i = 11; i <= 88; i++) {
            if (i % 10 < 1 || i % 10 > 8) {
                continue;
            }
            result.add(i);
        }
        return result;
    }

    /** Pravi nove table sa poetnim stanjem tabe kada se igra othello **/
    public static int[] initialBoard() {
        // Every cell is set to the sentinel first, and then the 64 inner cells are cleared. Only
        // the border ring keeps the value _outer.
        int[] board = new int[100];
        for (int i = 0; i < 100; i++) {
            board[i] = _outer;
        }
        for (int i : allSquares()) {
            board[i] = _empty;
        }
        // The diagonal centre cells 44 and 55 start white, and 45 and 54 start black.
        board[44] = WHITE;
        board[45] = BLACK;
        board[54] = BLACK;
        board[55] = WHITE;
        return board;
    }


    /** Pise stanje table na standardni izlaz **/
    public static void printBoard(int[] board) {
        System.out.format("   1 2 3 4 5 6 7 8 [%c=%d %c=%d (%+d)]\n",
                nameOf(BLACK), count(BLACK, board),
                nameOf(WHITE), count(WHITE, board),
                countDifference(BLACK, board));
        for (int row = 1; row <= 8; row++) {
            // The row label is row*10, so adding the column header gives the cell index. For
            // example, row "30" and column 4 is index 34.
            String s = Integer.toString(row*10);
            System.out.print(s);
            for (int col = 1; col <= 8; col++) {
                int piece = board[10*row + col];
                System.out.format("%2c", nameOf(piece));
            }
            System.out.println();
        }
    }

    /** Prebrojava broj poteza (piece) na tabli **/
    public static int count(int player, int[] board) {
        int count = 0;
        // The whole array is scanned. Sentinel cells hold 3, so they never match a player.
        for (int piece : board) {
            if (piece == player)
                count++;
        }
        return count;
    }

    /** Vraca razliku u poenima trenutno zapocetog igraca **/
    public static int countDifference(int player, int[] board) {
        // For example, 10 black and 6 white gives +4 for BLACK and -4 for WHITE.
        return count(player, board) - count(opponentOf(player), board);
    }

    /** Vraca true ako je potez validan na reversi tabli **/
    public static boolean validPosition(int move) {
        // For example, 19 and 20 are rejected because their column digit is 9 or 0.
        return move >= 11 && move <= 88 && move % 10 >= 1 && move % 10 <= 8;
    }

    /** Vraca true ako je potez dozvoljen na reversi tabli **/
    public static boolean legalPosition(int move, int player, int[] board) {
        // This assumes move is inside 0..99. A sentinel index fails here because it is not empty.
        if (board[move] != _empty) {
            return false;
        }
        for (int dir : _allDirections)
            if (wouldFlip(move, player, board, dir) != null) {
                return true;
            }
        return false;
    }

    /** Prvi argument (move) je pozicija na koju je zapocet potez **/
    public static void makeMove(int move, int player, int[] board) {
        // Placing the piece first does not affect wouldFlip, which starts looking at move+dir. The
        // eight rays are disjoint, so flipping in one direction never changes another.
        board[move] = player;
        for (int dir : _allDirections) {
            makeFlips(move, player, board, dir);
        }
    }

    /** Flip neprijateljskog poteza na poziciji koja nema potez u smeru dir. **/
    public static void makeFlips(int move, int player, int[] board, int dir) {
        Integer bracketer = wouldFlip(move, player, board, dir);
        if (bracketer != null) {
            // The loop runs from move itself up to, but not including, the bracketing piece.
            for (int c = move; c != bracketer; c += dir) {
                board[c] = player;
            }
        }
    }

    /** Vraca poziciju ako igrac flips region u smeru dir.
     * @return  null ako je nelegalno
     */
    public static Integer wouldFlip(int move, int player, int[] board, int dir) {
        int c = move + dir;
        // At least one adjacent opponent piece is required, otherwise this direction flips
        // nothing.
        if (board[c] != opponentOf(player)) {
            return null;
        }
        return findBracketingPiece(c + dir, player, board, dir);
    }

    /** Vraca poziciju igracevog polja koje u smeru dir zatvara niz protivnickih polja, ili null ako takvog nema. **/
    public static Integer findBracketingPiece(int square, int player, int[] board,
                                              int dir) {
        // The recursion stops at an empty or sentinel cell. The sentinel ring guarantees that it
        // ends within the 10x10 array.
        if (board[square] == player) {
            return square;
        } else if (board[square] == opponentOf(player)) {
            return findBracketingPiece(square + dir, player, board, dir);
        } else {
            return null;
        }
    }

    /** Igra othello: black i white igraci se naizmenino povlace sve dok se igra ne zavrsi.
     * Potezi se dobijaju od strategija blackStrategy i whiteStrategy. Ako je print true, tok igre se ispisuje na STDOUT.
    **/
    public static void othello(Strategy blackStrategy, Strategy whiteStrategy,
                               boolean print) {
        int[] board = initialBoard();
        // The loop ends only when nextToPlay returns null, which means neither side has a legal
        // move.
        for (Integer player = BLACK; player != null;
             player = nextToPlay(board, player, print)) {
            Strategy s = player == BLACK ? blackStrategy : whiteStrategy;
            getMove(s, player, board, print);
        }
        if (print) {
            System.out.println("The game is over. Final result:");
            printBoard(board);
        }
    }

    /** Vraca igraca koji igra sledeci, ili null ako niko nema dozvoljen potez **/
    public static Integer nextToPlay(int[] board, int previousPlayer,
                                     boolean print) {
        int opp = opponentOf(previousPlayer);
        // The opponent is preferred. If only the previous player can move, they play again as a
        // pass, and if neither can, null ends the game.
        if (anyLegalMove(opp, board)) {
            return opp;
        } else if (anyLegalMove(previousPlayer, board)) {
            if (print) {
                System.out.format("%2c has no moves and must pass.%n",
                        nameOf(opp));
            }
            return previousPlayer;
        } else {
            return null;
        }
    }

    /** Vraca true ako igrac ima bar jedan dozvoljen potez **/
    public static boolean anyLegalMove(int player, int[] board) {
        for (int square : allSquares()) {
            if (legalPosition(square, player, board)) {
                return true;
            }
        }
        return false;
    }

    /** Prompt strategiju za potez  **/
    public static int getMove(Strategy strategy, int player, int[] board,
                              boolean print) {
        if (print) {
            printBoard(board);
        }
        // The strategy receives a copy, so writes to that array never reach the game board.
        int move = strategy.move(player, copyBoard(board));
        // A move that is invalid or not legal leaves the board unchanged, and play continues with
        // nextToPlay.
        if (validPosition(move) && legalPosition(move, player, board)) {
            makeMove(move, player, board);
        }
        return 0;
    }

    /** Vraca listu validnih poteza (spremnih za odigravanje) **/
    public static List<Integer> legalMoves(int player, int[] board) {
        // The result is in ascending row-major order because it follows allSquares.
        List<Integer> result = new ArrayList<Integer>();
        for (int move : allSquares()) {
            if (legalPosition(move, player, board)) {
                result.add(move);
            }
        }
        return result;
    }

}
