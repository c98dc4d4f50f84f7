package reversi;

/**
 * Pozicija jednog polja na reversi tabli
 *
 */
public class Position {
    private final int row;
    private final int col;

    private Position(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /** Vraca poziciju za indeks polja 10*red+kolona, kako ga koristi BoardImpl **/
    public static Position fromInt(int i) {
        return new Position(i / 10, i % 10);
    }

    /** Vraca indeks polja 10*red+kolona, kako ga koristi BoardImpl **/
    public int toInt() {
        return 10 * row + col;
    }

    /** Polje se ispisuje kao na tabli: oznaka reda plus kolona, npr. 34 **/
    @Override
    public String toString() {
        return Integer.toString(toInt());
    }
}
