// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): how often an API may be called on a page before it counts as high frequency.
package com.tencent.qmethod.monitor.config;

public enum HighFrequency {
    HIGH
}
