package com.zaltatro.hw.app.fragment.listenslide.dlna;

import java.util.LinkedHashMap;

/**
 * Name/value pairs read from a description (the device's extra elements), kept in document order.
 */
public class StringPairMap<K, V> extends LinkedHashMap<K, V> {
}
