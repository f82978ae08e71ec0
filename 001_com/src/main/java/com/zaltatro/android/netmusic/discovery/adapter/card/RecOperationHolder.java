/*
 * Shows one promotional item at a time, with image, title and description, and rotates through a
 * list of them as a Carousel. setItems stores the list and shows the first item. Each showNext
 * fades the content out over 125 ms, advances the index with wraparound when the fade ends, then
 * fades it back in. A touch listener records whether a finger is down, and a click sends the
 * current item's linked entity to the adapter callback, chosen by type. release stops the
 * animations and drops the views, the items and the inherited references.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.OperationItem;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营位holder
 */
public class RecOperationHolder extends BaseRecViewHolder implements Carousel {

    private View rootView;
    private View contentLayout;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;

    private ArrayList<OperationItem> items;

    private AlphaAnimation fadeOutAnim;
    private AlphaAnimation fadeInAnim;

    /**
     * Index of the shown item; setItems resets it to 0, and showNextItem wraps it back to 0 after
     * the last item.
     */
    private int currentIndex;
    /**
     * Set by setItems and setHasData and cleared by release; nothing else recomputes it.
     */
    private boolean hasData;
    private boolean autoScroll;
    private boolean touching;

    public RecOperationHolder(LayoutInflater inflater, RequestManager requestManager, DiscoveryRecAdapter.ItemCallback callback) {
        super(requestManager, callback);
        rootView = inflater.inflate(R.layout.rec_operation_layout, null);
        contentLayout = rootView.findViewById(R.id.content_layout);
        imageView = (ImageView) rootView.findViewById(R.id.imageView_rec_operation_head);
        titleView = (TextView) rootView.findViewById(R.id.textView_rec_operation_title);
        contentView = (TextView) rootView.findViewById(R.id.textView_rec_operation_content);

        contentLayout.setOnClickListener(this);
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Any action other than UP or CANCEL, such as DOWN or MOVE, counts as still
                // touching.
                touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                // Not consumed, so the click still goes through.
                return false;
            }
        });

        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(125);
        // fillAfter keeps the content at zero alpha after the fade-out until fadeInAnim runs.
        fadeOutAnim.setFillAfter(true);

        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(125);
        fadeInAnim.setFillAfter(true);

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The check is repeated when the fade ends because setItems may have replaced the
                // list during the fade.
                if (hasNext() && EmptyUtils.isNotEmpty(items)) {
                    showNextItem();
                    contentLayout.startAnimation(fadeInAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void setItems(List<OperationItem> items) {
        // The list must be an ArrayList or null, since it is cast. The cast keeps the same object
        // rather than copying it, so release later clears the caller's list too.
        this.items = (ArrayList<OperationItem>) items;
        this.currentIndex = 0;
        hasData = EmptyUtils.isNotEmpty(items);
        refreshTexts();
    }

    @Override
    public void onClick(View view) {
        if (this.callback != null && EmptyUtils.isNotEmpty(items)) {
            // An index of -1 is read as the first item.
            OperationItem item = this.items.get(this.currentIndex == -1 ? 0 : this.currentIndex);
            // The types are those RecDetailLoader.parseOperationItem gives each item.
            if (item.type == 1) {
                this.callback.onItemClick("", view, item.special);
            } else if (item.type == 2) {
                this.callback.onItemClick("", view, item.album);
            } else if (item.type == 3) {
                this.callback.onItemClick("", view, item.rank);
            } else if (item.type == 4) {
                this.callback.onItemClick("", view, item.link);
            } else if (item.type == 5) {
                this.callback.onItemClick("", view, item.fm);
            } else if (item.type == 6) {
                // Type 6 is the only type sent to onItemAction, with an MV built from the item's
                // mv hash and the item's own title and image rather than a stored object; types
                // other than 1 to 10 do nothing.
                MV mv = new MV("");
                mv.setHash(item.mv.hash);
                mv.setName(item.title);
                mv.setImageUrl(item.imgUrl);
                this.callback.onItemAction("", view, mv);
            } else if (item.type == 7) {
                this.callback.onItemClick("", view, item.song);
            } else if (item.type == 8) {
                this.callback.onItemClick("", view, item.video);
            } else if (item.type == 9) {
                this.callback.onItemClick("", view, item.singer);
            } else if (item.type == 10) {
                this.callback.onItemClick("", view, item.tag);
            }
        }
    }

    public View getView() {
        return rootView;
    }

    @Override
    public boolean hasNext() {
        if (isEmpty()) {
            return false;
        }
        // Wraps past the last index to 0, so the result is false only for one item or none. With 1
        // item, index 0 gives 1, which wraps to 0 and equals the current index; with 3 items at
        // index 2, it wraps to 0 and is true.
        int nextIndex = currentIndex + 1;
        if (nextIndex < 0 || nextIndex > items.size()-1) {
            nextIndex = 0;
        }
        boolean hasNext = nextIndex != currentIndex;
        return hasNext;
    }

    @Override
    public void showNext() {
        // With a next item, the switch happens when fadeOutAnim ends; otherwise showNextItem is
        // called, which changes nothing for one item or none.
        if (hasNext()) {
            contentLayout.startAnimation(fadeOutAnim);
        } else {
            showNextItem();
        }
    }

    /**
     * Advances at once without animation, using the same wrap rule as hasNext.
     */
    public void showNextItem() {
        if (!EmptyUtils.isNotEmpty(items)) {
            return;
        }
        int nextIndex = currentIndex + 1;
        if (nextIndex < 0 || nextIndex > items.size() - 1) {
            nextIndex = 0;
        }
        if (nextIndex == currentIndex) {
            return;
        }
        this.currentIndex = nextIndex;
        refreshTexts();
    }

    public void refreshTexts() {
        // Also stops when the entry at the current index is null.
        if (items == null || items.isEmpty() || items.get(currentIndex) == null) {
            return;
        }
        OperationItem item = items.get(currentIndex);
        String image = item.imgUrl;
        String title = item.title;
        String context = item.description;
        loadImage(image);
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }
        if (contentView != null) {
            contentView.setText(TextUtils.isEmpty(context) ? "" : context);
        }
    }

    private void loadImage(String image) {
        if(this.imageView != null && EmptyUtils.isNotEmpty(image)) {
            // An OutOfMemoryError while starting the load is caught, so refreshTexts still goes on
            // to set the texts.
            try {
                requestManager.load(image).error(R.drawable.album_img_default).into(this.imageView);
            } catch(OutOfMemoryError ignored) {
            }
        }
    }

    @Override
    public void release() {
        hasData = false;
        if (fadeOutAnim != null) {
            fadeOutAnim.cancel();
            fadeOutAnim.setAnimationListener(null);
            fadeOutAnim = null;
        }
        if (fadeInAnim != null) {
            fadeInAnim.cancel();
            fadeInAnim = null;
        }
        if (contentLayout != null) {
            contentLayout.setOnClickListener(null);
            contentLayout.setOnTouchListener(null);
            contentLayout.clearAnimation();
            contentLayout = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        // This is the same list object that was passed to setItems.
        if (items != null) {
            items.clear();
            items = null;
        }
        // Afterwards isEmpty is true and hasData is false.
        super.release();
    }

    @Override
    public boolean hasData() {
        return hasData;
    }

    /** Started and stopped with the list's scrolling; the fragment moves to the next item only while set. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public boolean isAutoScrolling() {
        return autoScroll;
    }

    @Override
    public boolean isTouching() {
        return touching;
    }

    /**
     * Sets the flag without looking at items, so hasData can disagree with isEmpty.
     */
    public void setHasData(boolean has) {
        hasData = has;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
