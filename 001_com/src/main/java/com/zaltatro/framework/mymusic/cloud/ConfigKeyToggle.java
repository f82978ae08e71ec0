/*
 * Holds one process-wide choice of which of two cloud-list URL config keys comes first, and flips
 * it when the key reported as active is the one currently in front; every read and write takes the
 * same lock.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

public class ConfigKeyToggle {
    private static Boolean useFirst =true;
    private static final Object lock = new Object();

    public static ConfigKey[] getKeyOrder(){
        synchronized (lock){
            // Each call returns a new two-element array, so a caller can hold it and keep its
            // order through later flips.
            if(useFirst){
                return new ConfigKey[]{ ListenConfigKeys.listenCloudlistmoduleUrlDefault, ListenConfigKeys.listenCloudlistmoduleUrlMobile};
            }else{
                return new ConfigKey[]{ ListenConfigKeys.listenCloudlistmoduleUrlMobile,ListenConfigKeys.listenCloudlistmoduleUrlDefault};
            }
        }
    }

    public static void toggleKeyOrder(ConfigKey currentActive){
        synchronized (lock){

            if(useFirst && currentActive ==  ListenConfigKeys.listenCloudlistmoduleUrlDefault){
                useFirst = false;
            }else if(!useFirst && currentActive ==  ListenConfigKeys.listenCloudlistmoduleUrlMobile){
                useFirst = true;
            }

        }
    }

}
