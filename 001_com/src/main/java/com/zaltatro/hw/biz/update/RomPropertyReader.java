/*
 * Reads Android system properties by running the getprop command and returning the first line it
 * prints.
 */
package com.zaltatro.hw.biz.update;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomPropertyReader {

    /**
     * 读取系统的序列号
     */
    public static String readRomSerial(){
        return runCommand("getprop ro.build.rom.serial");
    }

    /**
     * 读取系统的版本号
     */
    public static String readDisplayId(){
        return runCommand("getprop ro.build.display.id");
    }

    /**
     * Only the first output line is returned. A null line (no output), an empty line, or an
     * IOException while starting the process or reading its output all yield "UNKNOWN". The reader
     * is closed in finally, and a failure to close it is only logged.
     */
    private static String runCommand(String command){
        String result = "";
        BufferedReader bufferedReader = null;
        try{
            Process process = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()),1024);
            result = bufferedReader.readLine();
            if(TextUtils.isEmpty(result)) {
                result = "UNKNOWN";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "UNKNOWN";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
