/*
 * Shows one round colour swatch for each entry of SkinPalette's colour tables and tracks which
 * swatch is selected. Each bound row stores its adapter position as the root view's tag, and a
 * shared click listener reads that tag back and reports it to OnColorSelectedListener. The click
 * does not change the selection itself: the caller sets it with setSelectedIndex and rebinds. The
 * selected index then picks matching entries from colorResIds, colorFileNames and the SkinPalette
 * arrays, so all of them must keep the same order.
 */
package com.zaltatro.android.skin;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPalette;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ColorsAdapter extends RecyclerView.Adapter {
    /**
     * Kept in the same order as colorResIds. indexOfFileName matches names against these entries
     * as suffixes.
     */
    public static final String[] colorFileNames = new String[]{
            "custom_red.ks", "custom_pink.ks",
            "custom_orange.ks", "custom_yellow.ks",
            "custom_green.ks", "custom_cyans.ks",
            "custom_blue.ks", "custom_purple.ks", "custom_coffe.ks", "custom_gray.ks"};

    public final int[] colorResIds = new int[]{
            R.raw.custom_red, R.raw.custom_pink,
            R.raw.custom_orange, R.raw.custom_yellow,
            R.raw.custom_green, R.raw.custom_cyans,
            R.raw.custom_blue, R.raw.custom_purple,
            R.raw.custom_coffe, R.raw.custom_gray};

    /**
     * -1 means no swatch is selected. The getSelected* getters index arrays directly with this
     * value, so they throw ArrayIndexOutOfBoundsException until a valid index has been set.
     */
    private int selectedIndex = -1;
    private OnColorSelectedListener listener;
    /**
     * Read only in the ColorViewHolder constructor, so a new width affects only holders created
     * after setItemWidth.
     */
    private int itemWidth;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // The tag holds the position stored by bindColorHolder. The root view is the only view
            // given this listener.
            Integer pos = (Integer) v.getTag();
            listener.onColorSelected(pos);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kg_skin_color_item_layout, parent, false));
    }

    public void bindColorHolder(ColorViewHolder holder, int position) {
        long time = System.currentTimeMillis();
        GradientDrawable bg = null;
        // Only a GradientDrawable background is tinted. For any other background, bg stays null
        // and the later setBackgroundDrawable call sets the background to null.
        if (holder.colorImage.getBackground() instanceof GradientDrawable) {
            bg = (GradientDrawable) holder.colorImage.getBackground();
            bg.setColor(Color.parseColor(SkinPalette.HEX_COLORS[position]));
        }
        // The selected swatch gets the check image and a white ring. Other swatches get a ring in
        // their own fill colour, so no ring shows. Their image is cleared because recycled holders
        // may still carry the check image.
        if (position == getSelectedIndex()) {
            holder.colorImage.setImageResource(R.drawable.skin_pre_special_color_select);
            if (bg != null) {
                bg.setStroke(KGCommonApplication.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.skin_custom_pre_color_selector_stroke_width), 0xffffffff);
            }
        } else {
            holder.colorImage.setImageDrawable(null);
            if (bg != null) {
                bg.setStroke(KGCommonApplication.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.skin_custom_pre_color_selector_stroke_width), Color.parseColor(SkinPalette.HEX_COLORS[position]));
            }
        }
        // Sets back the same drawable object, which was already changed in place above.
        holder.colorImage.setBackgroundDrawable(bg);
        // Lets itemClickListener recover the position when this row is clicked.
        holder.rootView.setTag(position);

        // Logs the bind duration at error level on every bind.
        DebugLog.error("ColorsAdapter", "ColorsAdapter getView position@" + position + " used time@"
                + (System.currentTimeMillis() - time));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    @Override
    public int getItemCount() {
        // The count comes from ARGB_COLORS, while binding reads HEX_COLORS and the getters read
        // the other arrays. Each of those arrays needs at least this many entries.
        return SkinPalette.ARGB_COLORS.length;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedColorResId() {
        return colorResIds[selectedIndex];
    }

    public String getSelectedFileName() {
        return colorFileNames[selectedIndex];
    }

    public int getSelectedPreviewColor() {
        return SkinPalette.RGB_COLORS[selectedIndex];
    }

    public int getSelectedSecondaryColor() {
        return SkinPalette.ALT_RGB_COLORS[selectedIndex];
    }

    public int getSelectedStrokeColor() {
        return SkinPalette.RGB_COLORS_BACKUP[selectedIndex];
    }

    /**
     * Returns the first index whose name ends the given string, so a full path also matches. For
     * example, "/x/custom_blue.ks" gives 6. Null, empty or unmatched input gives 0, the same as
     * the first colour.
     */
    public static int indexOfFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }
        for (int i = 0; i < colorFileNames.length; i++) {
            String name = colorFileNames[i];
            if (fileName.endsWith(name)) {
                return i;
            }
        }
        return 0;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final ImageView colorImage;
        final View selectLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            colorImage = itemView.findViewById(R.id.color_image);
            selectLayout = itemView.findViewById(R.id.color_select_item_layout);
            // A width of 0 or less leaves the width from the inflated layout unchanged.
            if (itemWidth > 0) {
                selectLayout.getLayoutParams().width = itemWidth;
            }
            rootView.setOnClickListener(itemClickListener);
        }
    }
}
