package com.zaltatro.common.net.filter;

import com.zaltatro.common.diagnostic.filter.PlaybackHelper;

import net.jaltador.small.g;

public class PrefixFilter extends PlaybackHelper
{
    public PrefixFilter(g appBundle) {
        super(appBundle);
    }

    @Override
    protected boolean accept(String line)
    {
        // A line is accepted only if it starts with sPrefix and does not start with
        // g.ANDROIDFANXINGMEDIA.c(); the exclusion wins when both match.
        return line.startsWith(sPrefix) && !line.startsWith(g.ANDROIDFANXINGMEDIA.c());
    }

}
