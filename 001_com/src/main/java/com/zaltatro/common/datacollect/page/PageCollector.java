package com.zaltatro.common.datacollect.page;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.datacollect.event.PageEvent;

/**
 * Reports a page that is known by a name rather than by its fragment (as the side card is), to the
 * fore process's data collector.
 */
public class PageCollector {

    /** The page named pageName was shown: a PageShow event with that name as its path. */
    public static void onPageShow(String pageName) {
        DataCollector.getForeCollector().logEvent(new PageEvent(DataEvent.EventType.PageShow, pageName));
    }
}
