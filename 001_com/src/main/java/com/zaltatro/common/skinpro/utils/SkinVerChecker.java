/*
 * Compares skin versions against a process-wide current version: setCurrentVersion parses and
 * stores it, compareVersions ranks major, then minor, then patch, and isIncompatible treats any
 * result other than equal or higher as incompatible. setCurrentVersion must run before any
 * comparison with the current version.
 */
package com.zaltatro.common.skinpro.utils;

import com.zaltatro.common.skinpro.entity.SkinVersion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @description: 版本号校验工具
 */
public class SkinVerChecker {
    // 比较结果类型定义
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
    }

    // 单例实例
    private static volatile SkinVerChecker instance;
    // 当前版本（存储为解析后的对象）
    private SkinVersion currentVersion;

    private SkinVerChecker() {
    }

    public static SkinVerChecker getInstance() {
        if (instance == null) {
            instance = new SkinVerChecker();
        }
        return instance;
    }

    /**
     * 设置当前版本（内部自动解析字符串为结构化对象）
     */
    public void setCurrentVersion(String versionStr) {
        this.currentVersion = new SkinVersion(versionStr);
    }

    /**
     * 判断传入版本是否低于当前版本，或版本无效
     *
     * @param otherVer 待比较的版本（结构化对象）
     * @return 低于当前版本或无法判断时返回true
     */
    public boolean isIncompatible(SkinVersion otherVer) {
        // Example with current 2.3.1: 2.3.0 gives MIN_LOWER and 1.9.9 gives MAX_LOWER, both
        // incompatible; 2.4.0 (MAX_HIGHER), 2.3.2 (MIN_HIGHER) and 2.3.1 (EQUAL) pass.
        String result = compareWithCurrent(otherVer);
        return "UNKNOWN".equals(result)
                || "MAX_LOWER".equals(result)
                || "MIN_LOWER".equals(result);
    }

    /**
     * 与当前版本比较
     */
    public String compareWithCurrent(SkinVersion otherVer) {
        return compareVersions(currentVersion, otherVer);
    }

    /**
     * 比较两个版本对象（结构化后的SkinVersion）
     */
    public String compareVersions(SkinVersion currentVer, SkinVersion otherVer) {
        // 1. 检查版本正确性
        if (currentVer.isZero() || otherVer.isZero()) {
            // A zero version on either side makes the result UNKNOWN, whichever side it is.
            return "UNKNOWN";
        }

        // 2. 比较主版本号
        if (otherVer.getMajor() > currentVer.getMajor()) {
            return "MAX_HIGHER";
        } else if (otherVer.getMajor() < currentVer.getMajor()) {
            return "MAX_LOWER";
        }

        // 3. 主版本相同，比较次版本号（minor）
        if (otherVer.getMinor() > currentVer.getMinor()) {
            // Major and minor differences both report MAX_*, and the first differing field
            // decides: current 2.3.9 against 2.4.0 is MAX_HIGHER without looking at the patch.
            return "MAX_HIGHER";
        } else if (otherVer.getMinor() < currentVer.getMinor()) {
            return "MAX_LOWER";
        }

        // 4. 次版本相同，比较补丁号（patch）
        if (otherVer.getPatch() > currentVer.getPatch()) {
            return "MIN_HIGHER";
        } else if (otherVer.getPatch() < currentVer.getPatch()) {
            return "MIN_LOWER";
        }

        // 5. 所有字段完全相同
        return "EQUAL";
    }
}
