/*
 * An empty class with no fields or methods.
 */
package com.zaltatro.android.mymusic.localmusic.upload;

public class LocalListPlaceholder {
}
