/*
 * Starts the server the way Main does, connects scripted players over loopback and drives the
 * server window by finding its Swing components and clicking them on the event thread. It then
 * checks the message formats each player received, the text the window shows, the server's client
 * count, and the stats log and HTML report written to the working directory. Each player's game
 * loop runs on its own thread; helpers wait for the window's list and start button so that
 * assertions run only after the server has acted.
 */
package server;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import reversi.Board;
import reversi.Player;
import reversi.Position;
import reversi.ReversiPlayer;
import reversi.ReversiPlayerProtocol;
import util.Message;

/** Starts the server as Main does, connects players on loopback and presses the window's buttons. */
public class ServerTest {
    /**
     * Shared by all tests in this class. Each argument-less startServer call takes the next
     * number, so no two servers started in one run are given the same port.
     */
    private static int nextPort = 5701;
    private int port;
    private MultiplayerServerGUI gui;
    /**
     * Players connected in the current test. finished joins their game threads.
     */
    private final List<TestPlayer> players = new ArrayList<>();
    /**
     * Caps each whole test at 60 seconds. Single waits in await and join give up after 30 seconds.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /** Plays its first legal move, optionally after a delay; records what the server sent. */
    static class TestPlayer extends ReversiPlayer {
        /**
         * Synchronized because the protocol thread appends while the test thread reads. formats
         * holds every message format received, and lines holds the protocol's debug output.
         */
        final List<String> formats = Collections.synchronizedList(new ArrayList<>());
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());
        final String name;
        /**
         * Milliseconds to sleep before each reply. This lets a test make a player exceed the
         * server's time limit for a move.
         */
        long delay;
        Board board;
        Player me;
        Thread thread;

        TestPlayer(String name) {
            this.name = name;
        }

        public void init(Player player) {
            board = new Board();
            me = player;
        }

        /**
         * Plays the first legal move and applies it to its own board, so its copy stays in step
         * with the moves reported by opponentsMove.
         */
        public Position getMove() {
            try {
                // An interrupt only shortens the delay; the move is still returned.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            Position p = board.legalMoves(me).get(0);
            board.makeMove(me, p);
            return p;
        }

        public void opponentsMove(Position p) {
            board.makeMove(me.opponent(), p);
        }
    }

    @After
    public void closeWindow() {
        // Disposing the window after each test keeps server windows from piling up across tests.
        if (gui != null)
            gui.dispose();
    }

    /**
     * The port is read back from the server rather than from the argument, because an unparsable
     * argument makes the server choose its own port, which the default-port test checks is 5555.
     */
    private void startServer(String arg) {
        Main.main(new String[] { arg });
        gui = Main.multiplayerServerGUI;
        port = Main.multiplayerServer.getPort();
    }

    private void startServer() {
        startServer(Integer.toString(nextPort++));
    }

    /**
     * connect performs the login on the test thread, and the game loop then runs on its own
     * thread, because gameStart does not return until the game ends. Waiting for the name to
     * appear in the window's list means the server has registered the player before the test goes
     * on.
     */
    private TestPlayer connect(String name, long delay) throws Exception {
        TestPlayer p = new TestPlayer(name);
        p.delay = delay;
        ReversiPlayerProtocol protocol = new ReversiPlayerProtocol(p) {
            @Override
            protected void gameUpdate(Message m) {
                // The format is recorded before normal handling, so the last message (quit) is
                // recorded even though handling it ends the loop.
                p.formats.add(m.getFormat());
                super.gameUpdate(m);
            }

            @Override
            protected void debug(String msg) {
                // Debug text is kept instead of printed, so tests can check messages such as the
                // start of a game against a named opponent.
                p.lines.add(msg);
            }
        };
        protocol.connect("localhost", port, name);
        p.thread = new Thread(protocol::gameStart);
        p.thread.start();
        players.add(p);
        await(() -> listed().contains(name), "listed " + name);
        return p;
    }

    /** Sends first as the handshake and returns what the server answers until it closes. */
    private List<Message> handshake(Message first) throws Exception {
        List<Message> got = new ArrayList<>();
        try (Socket s = new Socket("localhost", port)) {
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            oos.writeObject(first);
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
            while (got.isEmpty() || !"quit".equals(got.get(got.size() - 1).getFormat()))
                got.add((Message) ois.readObject());
        }
        return got;
    }

    private static Message ss(String index, String game) {
        // Builds the same login message as PlayerProtocol.connect, name first and game second. The
        // List.of values are copied into an ArrayList because Message takes an ArrayList.
        return new Message("ss", new ArrayList<>(List.of(index, game)));
    }

    /**
     * Polls every 50 ms and fails with the given description if the condition is still false after
     * 30 seconds.
     */
    static void await(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private void finished() throws Exception {
        for (TestPlayer p : players)
            p.thread.join(30000);
        // A re-enabled start button is taken as the sign that the server has finished the whole
        // run.
        await(() -> gui.getStartGamesButton().isEnabled(), "form enabled");
    }

    @SuppressWarnings("unchecked")
    private <T extends Component> T find(Class<T> type, Predicate<T> test) {
        List<Component> todo = new ArrayList<>(List.of(gui.getContentPane()));
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (type.isInstance(c) && test.test((T) c))
                return (T) c;
            if (c instanceof Container)
                todo.addAll(List.of(((Container) c).getComponents()));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private AbstractButton button(String text) {
        return find(AbstractButton.class, b -> text.equals(b.getText()));
    }

    private JList<?> list() {
        return find(JList.class, l -> true);
    }

    /**
     * One line per list entry, or the empty string when the list is empty. The list is searched
     * again for each call.
     */
    private String listed() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list().getModel().getSize(); i++)
            sb.append(list().getModel().getElementAt(i)).append('\n');
        return sb.toString();
    }

    private String shown() {
        return find(JTextArea.class, a -> true).getText();
    }

    private void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the task has run on the Swing event thread, so the effects of
        // clicks made there are in place when it returns.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Chooses the mode button by its text, fills the first text field with the match count,
     * selects list rows by index and presses start, all in one event-thread task so the form is
     * complete before the click.
     */
    private void start(String mode, String matches, int... selected) throws Exception {
        onEdt(() -> {
            button(mode).doClick();
            find(JTextField.class, f -> true).setText(matches);
            list().setSelectedIndices(selected);
            gui.getStartGamesButton().doClick();
        });
    }

    /**
     * Returns the name of the most recently modified file with the suffix, or "" if there is none.
     * This lets the test pick the report written by the current run among older ones.
     */
    private static String newest(File dir, String suffix) {
        File best = null;
        for (File f : dir.listFiles((d, n) -> n.endsWith(suffix)))
            if (best == null || f.lastModified() > best.lastModified())
                best = f;
        return best == null ? "" : best.getName();
    }

    @Test
    public void serverStartsOnDefaultPortAndCountsClients() throws Exception {
        // The argument cannot be parsed as a port, so the test expects the server to use 5555
        // instead.
        startServer("not-a-port");
        assertEquals(5555, port);
        assertEquals("Game Server", gui.getTitle());
        assertTrue(gui.isVisible());
        // The label is found by part of its text, and the test then waits for the exact text after
        // each connection.
        JLabel count = find(JLabel.class, l -> l.getText().contains("klijen"));
        connect("ana", 0);
        await(() -> count.getText().equals("1 klijent"), "1 klijent");
        connect("bob", 0);
        await(() -> count.getText().equals("2 klijenta"), "2 klijenta");
    }

    @Test
    public void playerIsListedAndUnknownGameIsRefused() throws Exception {
        startServer();
        connect("ana", 0);
        // A listed entry is the name followed by the client's loopback address in parentheses.
        assertTrue(listed().startsWith("ana (/127.0.0.1:"));

        // A raw login for an unknown game gets an error message and then quit. The client count
        // stays at 1 and the name is never listed.
        List<Message> got = handshake(ss("bob", "sah"));
        assertEquals("error", got.get(0).getFormat());
        assertEquals("Greska pri konektovanju na server. Trazena igra ne postoji na serveru!",
                got.get(0).getList().get(0));
        assertEquals("quit", got.get(1).getFormat());
        assertEquals(1, Main.multiplayerServer.getClientCount());
        assertFalse(listed().contains("bob"));
    }

    @Test
    public void badHandshakeIsRefusedAndServerGoesOnAccepting() throws Exception {
        startServer();
        // The handshake has the wrong format and a null parameter list. The server still refuses
        // it politely and goes on to accept the next player.
        List<Message> got = handshake(new Message("zdravo", null));
        assertEquals("Greska pri konektovanju na server. Greska u protokolu pri konektovanju!",
                got.get(0).getList().get(0));
        assertEquals("quit", got.get(1).getFormat());
        connect("ana", 0);
        assertEquals(1, list().getModel().getSize());
    }

    @Test
    public void lateReplyIsAFaultAndTheTournamentGoesOn() throws Exception {
        startServer();
        // ana waits 1500 ms, more than the 1000 ms limit named in the server's message, so ana
        // receives fault and bob receives opponent-fault.
        TestPlayer slow = connect("ana", 1500), b = connect("bob", 0);
        start("Turnir", "1");
        finished();

        assertTrue(slow.formats.contains("fault"));
        assertTrue(b.formats.contains("opponent-fault"));
        assertEquals("quit", b.formats.get(b.formats.size() - 1));
        assertTrue(shown().contains("Greska! Igracu ana potrebno vise od 1000ms za potez!"));
        assertTrue(shown().contains("Broj neregulatnih situacija: 1!"));
        // After the tournament no client is left connected.
        assertEquals(0, Main.multiplayerServer.getClientCount());
    }

    @Test
    public void tournamentPlaysEveryPairAndWritesStatsAndReport() throws Exception {
        startServer();
        TestPlayer a = connect("ana", 0), b = connect("bob", 0), c = connect("cid", 0);
        // Three players with two matches per pair: each player meets two opponents twice, so 4
        // starts and 4 results each, and 3 pairs times 2 gives the 6 games the window reports.
        start("Turnir", "2");
        finished();

        for (TestPlayer p : List.of(a, b, c)) {
            assertEquals(4, Collections.frequency(p.formats, "start"));
            for (TestPlayer q : List.of(a, b, c))
                assertEquals(p != q, p.lines.contains("Zapoceta partija protiv " + q.name + "."));
            assertTrue(p.formats.containsAll(List.of("play", "opponent-play")));
            assertEquals(4, p.formats.stream().filter(f -> f.matches("won|lost|draw")).count());
            assertEquals("quit", p.formats.get(p.formats.size() - 1));
        }
        assertTrue(shown().contains("Broj ukupno odigranih partija: 6"));
        // The log and report paths are relative to the working directory, and the report directory
        // holds the stylesheet next to the report.
        String log = Files.readString(new File("logs/stats.log").toPath());
        assertTrue(log.contains("Broj igraca: 3"));
        File dir = new File("reports/reversi");
        assertTrue(new File(dir, "css/style.css").isFile());
        String report = Files.readString(new File(dir, newest(dir, "_reversi_report.html")).toPath());
        assertTrue(report.contains("<td>ana</td>") && report.contains("<td>cid</td>"));
        assertTrue(button("Turnir").isEnabled());
        assertEquals("", listed());
        assertEquals(0, Main.multiplayerServer.getClientCount());
    }

    @Test
    public void singleMatchesPlayOnlyTheSelectedPlayers() throws Exception {
        startServer();
        TestPlayer a = connect("ana", 0), b = connect("bob", 0), c = connect("cid", 0);
        // Rows 0 and 2 are ana and cid, in connection order. bob is not selected and is still
        // connected, so only ana's and cid's threads are joined.
        start("Pojedinacne partije", "1", 0, 2);
        a.thread.join(30000);
        c.thread.join(30000);
        await(() -> gui.getStartGamesButton().isEnabled(), "form enabled");

        assertEquals(1, Collections.frequency(a.formats, "start"));
        assertEquals(1, Collections.frequency(c.formats, "start"));
        assertTrue(b.formats.isEmpty());
        // bob stays connected and becomes the first entry once the players who played have been
        // removed from the list.
        assertEquals("bob", listed().substring(0, 3));
    }

    @Test
    public void singleMatchesRefuseBadSelectionOrCount() throws Exception {
        startServer();
        TestPlayer a = connect("ana", 0);
        connect("bob", 0);
        // One selected player, a non-numeric count and a zero count are each refused with their
        // own message.
        start("Pojedinacne partije", "1", 0);
        assertTrue(shown().contains("Morate izabrati vise od jednog igraca u modu pojedinacnih partija!"));
        start("Pojedinacne partije", "dva", 0, 1);
        assertTrue(shown().contains("Broj meceva mora biti ceo broj!"));
        start("Pojedinacne partije", "0", 0, 1);
        assertTrue(shown().contains("Broj meceva mora biti veci od 0!"));
        // The pause gives the server time to start a game by mistake before the test checks that
        // ana received nothing.
        Thread.sleep(500);
        assertTrue(a.formats.isEmpty());
        assertTrue(gui.getStartGamesButton().isEnabled());
    }

    @Test
    public void removeDisconnectsTheSelectedPlayers() throws Exception {
        startServer();
        TestPlayer a = connect("ana", 0), b = connect("bob", 0);
        AbstractButton remove = button("Izbacite odabrane igrace");
        // Clicking remove with nothing selected only shows a message.
        onEdt(remove::doClick);
        assertTrue(shown().contains("Morate izabrati igrace za izbacivanje iz igre."));
        onEdt(() -> {
            list().setSelectedIndex(0);
            remove.doClick();
        });
        // Removing ana closes her connection, so her game thread ends while bob's keeps running.
        a.thread.join(10000);
        assertFalse(a.thread.isAlive());
        assertTrue(b.thread.isAlive());
        assertEquals(1, Main.multiplayerServer.getClientCount());
        assertTrue(listed().startsWith("bob "));
        assertTrue(remove.isEnabled());
    }
}
