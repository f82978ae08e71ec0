package com.zaltatro.android.advertise.config;

/**
 * One parameter of a company's tracking url.
 */
public class AdTrackArgument {

    public String key;
    public String value;
    public boolean urlEncode;
    public boolean isRequired;
}
