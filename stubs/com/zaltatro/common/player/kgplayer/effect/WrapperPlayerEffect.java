// Stand-in for the native player core's effects on the system-player wrapper (the engine can't be had here): see PlayerEffect.
package com.zaltatro.common.player.kgplayer.effect;

import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;

public class WrapperPlayerEffect extends PlayerEffect {

    public WrapperPlayerEffect(KGPlayerWrapper player) {
        super(player);
    }
}
