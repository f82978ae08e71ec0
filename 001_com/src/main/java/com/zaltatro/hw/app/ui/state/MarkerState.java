/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.zaltatro.hw.app.ui.state;

public class MarkerState {
}
