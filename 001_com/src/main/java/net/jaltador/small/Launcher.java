package net.jaltador.small;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * This class is as an abstract level to load and startup a {@link Bundle2}
 *
 * Implementations include:
 * <ul>
 *   <li>{@link ApkBundleLauncher} - to load a Jar(apk) bundle(s)o</li>
 *   <li>{@link WebBundle} - to load a Web(H5) bundle</li>
 * </ul>
 */
public abstract class Launcher {

    /**
     * Try to load the specified bundle
     * @param bundle the bundle to be loaded
     * @return {@code false} if the bundle is an invalid package (not match
     *          the type of the launcher), or {@code true}
     */
    public boolean tryLaunch(Bundle2 bundle) {
        // loadBundle runs only when canLaunch accepts. The base class accepts every bundle.
        if (!canLaunch(bundle)) return false;

        loadBundle(bundle);
        return true;
    }

    /**
     * Whether the bundle can be loaded by the launcher
     */
    public boolean canLaunch(Bundle2 bundle) {
        return true;
    }

    /**
     * Load and parse the package info of the bundle
     */
    public void loadBundle(Bundle2 bundle) {}

    /**
     * Prepare the intent to be launched
     */
    public void prepareIntent(Bundle2 bundle) {}

    /**
     * Launch the bundle
     */
    public void launch(Bundle2 bundle, Context context) {
        // Hidden or disabled bundles are skipped without any error.
        if (!bundle.isAvailable()) return;

        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            // A caller opened with _fullscreen=1 finishes before the target starts. Request code
            // 10000 routes any result to it.
            if (isFullscreen(ac)) {
                ac.finish();
            }
            ac.startActivityForResult(bundle.getIntent(), 10000);
        } else {
            context.startActivity(bundle.getIntent());
        }
    }

    private boolean isFullscreen(Activity activity) {
        Uri uri = Small.getQueryUri(activity);
        if (uri != null) {
            final String SMALL_FULLSCREEN = "_fullscreen";
            String fullscreen = uri.getQueryParameter(SMALL_FULLSCREEN);
            // Only the exact value "1" counts as fullscreen.
            if (!TextUtils.isEmpty(fullscreen) && "1".equals(fullscreen)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isX86(){
        // Any primary ABI containing "x86", including x86_64, returns true.
        String abi = Build.CPU_ABI.toLowerCase().trim();

        if(abi.contains("x86")==true){
            return true;
        }

        return false;
    }
}
