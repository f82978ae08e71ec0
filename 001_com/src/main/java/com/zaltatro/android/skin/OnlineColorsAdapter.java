/*
 * Shows one round color swatch per default theme item and reads each swatch's color string from
 * SkinThemeManager by position. The swatch at the selected index gets a selection image and a
 * white stroke. The others get no image and a stroke in their own fill color, so no ring shows.
 * Taps go through one shared listener that reads the position from the root view's tag and reports
 * it to OnColorSelectedListener. The adapter never changes the selected index itself, so the owner
 * must call setSelectedIndex and refresh.
 */
package com.zaltatro.android.skin;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class OnlineColorsAdapter extends RecyclerView.Adapter {
    private OnColorSelectedListener colorListener;
    /**
     * -1 matches no position, so no swatch starts out selected.
     */
    private int selectedIndex = -1;

    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }

    public ColorViewHolder onCreateColorViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.kg_skin_color_item_layout, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(itemView);
        return viewHolder;
    }

    public void bindColorViewHolder(ColorViewHolder holder, int position) {
        GradientDrawable gd = null;
        // The color is applied only when the background is a GradientDrawable; the string must be
        // parseable by Color.parseColor, or binding throws IllegalArgumentException.
        if (holder.colorImage.getBackground() instanceof GradientDrawable) {
            gd = (GradientDrawable) holder.colorImage.getBackground();
            gd.setColor(Color.parseColor(SkinThemeManager.getInstance().getCategoryColor(position)));
        }
        // Both branches set the image and the stroke because recycled holders keep the previous
        // selection state.
        if (position == getSelectedIndex()) {
            holder.colorImage.setImageResource(R.drawable.skin_pre_special_color_select);
            if (gd != null)
                gd.setStroke(KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.skin_custom_pre_color_selector_stroke_width),
                        Color.WHITE);
        } else {
            holder.colorImage.setImageDrawable(null);
            if (gd != null)
                gd.setStroke(KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.skin_custom_pre_color_selector_stroke_width),
                        Color.parseColor(SkinThemeManager.getInstance().getCategoryColor(position)));
        }
        holder.colorImage.setBackgroundDrawable(gd);
        // The boxed position is what the shared click listener unboxes; it is reset per bind so
        // recycled views report their current position.
        holder.rootView.setTag(Integer.valueOf(position));
    }


    public void setColorListener(OnColorSelectedListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public int getItemCount() {
        // The swatch count comes from the default items while colors come from getCategoryColor by
        // position, so both lists must cover the same indices.
        return SkinThemeManager.getInstance().getDefaultItems().size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final ImageView colorImage;
        final View selectLayout;

        public ColorViewHolder(View view) {
            super(view);
            rootView = view;
            colorImage = view.findViewById(R.id.color_image);
            selectLayout = view.findViewById(R.id.color_select_item_layout);
            selectLayout.getLayoutParams().width = DisplayUtils.dip2px(KGCommonApplication.getContext(), 40);
            // clickListener is an instance field initialized before any holder can be created, so
            // it is non-null here despite being declared further down.
            rootView.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener is shared by all holders; taps are ignored while no color listener is set.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (colorListener == null)
                return;

            // Relies on bindColorViewHolder having stored an Integer tag on this root view.
            int colorIndex = (Integer) view.getTag();
            colorListener.onColorSelected(colorIndex);
        }
    };

    private int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateColorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }
}
