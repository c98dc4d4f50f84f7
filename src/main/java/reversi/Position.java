package reversi;

/**
 * Pozicija jednog polja na reversi tabli
 *
 */
public class Position {
    /**
     * fromInt accepts any int without a range check. Off-board values are rejected where the board
     * uses them, for example by getField.
     */
    private final int index; // 10*red+kolona

    private Position(int index) {
        this.index = index;
    }

    /** Vraca poziciju za indeks polja 10*red+kolona, kako ga koristi BoardImpl **/
    public static Position fromInt(int i) {
        return new Position(i);
    }

    /** Vraca indeks polja 10*red+kolona, kako ga koristi BoardImpl **/
    public int toInt() {
        return index;
    }

    /** Polje se ispisuje kao na tabli: oznaka reda plus kolona, npr. 34 **/
    @Override
    public String toString() {
        // Row 3, column 4 prints as 34.
        return Integer.toString(toInt());
    }
}
