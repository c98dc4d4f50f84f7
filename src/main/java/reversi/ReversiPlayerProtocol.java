/*
 * Connects a ReversiPlayer to the client message protocol. gameStart runs the inherited game loop
 * only when pi is a ReversiPlayer, then always calls gameShutdown. gameUpdate dispatches each
 * Message on its format string and checks the payload list's size and element types first; a
 * malformed payload is only logged. "start" initializes the player's color, "play" asks the player
 * for a move and writes back a "played" reply, and "opponent-play" passes the decoded position to
 * the player.
 */
package reversi;

import client.PlayerProtocol;

import java.util.ArrayList;

import util.Message;

/**
 * The class implementing playing Reversi.
 */
public class ReversiPlayerProtocol extends PlayerProtocol {
	/**
	 * Assigned only in gameStart, after the type check; the "start", "play" and "opponent-play"
	 * cases dereference it, so gameStart must run before them.
	 */
	private ReversiPlayer _player;
	
	/**
	 * Default constructor.
	 * @param player instance of ReversiPlayer class
	 */
	public ReversiPlayerProtocol(ReversiPlayer player){
		super(player,"reversi");
	}
	
	@Override
	public void gameStart(){
		if(pi instanceof ReversiPlayer){
			_player=(ReversiPlayer)pi;
			debug("Igra zapoceta!");
			gameLoop();
		}else
			debug("Student mora naslediti klasu ReversiPlayer!");
		// Runs on both branches, so a player of the wrong type ends the session without entering
		// the loop.
		gameShutdown();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void gameUpdate(Message m){
		switch(m.getFormat()){
		case "start":
			// The payload must be exactly [String name, Player color]; any other shape skips init.
			if(m.getList()==null||m.getList().size()!=2||!(m.getList().get(0) instanceof String)||!(m.getList().get(1) instanceof Player))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else{
				String name=(String)m.getList().get(0);
				Player color=(Player)m.getList().get(1);
				_player.init(color);
				debug("Zapoceta partija protiv "+name+".");
			}
			break;
		case "play":{
			// The reply list holds one element, the move's toInt encoding, the same integer form
			// that opponent-play turns back into a Position with fromInt.
			@SuppressWarnings("rawtypes")
			ArrayList polje=new ArrayList<Integer>();
			Position move=_player.getMove();	
			polje.add(move.toInt());
			Message response=new Message("played",polje);
			write(response);
			debug("Igrao potez na polju "+move.toString()+".");
			}
			break;
		case "fault":
			// A null list counts as a protocol error here, as does any non-empty one.
			if(m.getList()==null||m.getList().size()!=0)
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug("Greska pri izboru polja za igru!");
			break;
		case "opponent-play":
			if(m.getList()==null||m.getList().size()!=1||!(m.getList().get(0) instanceof Integer))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else{
				Integer mv=(Integer)m.getList().get(0);
				Position move=Position.fromInt(mv);
				_player.opponentsMove(move);
				debug("Protivnik odigrao na polju "+move.toString()+".");
			}
			break;
		case "opponent-fault":
			if(m.getList()==null||m.getList().size()!=0)
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug("Protivnik pogresio pri izboru polja za igru!");
			break;
		case "lost":
			if(m.getList()==null||m.getList().size()!=1||!(m.getList().get(0) instanceof String))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug("Partija izgubljena "+m.getList().get(0)+".");
			break;
		case "won":
			if(m.getList()==null||m.getList().size()!=1||!(m.getList().get(0) instanceof String))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug("Partija dobijena "+m.getList().get(0)+"!");
			break;
		case "draw":
			if(m.getList()==null||m.getList().size()!=1||!(m.getList().get(0) instanceof String))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug("Partija neresena "+m.getList().get(0)+".");
			break;
		case "error":
			if(m.getList()==null||m.getList().size()!=1||!(m.getList().get(0) instanceof String))
				debug("Greska u protokolu!("+m.getFormat()+")");
			else
				debug((String)m.getList().get(0));
			break;
		case "quit":
			// Unlike the other cases, quit ignores its payload.
			state=State.GAMEOVER;
			debug("Igra zavrsena.");
			break;
		default:
			debug("Greska u protokolu!("+m.getFormat()+")");
			break;
		}
	}
}
