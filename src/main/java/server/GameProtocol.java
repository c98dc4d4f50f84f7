/*
 * Contract each game implements to play matches among connected clients.
 */
package server;

import java.util.LinkedList;

public interface GameProtocol {
 
    public void startGame(LinkedList<MultiplayerServerConnection> clients, int numberOfMatches);
        
}
