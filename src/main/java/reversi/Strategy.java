package reversi;

/**
 * Implementations get a side code and the board codes and return a board position as an int.
 */
interface Strategy {

	/**
	 * Choose a move.
	 * @param side
	 *            numeric code for side
	 * @param board
	 *            array representing a board with codes for pieces
	 * @return integer indicating a position on board
	 */
	public int move(int side, int[] board);
}
