package server;

import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

// sluzi da napise npr "4 klijenta"
public class UpdateClientCountTask extends TimerTask {
    /**
     * this label is written on the Swing event thread, not from the Timer's thread
     */
    protected JLabel clientsLabel; // JLabel koji se popunjava
    protected MultiplayerServer multiplayerServer; // server iz kojeg se dovlace podaci

    public UpdateClientCountTask(MultiplayerServer multiplayerServer, JLabel clientsLabel) {
        this.multiplayerServer = multiplayerServer;
        this.clientsLabel = clientsLabel;
    }

    @Override
    public void run() {
        // runs once per timer tick, so the label follows the server's client count with up to one
        // period of lag
        int count = multiplayerServer.getClientCount();
        
        // tekst koji se ispisuje na clientsLabel JLabel-u (klijent / klijenta / klijenata)
        String msg = count + " klijen" + (count >= 1 && count < 5 ? "" : "a") + "t" + (count == 1 ? "" : "a");
        
        SwingUtilities.invokeLater(() -> clientsLabel.setText(msg));
    }
}
