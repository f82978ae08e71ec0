/*
 * Fixed list of plugin modules, each tied to a module name, a package name and a check class name
 * given as strings. fromModuleName maps a name back to its constant, and toString returns the
 * module name, so fromModuleName(m.toString()) gives back m.
 */
package com.zaltatro.common.diagnostic;

public enum PluginModule {
    FM("modulefm", "com.zaltatro.fm", "com.zaltatro.fm.CheckClass"),
    RINGTONE("moduleringtone", "com.zaltatro.ringtone", "com.zaltatro.ringtone.CheckClass"),
    TRANSFER("moduletransfer", "com.zaltatro.android.mediatransfer", "com.zaltatro.transfer.CheckClass"),
    NETWORKTEST("modulenetworktest", "com.zaltatro.networktest", "com.zaltatro.networktest.CheckClass");

    private PluginModule(String moduleName,String packageName,String checkClassName){
        this.moduleName = moduleName;
        this.packageName = packageName;
        this.checkClassName = checkClassName;
    }
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 模块的包名
     */
    private String packageName;
    /**
     * 模块的检测类
     */
    private String checkClassName;

    public String getModuleName() {
        return moduleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCheckClassName() {
        return checkClassName;
    }

    /**
     * Returns the module name rather than the constant name, so string concatenation and logs show
     * e.g. "modulefm" for FM.
     */
    @Override
    public String toString() {
        return moduleName;
    }

    /**
     * 通过模块名给出响应的模块
     * @param moduleName
     * @return
     */
    public static PluginModule fromModuleName(String moduleName){
        // Matching ignores case, so "ModuleFM" gives FM; a null or unknown name matches no
        // constant and the method returns null, which callers must handle.
        if(FM.getModuleName().equalsIgnoreCase(moduleName)){
            return FM;
        }
        if(RINGTONE.getModuleName().equalsIgnoreCase(moduleName)){
            return RINGTONE;
        }
        if(TRANSFER.getModuleName().equalsIgnoreCase(moduleName)){
            return  TRANSFER;
        }
        if(NETWORKTEST.getModuleName().equalsIgnoreCase(moduleName)){
            return  NETWORKTEST;
        }
        return null;
    }
}
