/*
 * Builds a one-line text report on where a bundle's native library can or cannot be found, which
 * KtvModuleLoader attaches to its load report when the bundle is not installed. It checks several
 * expected locations, lists the native directory's files, and ends with the library's size or a
 * note that it is absent.
 */
package com.zaltatro.ktv.delegate;

import com.zaltatro.common.utils.FileUtils;

import java.io.File;

public class NativeLibDiagnostics {


    /**
     * 构建错误诊断信息
     */
    public static String buildDiagnostics(net.jaltador.small.AppBundle appBundle){
        try {
            // If appBundle.getName() returns "ktv", targetSO is "libktv.so".
            String targetSO = "lib" + appBundle.getName() + ".so";
            String nativeDirStr = net.jaltador.small.Bundle2.getNativeLibDir();
            // Joined by plain concatenation, so nativeDirStr must end in a separator for libSOStr
            // to name a file inside it.
            String libSOStr = nativeDirStr + targetSO;
            //so 文件是否存在
            StringBuffer se = new StringBuffer(256);
            if (!FileUtils.isExist(nativeDirStr)) {
                se.append("lib path not exist;");
            }
            //vivo手机特殊情况
            if (!FileUtils.isExist("/data/app-lib/com.zaltatro.android-1")) {
                se.append("vivo lib path not exist;");
            }
            if (!FileUtils.isExist("/data/app-lib/com.zaltatro.android-1/" + targetSO)) {
                se.append("vivo lib so not exist;");
            }
            try {
                String nativePath = net.jaltador.small.Small.getContext().getApplicationInfo().nativeLibraryDir;
                if (!FileUtils.isExist(nativePath + File.separator + targetSO)) {
                    se.append("nativePath lib so not exist;");
                }
            } catch (Exception ex) {
                se.append(ex.getMessage());
            }
            File[] files = FileUtils.listFiles(nativeDirStr);
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f != null) {
                        se.append(f.getName());
                        se.append(";");
                    }
                }
            }
            String result = se.toString();
            if (!FileUtils.isExist(libSOStr)) {
                result += "so not exist";
            } else {
                result += ("so size is " + new File(nativeDirStr, targetSO).length());
            }
            return result;
        }catch (Throwable throwable){
            return "so throw exception " + throwable.getMessage();
        }
    }
}
