package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * An event about something named (a tag, a list): the name goes in svar1 as EasyTraceTask.setDest
 * puts it, and source, when given, is the page it came from.
 */
public class EasyTraceNamedTask extends EasyTraceTask {

    public EasyTraceNamedTask(String name, String source, TraceEvent item) {
        super(item);
        setDest(name);
        if (source != null) {
            this.source = source;
        }
    }
}
