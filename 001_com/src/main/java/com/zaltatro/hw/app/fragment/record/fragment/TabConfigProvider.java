/*
 * Lets a parent fragment supply the tab configuration StyleFragment loads.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;

public interface TabConfigProvider {
    ViperRecordTabConfigEntity getTabConfig();
}
