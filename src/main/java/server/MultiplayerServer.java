package server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import reversi.ReversiGameProtocol;

/**
 * Class MultiplayerServer for handling games and clients.
 * 
 */
public class MultiplayerServer extends Thread{
	/**
	 * This logger is static so that MultiplayerServerConnection can log through it too.
	 */
	static final Logger logger=Logger.getLogger(MultiplayerServer.class);
	private ServerSocket socketServer;
	private int port;
	private boolean listening;
	private ArrayList<MultiplayerServerConnection> clientConnections;
    /**
     * Maps each game name to the one Game instance that is waiting or running. Keys are lowercase,
     * and connections match them after lowercasing.
     */
    private HashMap<String, Game> games;
    private MultiplayerServerGUI gui;
	
	/**
	 * Default constructor of the MultiplayerServer class.
	 * @param port server port
	 */
	public MultiplayerServer(int port){
		this.port=port;
		this.clientConnections=new ArrayList<MultiplayerServerConnection>();
		this.listening=false;
        games = new HashMap<String, Game>();
        setGames();
		PropertyConfigurator.configure("config/log4j-server.properties");
	}
    
    private void setGames() {
        if(games.isEmpty()) {
            games.put("reversi", new Game("reversi", this, new ReversiGameProtocol(this)));
        } else
            debug("Igre vec inicijalizovane!");
    }
    
    /**
     * Replace the named game with a fresh instance.
     * @param game Name of game
     * @return True is succesfully reseted, False otherwise
     */
    public boolean resetGame(String game) {
        // The old entry is dropped for any name, but only "reversi" is recreated. Any other name
        // ends up with no entry and returns false.
        games.remove(game);
        switch (game) {
            case "reversi": {
                games.put("reversi", new Game("reversi", this, new ReversiGameProtocol(this)));
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
    * Start game.
    * @param gameName Name of game.
    * @param clients Client connections taking part in the game.
    * @param numberOfMatches Number of matches.
    */
    public synchronized void startGame(String gameName, LinkedList<MultiplayerServerConnection> clients, int numberOfMatches){
        // A Game that has already started throws IllegalThreadStateException from Thread.start. It
        // is caught and logged here along with the NullPointerException from Game.startGame.
        try {
            if (games.containsKey(gameName)) {
                Game game = games.get(gameName);
                game.startGame(clients, numberOfMatches);
            } else
                error("Pokusaj pokretanja igre \"" + gameName + "\". Trazena igra ne postoji na serveru!");
        } catch(Exception e){
            error("MultiplayerServer.startGame() Exception: "+e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Get port on which the server is, default 5555.
	 * @return port
	 */
	public int getPort(){
		return port;
	}
	
	/**
	 * Get the number of current client connections.
	 * @return number of clients connected to the server
	 */
	public int getClientCount(){
		return clientConnections.size();
	}
	
	/**
	 * Get the list of current client connections.
	 * @return list of clients connected to the server
	 */
	public ArrayList<MultiplayerServerConnection> getClientConnections(){
		// Returns the live list, not a copy. Each connection adds itself to it during its
		// handshake.
		return clientConnections;
	}
    
    /**
     * Get list of client connections connected to the given game.
     * @param game Name of game
     * @return LinkedList of client connections
     */
    public LinkedList<MultiplayerServerConnection> getGameClients(String game) {
        LinkedList<MultiplayerServerConnection> gcll = new LinkedList<>();
        for (int i = 0; i < clientConnections.size(); i++) {
            MultiplayerServerConnection client = clientConnections.get(i);
            // A connection is only listed after its handshake set a game name found in the map, so
            // getGame() is not null here.
            if(client.getGame().equals(game))
                gcll.add(client);
        }
        return gcll;
    }
    
    public HashMap<String, Game> getGames() {
        return games;
    }
    
    public MultiplayerServerGUI getGui() {
        return gui;
    }
    
    public void setGui(MultiplayerServerGUI gui) {
        this.gui = gui;
    }
	
	/**
	 * Show message.
	 * @param msg message
	 */
	public void debug(String msg){
		Main.debug("GameServer ("+port+")",msg);
		logger.debug(msg);
	}
	
	/**
	 * Show server error.
	 * @param msg message
	 */
	public void error(String msg){
		Main.debug("GameServer ("+port+")",msg);
		logger.error(msg);
	}
	
	/**
	 * Show protocol information.
	 * @param msg message
	 */
	public void info(String msg){
		Main.debug("GameServer ("+port+")",msg);
		logger.info(msg);
	}

	/**
	 * Server is listening to sockets and accepting clients.
	 */
	public void run(){
		try{
			socketServer=new ServerSocket(port);
			listening=true;
			debug("Server pokrenut.");
			// The handshake runs in the connection constructor on this thread. A slow client holds
			// up the next accept until its read timeout expires.
			while(listening){
				Socket socket=socketServer.accept();
				debug("Klijent konektovan sa adrese "+socket.getRemoteSocketAddress());
				MultiplayerServerConnection socketConnection=new MultiplayerServerConnection(socket,this);
                // Every accepted socket is passed to the GUI, including ones whose handshake
                // failed and were closed. The GUI must be set before the first client connects.
                this.gui.addNewClient(socketConnection, socketConnection.getGame());
			}
		}catch(IOException e){
			error(e.getMessage());
			// Any IOException, including accept failing once the socket is closed, ends the loop.
			// The server socket is then closed.
			if(socketServer!=null)
				finalize();
		}
	}
	
	/**
	 * Remove client with the given remote socket address.
	 * @param remoteAddress client socket address
	 * @return true if the client was removed, else false
	 */
	public synchronized boolean remove(SocketAddress remoteAddress){
		MultiplayerServerConnection client;
		try{
			for(int i=0;i<clientConnections.size();i++){
				client=clientConnections.get(i);
				// The first connection with a matching remote address is removed. Callers use the
				// return value to decide whether to close its streams.
				if(client.getRemoteAddress().equals(remoteAddress)){
					clientConnections.remove(i);
					debug("Klijent "+client.getIndex()+"("+remoteAddress+")"+" je diskonektovan sa servera.");
					return true;
				}
			}
			return false;	
		}catch(Exception e){
			error("Exception (remove): "+e.getMessage());
			return false;
		}
	}

	/**
	 * If looping, stop the loop.
	 */
	protected void finalize(){
		// This overrides Object.finalize, so besides being called on failure it may also be run by
		// the garbage collector.
		try{
			socketServer.close();
			listening=false;
			debug("Server zaustavljen.");
		}catch(Exception e){
			error("Exception (finalize): "+e.getMessage());
		}
	}
}
