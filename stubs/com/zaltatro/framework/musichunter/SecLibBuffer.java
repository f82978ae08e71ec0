// Stand-in for the recognition SDK's working buffer of its native signing library (the library
// can't be had): MusicHunter keeps one per sending thread and hands it to sendSlice, which sends
// nothing here, so the buffer holds nothing.
package com.zaltatro.framework.musichunter;

class SecLibBuffer {
}
