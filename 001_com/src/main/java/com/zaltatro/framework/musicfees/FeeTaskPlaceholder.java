/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.framework.musicfees;

public class FeeTaskPlaceholder {
}
