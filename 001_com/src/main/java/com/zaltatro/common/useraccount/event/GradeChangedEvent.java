package com.zaltatro.common.useraccount.event;

/**
 * Posted on EventBus when the user's hi-fi grade was stored anew; the grade is read from
 * CommonEnv.getHifiGradeName().
 */
public class GradeChangedEvent {
}
