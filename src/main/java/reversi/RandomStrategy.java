package reversi;

import java.util.List;
import java.util.Random;

/**
 * Random strategija
 *
 */
class RandomStrategy implements Strategy {

    /** Nasumicno bira potez iz liste svih validnih poteza za zeljenu boju **/
    @Override
    public int move(int player, int[] board) {
        List<Integer> moves = BoardImpl.legalMoves(player, board);
        Random random = new Random();
        // The caller must ensure at least one legal move exists, because Random.nextInt(0) throws
        // IllegalArgumentException.
        return moves.get(random.nextInt(moves.size()));
    }
}
