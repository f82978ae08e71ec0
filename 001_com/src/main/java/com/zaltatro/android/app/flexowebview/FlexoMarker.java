/*
 * Empty marker interface; it declares no methods or constants.
 */
package com.zaltatro.android.app.flexowebview;

public interface FlexoMarker {
}
