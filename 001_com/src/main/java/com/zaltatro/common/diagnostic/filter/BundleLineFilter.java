package com.zaltatro.common.diagnostic.filter;

import net.jaltador.small.AppBundle;

/**
 * Base of the line filters for a plug-in bundle: sPrefix is the bundle's package name, and a
 * subclass tells in accept(line) whether a line (e.g. a stack frame) belongs to the bundle.
 */
public abstract class BundleLineFilter {

    protected final String sPrefix;

    public BundleLineFilter(AppBundle appBundle) {
        this.sPrefix = appBundle.getPackageName();
    }

    protected abstract boolean accept(String line);
}
