// Stand-in for the fire-eye library's object-storage plug-in: it takes the server's config and has nothing to upload with.
package com.lordaren.fireeye.lib.base.cosupload;

import com.lordaren.fireeye.lib.base.FireEyeLog;
import com.lordaren.fireeye.lib.base.plugin.Plugin;

import org.json.JSONObject;

import java.util.List;

public class CosUploadPlugin extends Plugin {
    private static final String TAG = "CosUploadPlugin";

    @Override
    public String pluginName() {
        return TAG;
    }

    @Override
    public List<String> enable() {
        return null;
    }

    @Override
    public void disable() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void updateConfig(JSONObject config) {
        FireEyeLog.i(TAG, "[updateConfig] config=" + config);
    }
}
