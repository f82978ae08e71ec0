package com.zaltatro.common.net.filter;

import com.zaltatro.common.diagnostic.filter.BundleLineFilter;

import net.jaltador.small.AppBundle;

public class PrefixFilter extends BundleLineFilter
{
    public PrefixFilter(AppBundle appBundle) {
        super(appBundle);
    }

    @Override
    protected boolean accept(String line)
    {
        // A line is accepted only if it starts with sPrefix and does not start with
        // AppBundle.ANDROIDFANXINGMEDIA.getPackageName(); the exclusion wins when both match.
        return line.startsWith(sPrefix) && !line.startsWith(AppBundle.ANDROIDFANXINGMEDIA.getPackageName());
    }

}
