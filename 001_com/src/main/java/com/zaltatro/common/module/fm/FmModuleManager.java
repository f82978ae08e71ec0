package com.zaltatro.common.module.fm;

/**
 * The FM module's state as other pages of the app read it, through the module's methods
 * (FmModuleHelper); "" or nothing while the module is not there.
 */
public class FmModuleManager {

    private static final FmModuleManager INSTANCE = new FmModuleManager();

    private FmModuleManager() {
    }

    public static FmModuleManager getInstance() {
        return INSTANCE;
    }

    /** The city the user chose in the FM; "" before any choice or without the module. */
    public String getCurrentCity() {
        IFMMethods m = FmModuleHelper.getMethods();
        return m == null ? "" : m.getCurrentCity();
    }
}
