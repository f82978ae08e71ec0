package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.lyric.utils.LanguageUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.framework.lyric.parser.LyricVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric version switch: shows which version of the lyric is on (original, translation or
 * transliteration) and, when the lyric offers more than one, hands the next one to its listener on a
 * click. The owner applies the choice and then calls setLanguage.
 */
public class LyricSelectView extends TextView implements View.OnClickListener {

    public interface OnTypeChangeListener {
        void onTypeChanged(LyricVersion type);

        void onTypeListChanged(List<LyricVersion> types);
    }

    private final List<LyricVersion> languages = new ArrayList<LyricVersion>();
    private LyricVersion language = LyricVersion.Origin;
    private OnTypeChangeListener listener;
    /** true: the colour set by setThemeColor; false: the skin's text colour. */
    private boolean colorByConfig;
    /** false keeps the text colour the layout gives. */
    private boolean colorFilterEnable = true;
    private int themeColor = 0xFFFFFFFF;

    public LyricSelectView(Context context) {
        this(context, null);
    }

    public LyricSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        setText(labelOf(language));
    }

    public void setOnTypeChangeListener(OnTypeChangeListener listener) {
        this.listener = listener;
    }

    /** The versions the lyric offers; the switch only offers a choice when there are two or more. */
    public void setLanguageList(List<LyricVersion> list) {
        languages.clear();
        if (list != null) {
            languages.addAll(list);
        }
        if (listener != null) {
            listener.onTypeListChanged(new ArrayList<LyricVersion>(languages));
        }
    }

    public void setLanguage(LyricVersion language) {
        this.language = language == null ? LyricVersion.Origin : language;
        setText(labelOf(this.language));
    }

    public LyricVersion getLanguage() {
        return language;
    }

    public boolean isSelectable() {
        return languages.size() > 1;
    }

    public void setColorByConfig(boolean colorByConfig) {
        this.colorByConfig = colorByConfig;
        refreshColor();
    }

    public void setColorFilterEnable(boolean enable) {
        this.colorFilterEnable = enable;
        refreshColor();
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
        refreshColor();
    }

    /** Applies the current colour again, e.g. after a skin change. */
    public void refreshColor() {
        if (!colorFilterEnable) {
            return;
        }
        setTextColor(colorByConfig ? themeColor
                : SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }

    @Override
    public void onClick(View v) {
        if (listener != null && isSelectable()) {
            listener.onTypeChanged(LanguageUtils.next(languages, language));
        }
    }

    private static String labelOf(LyricVersion version) {
        switch (version) {
            case Translation:
                return "译";
            case Transliteration:
                return "音";
            default:
                return "原";
        }
    }
}
