package com.zaltatro.framework.setting.preference;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen: an activity whose rows come from a preference XML (addPreferencesFromResource)
 * and show in its layout's list (android.R.id.list), as Android's PreferenceActivity does, under the
 * app's title bar and swipe-back. The rows keep their values in the app's default preferences.
 */
public class PreferenceFragment extends KGSwipeBackActivity {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private View contentView;
    private final List<Dismissible> dismissibles = new ArrayList<>();

    /** A row's dialog that the screen closes when it is destroyed. */
    public interface Dismissible {
        void dismissDialog();
    }

    public void registerDismissible(Dismissible dismissible) {
        dismissibles.add(dismissible);
    }

    public void unregisterDismissible(Dismissible dismissible) {
        dismissibles.remove(dismissible);
    }

    /** The view that holds the list; the list is looked up inside it. */
    public void setupContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Adds the rows of the XML to the screen and shows them in the list. */
    public void addPreferencesFromResource(int preferencesResId) {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(this, FIRST_REQUEST_CODE);
        }
        preferenceScreen = preferenceManager.inflateFromResource(this, preferencesResId, preferenceScreen);
        ListView listView = getListView();
        if (listView != null) {
            preferenceScreen.bind(listView);
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    /** The row with the key, of the type the caller takes it as; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends android.preference.Preference> T findPreference(CharSequence key) {
        return preferenceScreen == null ? null : (T) preferenceScreen.findPreference(key);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Dismissible dismissible : new ArrayList<>(dismissibles)) {
            dismissible.dismissDialog();
        }
        dismissibles.clear();
    }

    public ListView getListView() {
        View list = contentView != null ? contentView.findViewById(android.R.id.list) : null;
        if (list == null) {
            list = findViewById(android.R.id.list);
        }
        return (ListView) list;
    }
}
