/*
 * Empty class; its instances carry no data, only their type.
 */
package com.zaltatro.android.mymusic.model2;

public class EmptyMarker {

}
