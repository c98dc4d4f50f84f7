package reversi;

import client.PlayerImpl;

/**
 * This is the client-side player. It is given its colour once, then asked for moves and told each
 * opponent move.
 */
public abstract class ReversiPlayer implements PlayerImpl {
    /** Inicaliziraj stanje igre, zajedno sa jednim igracem **/
    public abstract void init(Player player);

    /** Vraca potez igraca **/
    public abstract Position getMove();

    /** Obavesti igraca o potezu protivnika **/
    public abstract void opponentsMove(Position p);
}
