package com.zaltatro.android.advertise.config;

import java.util.List;
import java.util.Map;

/**
 * One ad monitoring company of the tracking config: the domain its tracking urls use, how their
 * parameters are written and encrypted, and the http status codes that count as sent.
 */
public class AdTrackCompany {

    public String name;
    public String domain;
    /** How long an unsent tracking url is kept, as configured. */
    public long offlineCacheExpiration;
    /** Encryption per device value: keys "MAC", "IMEI" and "ANDROIDID". */
    public Map<String, String> encrypt;
    public List<AdTrackArgument> arguments;
    public String separator;
    public String equalizer;
    /** Accepted status codes, comma separated. */
    public String statusCode;
}
