package com.zaltatro.android.app.userfeedback.history;

import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Signs the parameters of a feedback request: the keys in order, each followed by its value, then
 * the salt, MD5-hashed. For example {fid=7, content=hi} and salt S give md5("contenthifid7S").
 */
public class FeedbackSigner {

    public static String sign(Hashtable<?, ?> params, String salt) {
        List<String> keys = new ArrayList<String>();
        for (Object key : params.keySet()) {
            keys.add(String.valueOf(key));
        }
        Collections.sort(keys);
        StringBuilder data = new StringBuilder();
        for (String key : keys) {
            data.append(key).append(params.get(key));
        }
        data.append(salt);
        return Md5Helper.md5(data.toString());
    }
}
