package com.zaltatro.android.advertise.config;

import java.util.List;

/**
 * Ad tracking (exposure monitoring) configuration: its version and the monitoring companies.
 */
public class AdTrackConfig {

    public String versionNum;
    public List<AdTrackCompany> companies;
}
