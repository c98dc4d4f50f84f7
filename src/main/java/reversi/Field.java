package reversi;

/**
 * Predstavlja stanje jednog polja na table
 *
 */
public enum Field {
    /**
     * The order must stay EMPTY, BLACK, WHITE, because Board.getField indexes values() by the cell
     * code 0..2.
     */
    EMPTY,
    BLACK,
    WHITE
}
