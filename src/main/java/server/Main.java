/*
 * Starts the game server. It takes the port from the first argument and uses 5555 when none is
 * given or the argument does not parse. It starts the listening server thread, builds and shows
 * its GUI, and then publishes both in static fields. While DEBUG is true, debug writes to the GUI
 * once one is set and to standard output before that.
 */
package server;

public class Main {
    public static final boolean DEBUG=true;
	public static MultiplayerServer multiplayerServer;
    public static MultiplayerServerGUI multiplayerServerGUI;

	/**
	 * Show message.
	 * @param className Class name.
	 * @param msg Message.
	 */
	public static void debug(String className,String msg){
		// Messages sent before multiplayerServerGUI is assigned, including early ones from the
		// server thread, go to standard output.
		if(DEBUG && multiplayerServerGUI!=null)
			multiplayerServerGUI.write(className+": "+msg);
		else if(DEBUG)
			System.out.println(className+": "+msg);
	}
	
	/**
	 * Main function for starting game server.
	 * @param args game server port
	 */
	public static void main(String[] args){
		try{
			int multiplayerPort=5555; 
			if(args.length>0){
				try{
					multiplayerPort=Integer.parseInt(args[0]);
				}
				catch(NumberFormatException nfe){
					debug("Main","Greska, prvi argument mora biti validan broj porta! Dodeljena podrazumevana vrednost 5555.");
				}
			}
            
			// This local shadows the static field, which is set only after the GUI is attached.
			MultiplayerServer multiplayerServer=new MultiplayerServer(multiplayerPort);
            multiplayerServer.start();
            MultiplayerServerGUI gui=new MultiplayerServerGUI(multiplayerServer);
            gui.setTitle("Game Server");
            gui.setLocationRelativeTo(null);
            gui.setVisible(true);
            multiplayerServer.setGui(gui);
            Main.multiplayerServer=multiplayerServer;
            Main.multiplayerServerGUI=gui;
		}
		catch(Exception e){
			// Any startup failure is only logged, and main then returns.
			debug("Main","Exception (main)"+e.getMessage());
		}
	}
}
