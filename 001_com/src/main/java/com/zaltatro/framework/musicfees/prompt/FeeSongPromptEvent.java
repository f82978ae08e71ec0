package com.zaltatro.framework.musicfees.prompt;

/**
 * Posted on EventBus when FeeSongPromptMgr starts a prompt for fee songs being downloaded; the
 * prompt itself is read back from FeeSongPromptMgr.
 */
public class FeeSongPromptEvent {
}
