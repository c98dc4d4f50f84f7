/*
 * Runs one named game on its own thread. startGame stores the clients and match count and starts
 * the thread. run hands them to the GameProtocol, quits each client once protocol.startGame
 * returns, and asks the server to put a fresh Game under this name.
 */
package server;

import java.util.LinkedList;

public class Game extends Thread {
    
    private String name;
    private LinkedList<MultiplayerServerConnection> players = null;
    private int numberOfMatches = 2;
    private GameProtocol protocol = null;
    private MultiplayerServer server;

    public Game(String name, MultiplayerServer server, GameProtocol gp) {
        this.name = name;
        this.server = server;
        this.protocol = gp;
    }
    
    public void startGame(LinkedList<MultiplayerServerConnection> clients, int numberOfMatches) {
        // A null client list or a match count of zero or less throws before the thread starts.
        if(clients!=null && numberOfMatches>0){
            players=clients;
            this.numberOfMatches = numberOfMatches;
            // A Thread can start only once, so reuse depends on the resetGame replacement at the
            // end of run.
            super.start();
        } else
            throw new NullPointerException("Igra \"" + name + "\" neispravno inicijalizovna pre pokretanja!");
    }

    @Override
    public void run() {
        server.debug("Igra \"" + name + "\" zapoceta!");
        server.getGui().disableForm();
        protocol.startGame(players, numberOfMatches);
        for (int i=0; i<players.size(); i++) {
            players.get(i).quit();
        }
        players.clear();
        
        server.debug("Igra \"" + name + "\" zavrsena!");
        
        // resetovanje igre nakon zavrsetka
        server.resetGame(name);
        server.getGui().refreshClientList();
        server.getGui().enableForm();
    }
}
