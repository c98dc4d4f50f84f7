package server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Properties;

import util.Message;
import util.ObjectReader;

/**
 * Class MultiplayerServerConnection for client connection.
 * 
 */
public class MultiplayerServerConnection{
	private Socket socket;
	private ObjectInputStream ois=null;
	private ObjectOutputStream oos=null;
	private MultiplayerServer server;
	private String index;
	private String game;
	
	/**
	 * Default constructor of the MultiplayerServerConnection class.
	 * @param socket Communication socket
	 * @param server Game server to which the client is connected
	 */
	public MultiplayerServerConnection(Socket socket, MultiplayerServer server){
		this.socket=socket;
		this.server=server;
		try{
			// The ObjectInputStream constructor blocks until the client's stream header arrives.
			// The output stream is only opened after that.
			ois=new ObjectInputStream(socket.getInputStream());
			// Only classes from the listed packages may be deserialized and "!*" rejects all
			// others. The filter is set before the first read.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("util.*;reversi.*;java.lang.*;java.util.*;!*"));
			oos=new ObjectOutputStream(socket.getOutputStream());
			// A timeout or read failure comes back as Message(null,null), so the check below fails
			// instead of throwing.
			Message m=(Message)read();
            boolean success=true;
            String msg="";
            
            // The handshake is format "ss" with two strings: the client index and the game name.
            // The name is lowercased to match the map keys.
            if(m.getFormat()!=null && m.getFormat().equals("ss") && m.getList() != null && m.getList().size()==2 && m.getList().get(0) instanceof String && m.getList().get(1) instanceof String) {
                    index = (String)m.getList().get(0);
                    game = ((String)m.getList().get(1)).toLowerCase();
                    // Only connections for an existing game are registered. Rejected ones are
                    // closed below and never tracked.
                    if(server.getGames().containsKey(this.game))
                        this.server.getClientConnections().add(this);
                    else {
                        error("Klijent "+index+" ("+getRemoteAddress()+")"+" pokusao pristupiti igri \""+game+"\". Trazena igra ne postoji na serveru!");
                        msg="Trazena igra ne postoji na serveru!";
                        success=false;
                    }
		    }
			else{
				msg="Greska u protokolu pri konektovanju!";
                error(msg);
                success=false;
			}
            
			// The client receives an "error" message with the reason, then "quit", before the
			// streams and socket close.
			if(!success){
				ArrayList<Object> alo=new ArrayList<Object>();
				alo.add("Greska pri konektovanju na server. "+msg);
				m.setFormat("error");
				if(m.getList()!=null)
					m.getList().clear();
				m.setList(alo);
				write(m);
				m=new Message("quit",null);
				write(m);
				oos.close();
				ois.close();
				this.socket.close();
				debug("Konekcija zatvorena.");
			}
		}catch(Exception e){
			// Any other failure closes the socket without a reply, including a non-Message first
			// object failing the cast.
			error("Exception (constructor): "+e.getMessage());
			try{
				this.socket.close();
			}catch(IOException ioe){
				error("Exception (constructor): "+ioe.getMessage());
			}
		}
	}
	
	/**
	 * Get the socket address of connected client.
	 * @return socket address
	 */
	public SocketAddress getRemoteAddress(){
		return socket.getRemoteSocketAddress();
	}
	
	/**
	 * Get the game to which the client is connected.
	 * @return the game to which the client is connected
	 */
	public String getGame(){
		return game;
	}
	
	/**
	 * Get the client index.
	 * @return client index
	 */
	public String getIndex(){
		return index;
	}
	
	/**
	 * Show message.
	 * @param msg message
	 */
	protected void debug(String msg){
		Main.debug("GameServerKlijent"+(index!=null&&!index.isEmpty()?" "+index:"")+" ("+socket.getRemoteSocketAddress()+")",msg);
		MultiplayerServer.logger.debug(msg);
	}
	
	/**
	 * Show server error.
	 * @param msg message
	 */
	protected void error(String msg){
		Main.debug("GameServerKlijent"+(index!=null&&!index.isEmpty()?" "+index:"")+" ("+socket.getRemoteSocketAddress()+")",msg);
		MultiplayerServer.logger.error(msg);
	}
	
	/**
	 * Read sent object.
	 * @return message 
	 */
	public synchronized Object read(){
		// The value is in milliseconds and config/server.properties is reread on every call. A
		// missing or non-numeric "timeout" keeps 1000. Indices ending in "(live)" get 0, which
		// join treats as no limit.
		int timeout=1000; //po defaultu cekati 1 sec
		if(index==null||!index.endsWith("(live)"))
			{
			Properties config=new Properties();
			try(FileInputStream in=new FileInputStream("config/server.properties")){
				config.load(in);
				timeout=Integer.parseInt(config.getProperty("timeout"));
			} catch(IOException ex){
				ex.printStackTrace();
			} catch(NumberFormatException nfe){
				debug("Greska! Vrednost propertija 'timeout' mora biti validan broj milisekundi. Dodeljena podrazumevana vrednost 1000.");
			}
		}
		else
			timeout=0; // live clients wait without a time limit

		// Reading happens on a separate thread so a silent client costs at most the timeout. That
		// reader stays blocked on the stream after join returns.
		ObjectReader or=new ObjectReader(ois);
		or.start();
		try {
			or.join(timeout);
		} catch (InterruptedException ie) {
			error("Exception (read): "+index+" "+ie.getMessage());
			return new Message(null,null);
		}
		Object readObject=or.getReadObject();
		// Null means the read either timed out or failed, and getErrorInfo tells which. Callers
		// always get a Message, never null.
		if(readObject==null){
			String errorInfo=or.getErrorInfo();
			if(errorInfo==null)
				error("Greska! Igracu "+index+" potrebno vise od "+timeout+"ms za potez! Mana u algoritmu.");
			else
				error("Exception (read): "+index+" "+errorInfo);
			return new Message(null,null);
		}
		return (Message)readObject;
	}

	/**
	 * Send object.
	 * @param s sent message
	 */
	public void write(Serializable s){
		try{
			oos.writeObject(s);
			oos.flush();
		}catch(Exception e){
			error("Exception (write): "+index+" "+e.getMessage());
		}
	}

	/**
	 * Remove the client from the server and close the connection.
	 */
	void quit(){
		// Streams are closed only if the connection was still registered, so quitting twice closes
		// nothing the second time.
		if(server.remove(getRemoteAddress()))
		try{
			ois.close();
			oos.close();
			socket.close();
			debug("Konekcija zatvorena.");
		}catch(Exception e){
			error("Exception (quit): "+index+" "+e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return index+" ("+getRemoteAddress()+")";
	}	
}
