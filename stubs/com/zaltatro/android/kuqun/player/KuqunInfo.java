// Stand-in for the kuqun (group voice room) player plug-in's room info, which the playback service
// only hands on to the plug-in when joining a room or asking whether it may: no member is read here.
package com.zaltatro.android.kuqun.player;

public class KuqunInfo {
}
