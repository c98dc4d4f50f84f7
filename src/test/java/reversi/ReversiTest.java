/*
 * Checks the reversi engine through two routes: the console game in Reversi.main, driven by a
 * scripted System.in with its output captured, and BoardImpl's int-array functions run on boards
 * built square by square. It also checks the Board, Position and Player API that player programs
 * use. Tests that swap System.in or System.out restore them in finally blocks, so later tests
 * print and read normally.
 */
package reversi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReversiTest {

    /** Console input that first types letters, then the squares 11..88 over and over. */
    private static InputStream typing() {
        return new InputStream() {
            // The first line the fake console yields is not a number, so the game prints its "not
            // a number" reply before any square is typed.
            private byte[] line = "abc\n".getBytes();
            private int pos = 0, square = 0;

            @Override
            public int read() {
                // Once the current line is used up, the next square is typed. The stream never
                // returns -1, so the game's Scanner keeps getting lines however many illegal
                // squares it rejects.
                if (pos == line.length) {
                    // The index wraps at 64 and the squares repeat from the first one. The first
                    // square, 11, is a corner that is illegal at the start, which produces the
                    // "not a legal move" message.
                    int i = BoardImpl.allSquares().get(square++ % 64);
                    line = (i + "\n").getBytes();
                    pos = 0;
                }
                return line[pos++];
            }
        };
    }

    private static String captureOut(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the same UTF-8 charset is used to write and to read back, so the
        // board symbols compare byte for byte with the assertions.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Turns positions into plain ints so a list can be compared with List.of literals in the same
     * order.
     */
    private static List<Integer> ints(List<Position> ps) {
        List<Integer> r = new ArrayList<>();
        for (Position p : ps)
            r.add(p.toInt());
        return r;
    }

    /** A board with only the given pieces on it. */
    private static int[] board(int[] black, int[] white) {
        // Starting from initialBoard gives an array of the right size with its off-board squares
        // as initialBoard sets them. Only the play squares are then cleared.
        int[] b = BoardImpl.initialBoard();
        for (int i : BoardImpl.allSquares())
            b[i] = 0;
        for (int i : black)
            b[i] = BoardImpl.BLACK;
        // White is placed after black, so a square listed in both arrays ends up white.
        for (int i : white)
            b[i] = BoardImpl.WHITE;
        return b;
    }

    @Test
    public void consoleGameAsksAgainAndPlaysToTheEnd() {
        InputStream oldIn = System.in;
        System.setIn(typing());
        String out;
        try {
            out = captureOut(() -> Reversi.main(new String[0]));
        } finally {
            System.setIn(oldIn);
        }
        assertTrue(out.startsWith("   1 2 3 4 5 6 7 8 [●=2 0=2 (+0)]"));
        assertTrue(out.contains("abc is not a number, try again."));
        assertTrue(out.contains("11 is not a legal move, try again."));
        assertTrue(out.contains("The game is over. Final result:"));
    }

    @Test
    public void boardApiForPlayerPrograms() throws Exception {
        Board board = new Board();
        assertEquals(List.of(34, 43, 56, 65), ints(board.legalMoves(Player.BLACK)));
        assertEquals(List.of(35, 46, 53, 64), ints(board.legalMoves(Player.WHITE)));
        assertFalse(board.makeMove(Player.BLACK, Position.fromInt(33)));
        assertEquals(Field.EMPTY, board.getField(Position.fromInt(33)));

        // The copy is taken before the move. The asserts on copy after the move show that the two
        // boards share no squares.
        Board copy = board.clone();
        assertTrue(board.makeMove(Player.BLACK, Position.fromInt(34)));
        assertEquals(Field.BLACK, board.getField(Position.fromInt(44)));
        assertEquals(Field.WHITE, copy.getField(Position.fromInt(44)));
        assertEquals(Field.EMPTY, copy.getField(Position.fromInt(34)));
        assertEquals(Player.WHITE, Player.BLACK.opponent());
        assertEquals(Player.BLACK, Player.WHITE.opponent());

        // Each of these offsets has a row or column of 0 or 9 under 10*row+column, so each lies
        // off the 8x8 play area and must throw.
        for (int off : new int[] { 0, 19, 20, 90, 99 }) {
            try {
                board.getField(Position.fromInt(off));
                fail("no exception for " + off);
            } catch (InvalidPositionException expected) {
            }
        }
    }

    @Test
    public void moveFlipsEveryBracketedLineAndNoOther() {
        // black at 33 brackets 34-35, 43-53 and 44-55; white 22 has no black piece behind it
        int[] b = board(new int[] { 36, 63, 66 }, new int[] { 34, 35, 43, 53, 44, 55, 22 });
        assertTrue(BoardImpl.legalPosition(33, BoardImpl.BLACK, b));
        BoardImpl.makeMove(33, BoardImpl.BLACK, b);
        for (int i : new int[] { 33, 34, 35, 43, 53, 44, 55 })
            assertEquals("square " + i, BoardImpl.BLACK, b[i]);
        assertEquals(BoardImpl.WHITE, b[22]);
        // Black count 10: the three starting black pieces, plus 33, plus six flipped ones. The
        // difference is 9, because only white 22 is left.
        assertEquals(10, BoardImpl.count(BoardImpl.BLACK, b));
        assertEquals(9, BoardImpl.countDifference(BoardImpl.BLACK, b));

        // occupied, unbracketed and sentinel squares are not legal
        assertFalse(BoardImpl.legalPosition(34, BoardImpl.BLACK, b));
        // 88 is empty, but no white piece lies between it and a black one.
        assertFalse(BoardImpl.legalPosition(88, BoardImpl.BLACK, b));
        assertFalse(BoardImpl.legalPosition(19, BoardImpl.WHITE, b));
    }

    @Test
    public void passAndGameEnd() {
        // white cannot move next to a lone black line that it cannot bracket, black can
        int[] pass = board(new int[] { 11 }, new int[] { 12 });
        // The call runs inside captureOut so the pass notice it prints can be checked. Black has
        // just moved and white cannot bracket 11, so black is returned to move again.
        String out = captureOut(() -> assertEquals(Integer.valueOf(BoardImpl.BLACK),
                BoardImpl.nextToPlay(pass, BoardImpl.BLACK, true)));
        assertTrue(out.contains("0 has no moves and must pass.\n"));

        int[] over = board(new int[] { 11, 12 }, new int[] {});
        // Only black pieces are on the board, so neither side can move and null marks the end of
        // the game.
        assertNull(BoardImpl.nextToPlay(over, BoardImpl.WHITE, false));
        // On the opening board, after black the opponent simply moves next.
        assertEquals(Integer.valueOf(BoardImpl.WHITE),
                BoardImpl.nextToPlay(BoardImpl.initialBoard(), BoardImpl.BLACK, false));
    }
}
