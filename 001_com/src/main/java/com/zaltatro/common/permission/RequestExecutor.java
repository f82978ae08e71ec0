package com.zaltatro.common.permission;

/**
 * Handed to a Rationale: execute starts the system request, cancel ends it as denied.
 */
public interface RequestExecutor {
    void execute();

    void cancel();
}
