package reversi;

import java.util.ArrayList;
import java.util.List;

/**
 * Stanje reversi table
 *
 */
public class Board implements Cloneable {
    /** Interno stanje reversi table **/
    private int[] _board;

    /**
     * A new board always starts from the standard four-piece centre position that
     * BoardImpl.initialBoard sets up.
     */
    public Board() {
        _board = BoardImpl.initialBoard();
    }

    /** Vraca polje na zeljenoj poziciji **/
    public Field getField(Position position) throws InvalidPositionException {
        int i = position.toInt();
        // This check has to come first. An index on the sentinel ring holds the value 3, which has
        // no Field constant, and an index outside 0..99 would go past the end of the array.
        if (!BoardImpl.validPosition(i)) {
            throw new InvalidPositionException("Position " + position + " is out of bounds.");
        }
        int v = _board[i];
        // This relies on the Field ordinals EMPTY=0, BLACK=1 and WHITE=2 matching the cell codes
        // that BoardImpl uses.
        return Field.values()[v];
    }

    /** Igra potez igraca koji ceka da igra, i taj igrac je p
     * @return true ako je potez dozvoljen i naprvljen, false inace
      */
    public boolean makeMove(Player p, Position position) {
        int player = (p == Player.BLACK ? BoardImpl.BLACK : BoardImpl.WHITE);
        int move = position.toInt();
        // Validity is checked before legality so that legalPosition only ever reads cells inside
        // the array.
        if (BoardImpl.validPosition(move) && BoardImpl.legalPosition(move, player, _board)) {
            BoardImpl.makeMove(move, player, _board);
            return true;
        }
        return false;
    }

    /** Ako je player == Player.BLACK vraca moguce poteze za crnog igraca, a ako je player == Player.WHITE vraca moguce poteze za belog igraca
     **/
    public List<Position> legalMoves(Player player) {
        int p = (player == Player.BLACK ? BoardImpl.BLACK : BoardImpl.WHITE);
        List<Position> result = new ArrayList<Position>();
        for (int i : BoardImpl.legalMoves(p, _board)) {
            result.add(Position.fromInt(i));
        }
        return result;
    }

    /** Klonira ovu reversi tabla **/
    @Override
    public Board clone() {
        Board newBoard = null;
        try {
            newBoard = (Board) super.clone();
            // super.clone shares the array reference, so the array is copied to keep the two
            // boards independent.
            newBoard._board = BoardImpl.copyBoard(_board);

        } catch (Exception ex) {
            // If cloning throws, the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return newBoard;
    }
}
