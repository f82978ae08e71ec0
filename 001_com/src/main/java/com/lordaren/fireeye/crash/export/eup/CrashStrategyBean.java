package com.lordaren.fireeye.crash.export.eup;

/**
 * The app's crash strategy, handed in with the init parameters; the crash module keeps its defaults.
 */
public class CrashStrategyBean {
}
