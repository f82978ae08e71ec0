package com.lordaren.fireeye.crash.comm.strategy;

/**
 * Holds the crash module's strategy.
 */
public class StrategyManager {

    private static StrategyManager instance;

    private final StrategyBean strategy = new StrategyBean();

    public static synchronized StrategyManager getIntance() {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    public StrategyBean getStrategy() {
        return strategy;
    }
}
