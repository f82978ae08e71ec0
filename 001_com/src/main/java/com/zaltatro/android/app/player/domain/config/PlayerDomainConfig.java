package com.zaltatro.android.app.player.domain.config;

/**
 * The player panel's shared switch: the page turns it off (locks the panel) while a song change is
 * being shown and on again afterwards.
 */
public class PlayerDomainConfig {

    private static final PlayerDomainConfig INSTANCE = new PlayerDomainConfig();

    private volatile boolean enabled = true;

    private PlayerDomainConfig() {
    }

    public static PlayerDomainConfig getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
