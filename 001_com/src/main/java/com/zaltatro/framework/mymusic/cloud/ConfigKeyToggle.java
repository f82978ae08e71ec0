package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;

public class ConfigKeyToggle {
    private static Boolean useFirst =true;

    public static ConfigKey[] getKeyOrder(){
        synchronized (useFirst){
            if(useFirst){
                return new ConfigKey[]{ ListenConfigKeys.listenCloudlistmoduleUrlDefault, ListenConfigKeys.listenCloudlistmoduleUrlMobile};
            }else{
                return new ConfigKey[]{ ListenConfigKeys.listenCloudlistmoduleUrlMobile,ListenConfigKeys.listenCloudlistmoduleUrlDefault};
            }
        }
    }

    public static void toggleKeyOrder(ConfigKey currentActive){
        synchronized (useFirst){

            if(useFirst && currentActive ==  ListenConfigKeys.listenCloudlistmoduleUrlDefault){
                useFirst = false;
            }else if(!useFirst && currentActive ==  ListenConfigKeys.listenCloudlistmoduleUrlMobile){
                useFirst = true;
            }

        }
    }

}
