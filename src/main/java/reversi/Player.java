package reversi;

/**
 * Boje riversi igraca
 *
 */
public enum Player {
    /**
     * Board maps BLACK to BoardImpl.BLACK and any other value to BoardImpl.WHITE.
     */
    BLACK,
    WHITE;

    /** Vraca protivnika trenutno zapocetog igraca **/
    public Player opponent() {
        return this == BLACK ? WHITE : BLACK;
    }
}
