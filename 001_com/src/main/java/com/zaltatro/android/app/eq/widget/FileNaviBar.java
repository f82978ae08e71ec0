package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The folder path of a file picker as a row of folder names, from the storage root down to the
 * folder shown; a tap on a name goes back to that folder. The listener hears every folder that
 * becomes the one shown.
 */
public class FileNaviBar extends HorizontalScrollView {

    public interface FileNaviBarListener {
        void onPathSelected(String path);
    }

    private final LinearLayout crumbs;
    private final String rootPath;
    private String currentPath;
    private FileNaviBarListener naviListener;

    public FileNaviBar(Context context) {
        this(context, null);
    }

    public FileNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        crumbs = new LinearLayout(context);
        crumbs.setOrientation(LinearLayout.HORIZONTAL);
        crumbs.setGravity(Gravity.CENTER_VERTICAL);
        addView(crumbs);
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        currentPath = rootPath;
        showCrumbs();
    }

    /** Sets the listener and tells it the folder shown now, so that it can fill its list. */
    public void setNaviListener(FileNaviBarListener listener) {
        this.naviListener = listener;
        if (listener != null) {
            listener.onPathSelected(currentPath);
        }
    }

    /** Goes to a folder: an absolute path, or the name of a folder inside the one shown. */
    public void navigateTo(String path) {
        if (path == null) {
            return;
        }
        currentPath = path.startsWith(File.separator) ? path : currentPath + File.separator + path;
        showCrumbs();
        if (naviListener != null) {
            naviListener.onPathSelected(currentPath);
        }
    }

    private void showCrumbs() {
        crumbs.removeAllViews();
        String shown = currentPath.startsWith(rootPath) ? currentPath.substring(rootPath.length()) : currentPath;
        addCrumb("SD\u5361", currentPath.startsWith(rootPath) ? rootPath : File.separator);
        String base = currentPath.startsWith(rootPath) ? rootPath : "";
        for (String name : shown.split(File.separator)) {
            if (name.isEmpty()) {
                continue;
            }
            base = base + File.separator + name;
            addCrumb(" > " + name, base);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addCrumb(String text, final String path) {
        TextView crumb = new TextView(getContext());
        crumb.setText(text);
        crumb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        crumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(path);
            }
        });
        crumbs.addView(crumb);
    }
}
