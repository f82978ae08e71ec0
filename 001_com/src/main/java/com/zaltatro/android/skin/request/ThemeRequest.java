/*
 * Base for single-theme lookups: a subclass supplies the endpoint key and the query parameters.
 * load sends a GET request and writes the parsed answer into the ThemeItem given at construction.
 * The inner ThemeBaseRequest pulls both pieces back from the outer instance, so subclass state
 * must be ready before load is called. Failures while sending or parsing are printed and
 * swallowed, so callers learn the outcome only from the theme's own fields.
 */
package com.zaltatro.android.skin.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.skinpro.config.SkinPaths;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class ThemeRequest {
    protected ThemeItem theme;
    public ThemeRequest(ThemeItem theme) {
        this.theme = theme;
    }

    @Nullable
    public void load() {
        ThemeBaseRequest request = new ThemeBaseRequest();
        ThemeDetailResponseHandler handler = new ThemeDetailResponseHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            handler.getResponseData(theme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ThemeBaseRequest extends ProtocolRequest {
        public ThemeBaseRequest() {
            // The map must exist before addRequestParams is called, because subclasses put values
            // into it directly.
            params = new Hashtable<>();
            addRequestParams(params);
        }

        @Override
        public ConfigKey getConfigKey() {
            return ThemeRequest.this.getConfigKey();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "ThemeStore";
        }
    }

    abstract ConfigKey getConfigKey();

    abstract void addRequestParams(Hashtable cachedParms);

    public class ThemeDetailResponseHandler extends AbsResponseCallback<ThemeItem> {
        @Override
        public void getResponseData(ThemeItem theme) {
            try {
                // An empty body, or a status other than 1, leaves the theme untouched.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                JSONObject json = new JSONObject(responseString);
                int status = json.getInt("status");
                if (status != 1) {//返回code为失败
                    return;
                }
                // The data value is read as a string and reparsed, so it is accepted whether the
                // server sends a nested object or JSON text.
                JSONObject data = new JSONObject(json.getString("data"));
                ThemeJsonParser.parseThemeItemInto(data, theme, SkinPaths.PRE_DOWNLOAD_DIR);
                // The pre-download dir becomes the base path only for skins with a non-zero version. A null
                // skin version skips this step.
                if (theme.getSkinVersion() != null && !theme.getSkinVersion().isZero()) {
                    theme.setOnlineBasePath(SkinPaths.PRE_DOWNLOAD_DIR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
