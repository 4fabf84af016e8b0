/*
 * Holds a callback taking an e, a file name and a type.
 */
package com.badlogic.gdx.a;

public class c_2<T> {
    
    public a_2 loadedCallback;

    public interface a_2 {
            public void a (e am, String fileName, @SuppressWarnings("rawtypes") Class type);
    }
}
