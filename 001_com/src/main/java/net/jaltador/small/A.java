package net.jaltador.small;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the activity named in the saved state and hands the remaining saved state
 * on to it as extras, then finishes itself.
 */
public class A extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = savedInstanceState;
        // Both keys are removed before the bundle is forwarded, so the target receives only the
        // remaining entries, nested under "net.jaltador.small-sis".
        String targetActivity = bundle.getString("net.jaltador.small-act");
        String query = bundle.getString("net.jaltador.small-query");
        bundle.remove("net.jaltador.small-act");
        bundle.remove("net.jaltador.small-query");

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Small.getContext(), targetActivity));

        //使剩余bundle 的参数完全传递到target中
        Bundle newBundle = new Bundle();
        newBundle.putBundle("net.jaltador.small-sis", bundle);
        // The query extra is set only when one was saved, so the target sees no query key
        // otherwise.
        if(query!=null){
            newBundle.putString("net.jaltador.small-query", query);
        }
        intent.putExtras(newBundle);

        startActivity(intent);

        finish();
    }
}
