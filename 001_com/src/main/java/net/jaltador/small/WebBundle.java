/*
 * Serves bundles named web through WebActivity, with the label small_web and index.html as entry
 * page. After a bundle loads, its URL, if any, is queued through Bundle2 while bundles are still
 * loading and otherwise sent straight to WebBundleManager.
 */
package net.jaltador.small;

import android.app.Activity;

import java.net.URL;

import net.jaltador.small.webkit.WebActivity;
import net.jaltador.small.webkit.WebBundleManager;

public class WebBundle extends ActivityBundle {

    @Override
    protected String[] getBundleNames() {
        return new String[] {"web"};
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return WebActivity.class;
    }

    @Override
    public void onBundleLoaded(Bundle2 bundle) {
        super.onBundleLoaded(bundle);

        URL url = bundle.getUrl();
        if (url == null) return;

        if (Bundle2.isLoading()) {
            Bundle2.postMessage(url.toString());
        } else {
            WebBundleManager.getInstance().postMessage(url.toString());
        }
    }

    @Override
    protected String getBundleLabel() {
        return "small_web";
    }

    @Override
    protected String getEntryPage() {
        return "index.html";
    }
}
