/*
 * Reads a single object from an object input stream on its own thread and keeps either the object
 * or the failure text; join the thread before calling the getters.
 */
package util;

import java.io.IOException;
import java.io.ObjectInputStream;

//用于在单独线程中从对象输入流读取对象
public class ObjectReader extends Thread{
    private ObjectInputStream ois;    //读取object的对象输入流
    private Object o;    //读取到的Object
    private String errorInfo;    //读取失败时的错误信息

    public ObjectReader(ObjectInputStream ois){
        this.o=null;
        this.errorInfo=null;
        this.ois = ois;
    }

    public Object getReadObject(){
        return this.o;
    }

    public String getErrorInfo(){
        return this.errorInfo;
    }

    @Override
    public void run(){
        try {
            // Blocks until a whole object arrives.
            o = ois.readObject();
        } catch (IOException | ClassNotFoundException e){
            // The object stays null here, so a null error text separates a null object read from a
            // failed read.
            errorInfo = e.toString();
        }
    }
}
