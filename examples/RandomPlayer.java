import java.util.List;
import java.util.Random;

import reversi.Board;
import reversi.Player;
import reversi.Position;
import reversi.ReversiPlayer;
import reversi.ReversiPlayerProtocol;

/**
 * Example player: keeps its own board, plays a random legal move and follows the opponent's moves.
 * Start: java -cp target/classes examples/RandomPlayer.java HOST PORT NAME
 */
public class RandomPlayer extends ReversiPlayer {
    private final Random random = new Random();
    private Board board;
    private Player me;

    @Override
    public void init(Player player) {
        board = new Board();
        me = player;
    }

    @Override
    public Position getMove() {
        List<Position> moves = board.legalMoves(me);
        // Random.nextInt throws IllegalArgumentException for a bound of 0, so this relies on being
        // asked only when at least one legal move exists.
        Position move = moves.get(random.nextInt(moves.size()));
        // The own board is updated before the move is returned, so it stays equal to the game
        // state that opponentsMove continues from.
        board.makeMove(me, move);
        return move;
    }

    @Override
    public void opponentsMove(Position p) {
        // The opponent's move is applied to the same board, so the next legalMoves call sees both
        // sides.
        board.makeMove(me.opponent(), p);
    }

    public static void main(String[] args) throws Exception {
        ReversiPlayerProtocol protocol = new ReversiPlayerProtocol(new RandomPlayer());
        protocol.connect(args[0], Integer.parseInt(args[1]), args[2]);
        protocol.gameStart();
    }
}
