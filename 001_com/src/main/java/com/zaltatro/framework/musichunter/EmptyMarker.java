/*
 * Declares an empty package-private class with no members.
 */
package com.zaltatro.framework.musichunter;

class EmptyMarker {
}
