/*
 * Holds only an empty nested annotation type named Type, with no elements.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

public class ImportType {
    public @interface Type {
    }
}
