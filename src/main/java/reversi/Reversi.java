package reversi;

/**
 * Klasa koja pokrece igru Reversi
 *
 */
public class Reversi {

    public static void main(String[] args) {
        // Black is played by HumanStrategy and white by RandomStrategy, and every position is
        // printed.
        BoardImpl.othello(new HumanStrategy(), new RandomStrategy(), true);
    }
}
