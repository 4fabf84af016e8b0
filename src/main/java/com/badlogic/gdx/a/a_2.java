/*
 * Bundles an asset request: a path normalized to forward slashes, the expected Class, an optional
 * c_2 loader and, only for the constructors taking a file object, that object in d.
 */
package com.badlogic.gdx.a;

public class a_2<T> {
    public final String a;
    
    public com.badlogic.gdx.b.a_2 d;
    public final Class<T> b;
    public final c_2 c;

    public a_2 (String fileName, Class<T> type) {
            this(fileName, type, null);
    }

    public a_2 (com.badlogic.gdx.b.a_2 file, Class<T> type) {
            this(file, type, null);
    }

    public a_2 (String fileName, Class<T> type, c_2<T> loader) {
            // Every backslash becomes a forward slash, so maps\a.tmx is stored as maps/a.tmx.
            this.a = fileName.replaceAll("\\\\", "/");
            this.b = type;
            this.c = loader;
    }

    public a_2 (com.badlogic.gdx.b.a_2 file, Class<T> type, c_2<T> loader) {
            this.a = file.path().replaceAll("\\\\", "/");
            this.d = file;
            this.b = type;
            this.c = loader;
    }

    @Override
    public String toString () {
            return a + ", " + b.getName();
    }
}
