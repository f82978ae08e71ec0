package com.zaltatro.framework.service.player;

/** Constants of the MV player. */
public class PlayerConstants {

    /**
     * How the MV player decodes: the soft-decoding engine draws frames into a GL surface, the
     * hard-decoding player draws on the SurfaceHolder it is given.
     */
    public enum PlayerType {
        HardDeCodePlayer,
        SoftDeCodePlayer
    }
}
