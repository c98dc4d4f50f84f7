package util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Poruka koja se salje izmedju servera i igraca: format poruke i lista njenih parametara.
 */
public class Message implements Serializable {
    /**
     * Names the kind of message, for example "ss", "error" or "quit". The list may be null, and
     * for writeObject to succeed its elements must be serializable too.
     */
    private String format;
    private ArrayList<Object> list;

    public Message(String format, ArrayList<Object> list) {
        this.format = format;
        this.list = list;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public ArrayList<Object> getList() {
        return list;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }
}
