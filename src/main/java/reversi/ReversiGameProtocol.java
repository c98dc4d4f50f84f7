package reversi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.apache.log4j.PropertyConfigurator;

import server.GameProtocol;
import server.MultiplayerServer;
import server.MultiplayerServerConnection;

import util.Message;

/**
 * This runs a round robin in which every pair of connections plays numberOfMatches games,
 * alternating colours, and it collects per-player stats and an HTML report.
 */
public class ReversiGameProtocol implements GameProtocol {
    private static Random _random = new Random();
    private MultiplayerServer _server;
    private LinkedList<MultiplayerServerConnection> _players;
    /**
     * Until the final sort, _stats[i] belongs to _players.get(i). After sorting, only the stored
     * name links a stats entry to its player.
     */
    private ReversiPlayerStats[] _stats;

    private int[] _board; // Trenutno stanje table
    /**
     * This is set by playerPlay when a move is rejected, and startMatch checks it after every
     * turn.
     */
    private boolean _matchEnded; // Ako je true, igrac je odigrao neregularan potez i partija je prekinuta

    // Html report
    private String _htmlReport = ""; // html report u string obliku koji se upisuje u report fajl

    public ReversiGameProtocol(MultiplayerServer server) {
        this._server = server;
    }

    private void debug(String msg) {
        _server.debug(msg);
    }

    private void error(String msg) {
        _server.error(msg);
    }

    private void stats(String msg) {
        _server.info(msg);
    }

    /**
     * Funkcija koja pokrece igre medju igracima
     * <br/> numberOfMatches je broj partija koje igraci igraju medjusobno jedan protiv drugog
     **/
    @Override
    public void startGame(LinkedList<MultiplayerServerConnection> players, int numberOfMatches) {

        // Ucitaj konekcije u globalnu promenljivu zbog html reporta
        _players = players;

        // Zapamti broj igraca
        int pCount = players.size();

        // Podesi statistiku igraca
        _stats = new ReversiPlayerStats[pCount];
        // This needs at least one player. With none, _stats[pCount - 1] below throws.
        for (int i = 0; i < pCount; i++)
            _stats[i] = new ReversiPlayerStats();

        // Izgenerisi html report 
        Date currentTime = new Date();
        // This must run after _players is assigned, because the players table is built from it.
        // The match rows are then appended between this and endHtmlReport.
        initHtmlReport(currentTime);

        // Zapocni igru
        for (int i = 0; i < pCount - 1; i++) {
            for (int j = i + 1; j < pCount; j++) {
                MultiplayerServerConnection p1, p2; // p1 je crni, a p2 beli

                // Nasumiciono izaberi ko ira prvi
                if (_random.nextBoolean()) {
                    p1 = players.get(i);
                    p2 = players.get(j);
                } else {
                    p1 = players.get(j);
                    p2 = players.get(i);
                }

                // Igraci naizmenicno igraju kao crni i kao beli
                for (int k = 0; k < numberOfMatches; k++) {
                    if (k % 2 == 0) {
                        debug("Zapoceli partiju " + p1.getIndex() + " i " + p2.getIndex() + ".");
                        startMatch(p1, p2);
                        debug("Odigrali partiju " + p1.getIndex() + " i " + p2.getIndex() + ".");
                    } else {
                        debug("Zapoceli partiju " + p2.getIndex() + " i " + p1.getIndex() + ".");
                        startMatch(p2, p1);
                        debug("Odigrali partiju " + p2.getIndex() + " i " + p1.getIndex() + ".");

                    }
                }

            }
            // By the end of iteration i, player i has played every pair, so quit can be sent. The
            // name is set now, while the index still matches the connection.
            _stats[i].setName(players.get(i).getIndex());
            quitPlayer(players.get(i));
        }
        // The last player is never i in the outer loop, so it is named and released here.
        _stats[pCount - 1].setName(players.get(pCount - 1).getIndex());
        quitPlayer(players.get(pCount - 1));

        // Konfiguracija za statistiku
        PropertyConfigurator.configure("config/log4j-stats.properties");

        // Sortiraj igrace u relavantnosti
        Arrays.sort(_stats, new Comparator<ReversiPlayerStats>() {
            @Override
            public int compare(ReversiPlayerStats o1, ReversiPlayerStats o2) {
                // This sorts in descending order of wins. Arrays.sort on objects is stable, so
                // ties keep their list order.
                return o2.getWins() - o1.getWins();
            }
        });

        // Izracunaj statistiku za igru i izvezi je u statistika log fajl
        stats("Statistika igre \"Reversi\":");
        // For example, 4 players and 2 matches gives 4*3/2*2 = 12. The product n*(n-1) is always
        // even, so the division is exact.
        stats("Broj ukupno odigranih partija: " + (pCount * (pCount - 1)) / 2 * numberOfMatches);
        stats("Broj igraca: " + pCount);
        DecimalFormat df = new DecimalFormat("#.##");
        for (int i = 0; i < pCount; i++) {
            // Faulted matches add to no counter, so validMatches can be smaller than
            // (pCount-1)*numberOfMatches. If it is 0, the average is 0/0.0, which gives NaN and
            // does not throw.
            int wins = _stats[i].getWins(); // numberOfMatches * (pCount-1) partija igra igrac
            int losses = _stats[i].getLosses();
            int draws = _stats[i].getDraws();
            int validMatches = wins + losses + draws;

            stats(
                    // pozicija
                    (i + 1) + ". " +
                            _stats[i].getName() + ": " +
                            // broj pobeda
                            "Broj pobeda: " + wins + "/" + (pCount - 1) * numberOfMatches + ", " +
                            // broj izgubljenih partija
                            "Broj izgubljenih partija: " + losses + "/" + (pCount - 1) * numberOfMatches + ", " +
                            // broj neresenih partija
                            "Broj neresenih partija: " + draws + "/" + (pCount - 1) * numberOfMatches + ", " +
                            // prosecan broj poena osvojenih po partiji
                            "Prosecan broj poena po partiji: " + df.format(_stats[i].getPoints() / (double) validMatches) + ", " +
                            // broj neregularnih situacija
                            "Broj neregulatnih situacija: " + _stats[i].getErrors() + "!"
            );
        }

        // Vrati konfiguraciju logovanja servera
        PropertyConfigurator.configure("config/log4j-server.properties");

        // Sacuvaj report u reports/reversi direktrijum
        String htmlReportFileName = "reports/reversi/" +
                (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")).format(currentTime) +
                "_reversi_report.html";
        endHtmlReport(htmlReportFileName, _stats, numberOfMatches);
    }


    /**
     * Ova funkcija odigrava igru izmedju igraca p1 i p2 gde je p1 zapocijan Player.BLACK
     */
    private void startMatch(MultiplayerServerConnection p1, MultiplayerServerConnection p2) {

        // Inicaliziraj zapocetne promenljive
        _board = BoardImpl.initialBoard();
        // _board and _matchEnded are per-match state that playerPlay and addMatchToHtmlReport
        // read.
        _matchEnded = false;

        // Posalji igracima odgovadajuce poruke za zapocinjanje nove igre
        ArrayList<Object> parameters = new ArrayList<Object>();
        Message m = new Message("start", parameters);

        // P1 je crni
        parameters.add(p2.getIndex());
        parameters.add(Player.BLACK);
        // Each player gets its opponent's index. p1's message is written before the list is
        // cleared. The same Message object is then reused for p2 with p1's index and p2's colour.
        p1.write(m);

        // P2 je beli
        parameters.clear();
        parameters.add(p1.getIndex());
        parameters.add(Player.WHITE);
        p2.write(m);

        // This is the position in _players, which still matches the _stats index because sorting
        // only happens after all matches.
        int index1 = _players.indexOf(p1);
        int index2 = _players.indexOf(p2);

        // Zapocni igru
        for (Integer player = BoardImpl.BLACK; player != null;
             player = BoardImpl.nextToPlay(_board, player, true)) {

            if (player == BoardImpl.BLACK) {
                playerPlay(p1, p2, player);
            } else {
                playerPlay(p2, p1, player);
            }

            // Ako je poslednji igrac odigrao nepredvidjen potez izgubio je i igra se zaustavlja
            if (_matchEnded) {
                _stats[player == BoardImpl.BLACK ? index1 : index2].incErrors();
                return;
            }

        }
        System.out.println("The game is over. Final result:");
        BoardImpl.printBoard(_board);

        // Prebroj polja oba igraca
        int blackCount = BoardImpl.count(BoardImpl.BLACK, _board);
        int whiteCount = BoardImpl.count(BoardImpl.WHITE, _board);

        // Dodaj poene
        _stats[index1].addPoints(blackCount);
        _stats[index2].addPoints(whiteCount);

        // Objavi rezultate
        if (blackCount > whiteCount) { // black je pobedio
            String finalResult = blackCount + " : " + whiteCount;
            parameters = new ArrayList<Object>();
            parameters.add(finalResult);
            debug("Crni igrac je pobedio rezultatom " + finalResult + ".");
            p1.write(new Message("won", parameters));
            p2.write(new Message("lost", parameters));

            _stats[index1].incWins();
            _stats[index2].incLosses();
        } else if (blackCount < whiteCount) { // white je pobedio
            String finalResult = whiteCount + " : " + blackCount;
            parameters = new ArrayList<Object>();
            parameters.add(finalResult);
            debug("Beli igrac je pobedio rezultatom " + finalResult + ".");
            p1.write(new Message("lost", parameters));
            p2.write(new Message("won", parameters));

            _stats[index1].incLosses();
            _stats[index2].incWins();
        } else { // nereseno
            String finalResult = whiteCount + " : " + blackCount;
            parameters = new ArrayList<Object>();
            parameters.add(finalResult);
            debug("Crni i beli igrac su igrali nereseno rezultatom " + finalResult + ".");
            p1.write(new Message("draw", parameters));
            p2.write(new Message("draw", parameters));

            _stats[index1].incDraws();
            _stats[index2].incDraws();
        }

        // Dodaj partiju u html report
        addMatchToHtmlReport(p1.getIndex(), p2.getIndex(), blackCount, whiteCount);

    }

    /**
     * color is a BoardImpl code. The reply's first list element is read as a cell index in the
     * form 10*row+col.
     */
    private void playerPlay(MultiplayerServerConnection player, MultiplayerServerConnection opponent, int color) {

        // Nacrtaj reversi table na konzoli za CLI igrace
        BoardImpl.printBoard(_board);

        // Posalji poruku igracu da je on na potezu
        player.write(new Message("play", null));

        // Procitaj potez igraca
        Message m = (Message) player.read();
        // A late reply, or none from a closed connection, comes as a Message with no list: it has
        // no move (-1), so it is refused like an illegal move. A reply whose first element is not
        // an Integer throws ClassCastException, and an empty list throws on get(0).
        int move = m.getList() == null ? -1 : (Integer) m.getList().get(0);

        // Da li je potez okej?
        if (BoardImpl.validPosition(move) && BoardImpl.legalPosition(move, color, _board)) {
            // Ako je potez okej
            BoardImpl.makeMove(move, color, _board);
        } else {
            // Ako je potez neregularan, igrac koji ga je odigrao je izgubio igru
            m = new Message("fault", new ArrayList<Object>());
            player.write(m);
            m = new Message("opponent-fault", new ArrayList<Object>());
            opponent.write(m);
            _matchEnded = true;
            return;
        }

        // Posalji nove informacije o izmenjenom stanju table protivniku
        m = new Message("opponent-play", new ArrayList<Object>());
        m.getList().add(move);
        opponent.write(m);
    }

    public void quitPlayer(MultiplayerServerConnection p) {
        Message m = new Message("quit", null);
        p.write(m);
    }


    /**
     * Izgeneriraj HTML Report
     */
    private void initHtmlReport(Date currentTime) {

        String title = "Reversi report " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);
        String style = "table" +
                "{" +
                "border-collapse:collapse" +
                "}" +
                "td,th" +
                "{" +
                "text-align:center;" +
                "padding:4px" +
                "}" +
                ".board" +
                "{" +
                "background-color:green;" +
                "color:red;" +
                "font-family:sans-serif;" +
                "font-size:24px;" +
                "font-weight:700;" +
                "line-height:30px;" +
                "margin:auto" +
                "}" +
                ".board tr td" + "{" +
                "border:1px solid #000;" +
                "width:30px;" +
                "height:30px;" +
                "margin:0;" +
                "padding:0" +
                "}" +
                ".result" + "{" +
                "font-size:16px;" +
                "background:red" +
                "}" +
                ".white" + "{" +
                "font-weight:900;" +
                "color:white" +
                "}" +
                ".black" + "{" +
                "font-weight:900;" +
                "color:black" +
                "}";
        _htmlReport = "";
        _htmlReport += "<!DOCTYPE html>";
        _htmlReport += "<html>";
        _htmlReport += "<head>";
        _htmlReport += "<title>" + title + "</title>";

        File file;
        try {
            // Probaj da ucitas css fajl
            file = new File("reports/reversi/css/style.css");

            // Ako ne postoji napravi ga
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();

                // Sacuvaj ga
                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(style);
                bw.close();
            }

            // The link is resolved relative to the report file, which endHtmlReport saves in
            // reports/reversi, so it points to reports/reversi/css/style.css.
            _htmlReport += "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\">";
            _htmlReport += "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">";
        } catch (IOException ex) {
            ex.printStackTrace();
            // If file creation or writing fails, the styles are embedded inline instead of linked.
            _htmlReport += "<style type=\"text/css\">" + style + "</style>";
        }
        _htmlReport += "</head>";
        _htmlReport += "<body>";
        _htmlReport += "<h1>" + title + "</h1>";
        _htmlReport += "<table border=\"1\">";
        _htmlReport += "<thead><tr><th> # </th><th> Igraci </th></tr></thead><tbody>";
        for (int i = 0; i < _players.size(); i++) {
            _htmlReport +=
                    "<tr>" +
                            "<td>" + (i + 1) + ".</td>" +
                            "<td>" + _players.get(i).getIndex() + "</td>" +
                            "</tr>";
        }
        _htmlReport += "</tbody></table>";
        _htmlReport += "<br>";
        _htmlReport += "<table border=\"1\">";
        _htmlReport += "<thead><tr><th colspan=\"2\">Partije</th></tr></thead><tbody>";
    }

    private void addMatchToHtmlReport(String p1, String p2, int c1, int c2) {
        _htmlReport +=
                "<tr class=\"result\">" +
                        "<td class=\"black\">" + p1 + " " + c1 + "</td>" +
                        "<td class=\"white\">" + c2 + " " + p2 + "</td>" +
                        "</tr>";
        // The final board is nested in one row that spans both name columns.
        _htmlReport += "<tr><td colspan=\"2\">" + "<table class=\"board\"><tbody>";

        for (int row = 1; row <= 8; row++) {
            _htmlReport += "<tr>";
            for (int col = 1; col <= 8; col++) {
                int piece = _board[10 * row + col];
                // Empty cells also get the class white, and only the "." distinguishes them.
                String clas = piece == BoardImpl.BLACK ? "black" : "white";
                String val = piece == BoardImpl.BLACK || piece == BoardImpl.WHITE ? "O" : ".";
                _htmlReport += "<td class=\"" + clas + "\">" + val + "</td>";
            }
            _htmlReport += "</tr>";
        }
        _htmlReport += "</tbody></table></td></tr>";
    }

    private void endHtmlReport(String fileName, ReversiPlayerStats[] stats, int rounds) {
        int count = _players.size();
        // This closes the matches table that initHtmlReport left open.
        _htmlReport += "</tbody></table>";
        _htmlReport += "<br>";
        _htmlReport += "<table border=\"1\"><thead><tr><th colspan=\"7\">Statistika</th></tr>" +
                "<tr><th>#</th><th>Igrac</th><th>Broj pobeda</th>" +
                "<th>Broj izgubljenih partija</th><th>Broj neresenih partija</th>" +
                "<th>Prosecan broj poena po partiji</th><th>Broj gresaka</th></tr></thead><tbody>";

        DecimalFormat df = new DecimalFormat("#.##");
        for (int i = 0; i < count; i++) {
            // rounds is numberOfMatches, so each player's total is (count-1)*rounds.
            int wins = stats[i].getWins(); // rounds * (count-1) partija igra igrac
            int losses = stats[i].getLosses();
            int draws = stats[i].getDraws();
            int validMatches = wins + losses + draws;

            _htmlReport += "<tr>";
            _htmlReport += "<td>" + (i + 1) + ".</td>";
            _htmlReport += "<td>" + (stats[i].getName()) + "</td>";
            // broj pobeda
            _htmlReport += "<td>" + wins + "/" + (count - 1) * rounds + "</td>";
            // broj izgubljenih partija
            _htmlReport += "<td>" + losses + "/" + (count - 1) * rounds + "</td>";
            // broj neresenih partija
            _htmlReport += "<td>" + draws + "/" + (count - 1) * rounds + "</td>";
            // prosecan broj poena osvojenih po partiji
            _htmlReport += "<td>" + df.format(stats[i].getPoints() / (double) validMatches) + "</td>";
            // broj neregularnih situacija
            _htmlReport += "<td>" + stats[i].getErrors() + "</td>";
            // end
            _htmlReport += "</tr>";
        }

        _htmlReport += "</tbody>";
        _htmlReport += "</table>";
        _htmlReport += "<br><br>";
        _htmlReport += "</body>";
        _htmlReport += "</html>";

        File file;
        try {
            // Fajl izvestaja
            file = new File(fileName);

            // Ako ne postoji napravi ga
            if (!file.exists()) {
                // fileName always has a directory prefix, so getParentFile is non-null here.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Sacuvaj ga
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(_htmlReport);
            bw.close();
        } catch (IOException ex) {
            error("Doslo je do greske prilikom cuvanja izvestaja za ovu igru!");
            ex.printStackTrace();
        }
    }
}
