/*
 * Marker type shared by the Success, Failure and Empty outcomes.
 */
package com.zaltatro.hw.app.support.observable.result;

public interface Result {
}
