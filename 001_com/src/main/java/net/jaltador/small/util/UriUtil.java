package net.jaltador.small.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URIs of the app's own schemes: such a URI belongs to a bundle of the host when one of the
 * app's activities handles it.
 */
public final class UriUtil {

    private UriUtil() {
    }

    public static boolean isBundleUri(Uri uri, Context context) {
        return context.getPackageManager().resolveActivity(viewIntent(uri, context), 0) != null;
    }

    public static void open(Uri uri, Context context) {
        Intent intent = viewIntent(uri, context);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent viewIntent(Uri uri, Context context) {
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
    }
}
