package com.zaltatro.common.app;

/**
 * Base of the app's ForbiddenDelegate, which shows the dialogs for content forbidden in the
 * user's region.
 */
public abstract class BaseForbiddenDelegate {
}
