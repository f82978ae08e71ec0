package com.zaltatro.common.datacollect.senter;

/**
 * The reply body of DfidUpdateApi's device-id update, read by Gson.
 */
public class UpdateDfidResult {
}
