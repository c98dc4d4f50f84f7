package reversi;

import java.util.Scanner;

/**
 * Strategija coveka za konzolom: potez se unosi kao polje na tabli, oznaka reda plus kolona (npr. 34)
 *
 */
class HumanStrategy implements Strategy {
    private final Scanner _in = new Scanner(System.in);

    /** Pita za potez sve dok ne dobije broj polja na kome je potez dozvoljen **/
    @Override
    public int move(int player, int[] board) {
        while (true) {
            System.out.format("Your move (%c), e.g. 34: ", BoardImpl.nameOf(player));
            // Only a legal square ends the loop. When console input runs out, nextLine throws
            // NoSuchElementException.
            String line = _in.nextLine().trim();
            try {
                int move = Integer.parseInt(line);
                // Because && short-circuits, legalPosition only sees numbers that passed
                // validPosition.
                if (BoardImpl.validPosition(move) && BoardImpl.legalPosition(move, player, board)) {
                    return move;
                }
                System.out.println(line + " is not a legal move, try again.");
            } catch (NumberFormatException nfe) {
                System.out.println(line + " is not a number, try again.");
            }
        }
    }
}
