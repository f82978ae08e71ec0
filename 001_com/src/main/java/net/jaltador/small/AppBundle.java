/*
 * Defines the fixed set of plugin bundles the app knows about. Each constant carries a lowercase
 * name, a package name, a version string, a check class name, an enabled flag and an index, all
 * set once through the constructor and read through getters. The name also serves as the string
 * form used by fromName and toString.
 */
package net.jaltador.small;

import java.util.Locale;

public enum AppBundle {

    MODULEKG("modulekg", "com.zaltatro.viper", "100", "??????", false, 0),
    MODULEDLNA("moduledlna", "com.zaltatro.dlna", "0", "com.zaltatro.dlna.CheckClass", false, 0),
    ANDROIDFANXING("androidfanxing", "com.zaltatro.fanxing", "9", "com.zaltatro.fanxing.CheckClass", true, 1),
    MODULEGAME("modulegame", "com.zaltatro.game", "8", "com.zaltatro.game.CheckClass", false, 0),
    ANDROIDKTV("androidktv", "com.zaltatro.ktv", "4", "com.zaltatro.ktv.CheckClass", true, 2),
    MODULEFM("modulefm", "com.zaltatro.fm", "5", "com.zaltatro.fm.CheckClass", false, 0),

    MODULERINGTONE("moduleringtone", "com.zaltatro.ringtone", "2", "com.zaltatro.ringtone.CheckClass", false, 0),
    MODULETRANSFER("moduletransfer", "com.zaltatro.transfer", "3", "com.zaltatro.transfer.CheckClass", false, 0),

    MODULENETWORKTEST("modulenetworktest", "com.zaltatro.networktest", "6", "com.zaltatro.networktest.CheckClass", false, 0),
    ANDROIDFANXINGMEDIA("androidfanxingmedia", "com.zaltatro.fanxing.media", "10", "com.zaltatro.fanxing.media.CheckClass", true, 0),
    ANDROIDKUQUN("androidkuqun", "com.zaltatro.android.kuqun", "12", "com.zaltatro.kuqun.CheckClass", true, 3),
    ANDROIDLYRICMAKER("androidlyricmaker", "com.zaltatro.android.lyricmaker", "13", "com.zaltatro.android.plugin.CheckClass", true, 4);

    private String name;
    private String packageName;
    private String version;
    private String checkClass;
    private boolean enabled;
    /**
     * Eight constants share index 0, while the rest carry 1 to 4, so index alone does not identify
     * a constant.
     */
    private final int index;


    AppBundle(String name, String packageName, String version, String checkClass, boolean enabled, int index) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.checkClass = checkClass;
        this.enabled = enabled;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getCheckClass() {
        return checkClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Upper-cases with Locale.ROOT so the lookup does not depend on the device locale; "modulefm"
     * becomes MODULEFM. Every name is its constant's name in lowercase, so fromName(b.toString())
     * returns b. An unknown name throws IllegalArgumentException from valueOf, and null throws
     * NullPointerException.
     */
    public static AppBundle fromName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
