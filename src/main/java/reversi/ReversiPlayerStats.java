package reversi;

/**
 * Class for player statistics.
 *
 */
public class ReversiPlayerStats {
	/**
	 * Every counter starts at zero, and nothing here resets them or ties points to the win, draw
	 * and loss counts.
	 */
	private String _name="";
	private int _wins=0;
	private int _draws=0;
	private int _losses=0;
	private int _errors=0;
	private int _points=0;
	
	/**
	 * Get player name.
	 * @return player name
	 */
	public String getName(){
		return _name;
	}
	
	/**
	 * Set player name.
	 * @param name player name
	 */
	public void setName(String name){
		_name=name;
	}
	
	/**
	 * Get number of won games.
	 * @return number of won games
	 */
	public int getWins(){
		return _wins;
	}
	
	/**
	 * Player won one game.
	 */
	public void incWins(){
		_wins++;
	}
	
	/**
	 * Get number of draw games.
	 * @return number of draw games
	 */
	public int getDraws(){
		return _draws;
	}
	
	/**
	 * Game ended in a draw.
	 */
	public void incDraws(){
		_draws++;
	}
	
	/**
	 * Get number of losses.
	 * @return number of losses
	 */
	public int getLosses(){
		return _losses;
	}
	
	/**
	 * Game is lost.
	 */
	public void incLosses(){
		_losses++;
	}
	
	/**
	 * Get number of errors in protocol.
	 * @return number of errors in protocol
	 */
	public int getErrors(){
		return _errors;
	}
	
	/**
	 * Error in protocol.
	 */
	public void incErrors(){
		_errors++;
	}
	
	/**
	 * Get number of points.
	 * @return number of points
	 */
	public int getPoints(){
		return _points;
	}
	
	/**
	 * Add points.
	 * @param points number of points
	 */
	public void addPoints(int points){
		// The value is added as given, so a negative argument lowers the total.
		_points+=points;
	}
}
