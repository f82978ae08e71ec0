// Stand-in for the ad SDK's sensor choice of its shake card (an ad SDK is not rebuilt): only the type
// that the card's constructor takes. This stand-in reads no sensor.
package com.tencent.ams.music.widget;

public enum SensorType {
}
