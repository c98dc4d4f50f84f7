package reversi;

/**
 * Izuzetak za neispravnu pozici
 *
 */
public class InvalidPositionException extends Exception {
    /**
     * This is thrown by Board.getField for a position outside the inner 8x8 area.
     */
    public InvalidPositionException(String message) {
        super(message);
    }
}
