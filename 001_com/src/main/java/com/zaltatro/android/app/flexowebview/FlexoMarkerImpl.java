/*
 * Empty implementation of FlexoMarker that declares no fields or methods.
 */
package com.zaltatro.android.app.flexowebview;

public class FlexoMarkerImpl implements FlexoMarker {
}
