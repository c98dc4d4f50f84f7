package client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

import util.Message;

/**
 * Klijentska strana protokola: konekcija na server i petlja koja poruke servera predaje igri.
 */
public abstract class PlayerProtocol {
    public enum State {
        GAMEOVER
    }

    protected PlayerImpl pi;
    protected State state;
    private String game;
    private Socket socket;
    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    public PlayerProtocol(PlayerImpl pi, String game) {
        this.pi = pi;
        this.game = game;
    }

    /**
     * Konektuje se na server i prijavljuje igraca index za ovu igru.
     * Server prvo pravi ObjectInputStream, pa se ovde prvo salje zaglavlje izlaznog toka.
     */
    public void connect(String host, int port, String index) throws IOException {
        socket = new Socket(host, port);
        oos = new ObjectOutputStream(socket.getOutputStream());
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(index);
        list.add(game);
        // The handshake is an "ss" message with the list [index, game] in that order. The server
        // answers an unknown game or another format with "error" and then "quit".
        write(new Message("ss", list));
        // The input stream is created only after the handshake is flushed. The ObjectInputStream
        // constructor blocks until the server's stream header arrives.
        ois = new ObjectInputStream(socket.getInputStream());
    }

    public abstract void gameStart();

    protected abstract void gameUpdate(Message m);

    /** Predaje poruke servera igri dok igra ne bude zavrsena ili server ne zatvori vezu **/
    protected void gameLoop() {
        try {
            // state starts as null, so the loop runs until gameUpdate sets GAMEOVER.
            while (state != State.GAMEOVER) {
                gameUpdate((Message) ois.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            // A closed connection also ends the loop, but state is left unchanged.
            debug("Veza sa serverom prekinuta.");
        }
    }

    protected void write(Message m) {
        try {
            oos.writeObject(m);
            oos.flush();
        } catch (IOException e) {
            // A failed send is only logged, and the caller is not told.
            debug("Greska pri slanju poruke: " + e.getMessage());
        }
    }

    protected void debug(String msg) {
        System.out.println(msg);
    }

    protected void gameShutdown() {
        try {
            // Only valid after connect, since socket is null before it.
            socket.close();
        } catch (IOException e) {
            debug("Greska pri zatvaranju veze: " + e.getMessage());
        }
    }
}
