// Stand-in for the native player core's audio effect handle (the engine can't be had here): the stand-in converter applies no effect.
package com.zaltatro.common.player.kugouplayer.effect;

public class AudioEffect {
}
