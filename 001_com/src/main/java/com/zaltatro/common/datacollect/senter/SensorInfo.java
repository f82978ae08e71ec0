package com.zaltatro.common.datacollect.senter;

/**
 * The device's sensor details that a SensorRangeRecorder is created for; the recorder keeps it
 * beside the value ranges it collects.
 */
public class SensorInfo {
}
