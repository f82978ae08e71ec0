/*
 * Accepts only names ending in ".ks", compared case-insensitively so "5.KS" passes; as a
 * FilenameFilter it limits directory listings to skin packages.
 */
package com.zaltatro.common.skinpro.utils;

import java.io.File;
import java.io.FilenameFilter;

public class SkinFileFilter implements FilenameFilter
{
    public boolean isSkinFile(String str)
    {
        String s = str.toLowerCase();
        if (s.endsWith(".ks"))
            return true;
        return false;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return isSkinFile(name);
    }
}
