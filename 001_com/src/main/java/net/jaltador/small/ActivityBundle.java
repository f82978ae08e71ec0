package net.jaltador.small;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Launches bundles whose pages one host activity shows (web bundles): the bundle's page address
 * goes to that activity in the launch intent.
 */
public abstract class ActivityBundle extends Launcher {

    /** Extra of the launch intent that holds the page address. */
    public static final String EXTRA_URL = "net.jaltador.small.url";

    /** Names of the bundles that this launcher serves. */
    protected abstract String[] getBundleNames();

    /** The host activity that shows the bundle's pages. */
    protected abstract Class<? extends Activity> getActivityClass();

    /** The folder under the app's assets that holds a bundle served without an address. */
    protected abstract String getBundleLabel();

    /** The page opened when the bundle is asked for without a path. */
    protected abstract String getEntryPage();

    /** Called once the bundle is loaded and its intent prepared. */
    public void onBundleLoaded(Bundle2 bundle) {
    }

    @Override
    public boolean canLaunch(Bundle2 bundle) {
        String packageName = bundle.getPackageName();
        return packageName == null || Arrays.asList(getBundleNames()).contains(packageName);
    }

    @Override
    public void loadBundle(Bundle2 bundle) {
        prepareIntent(bundle);
    }

    @Override
    public void prepareIntent(Bundle2 bundle) {
        Intent intent = new Intent(Small.getContext(), getActivityClass());
        intent.putExtra(EXTRA_URL, getPageUrl(bundle));
        bundle.setIntent(intent);
        onBundleLoaded(bundle);
    }

    private String getPageUrl(Bundle2 bundle) {
        if (bundle.getUrl() != null) {
            return bundle.getUrl().toString();
        }
        String path = bundle.getBundlePath();
        String page = "file:///android_asset/" + getBundleLabel() + "/"
                + (TextUtils.isEmpty(path) ? getEntryPage() : path);
        return bundle.getQuery() == null ? page : page + "?" + bundle.getQuery();
    }
}
