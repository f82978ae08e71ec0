/*
 * Splits a dotted version string into major, minor and patch ints and keeps the raw text. Dots and
 * underscores both separate parts, so "1.2_3" gives 1, 2, 3. Any count other than three leaves all
 * parts 0, as does text without a dot. A bad part stops parsing there: "1.x.3" keeps major 1 and
 * leaves minor and patch 0. isZero reports an unparsed or "0.0.0" version, and getMajorMinor turns
 * 1.2.3 into "1.2".
 */
package com.zaltatro.common.skinpro.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class SkinVersion implements Serializable{
	private String version;
	private int major;
	private int minor;
	private int patch;
	

    public SkinVersion(String version) {
    	this.version = version;
        if (!TextUtils.isEmpty(version) && version.contains(".")) {

            String[] verCodes = version.replace(".", "_").split("_");
            if (verCodes.length != 3) {
                return;
            }

            try {

                setMajor(Integer.parseInt(verCodes[0]));
                setMinor(Integer.parseInt(verCodes[1]));
                setPatch(Integer.parseInt(verCodes[2]));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public boolean isZero() {
        return major == 0 && patch == 0 && minor == 0;
    }

    public String getMajorMinor() {
        return getMajor() + "." + getMinor();
    }

    public String getVersion() {
        return version;
    }
}
