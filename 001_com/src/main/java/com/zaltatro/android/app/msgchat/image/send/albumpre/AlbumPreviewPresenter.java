/*
 * Presenter for the preview. It takes the photo list and start index from AlbumSessionManager and
 * tracks the current page. It applies select, unselect and original-size changes to the shared
 * ImageSelectionManager after checking format, the selection cap and the size limit, then tells
 * the view what to show. It listens to the manager so the count badge follows changes made
 * anywhere. setMaxSelectedCount must be called before start, and destroy drops the listener.
 */
package com.zaltatro.android.app.msgchat.image.send.albumpre;

import android.os.Handler;

import com.zaltatro.android.app.msgchat.image.base.BasePresenter;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.manager.AlbumSessionManager;
import com.zaltatro.android.app.msgchat.image.manager.ImageSelectionManager;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;

import java.util.List;

public class AlbumPreviewPresenter extends BasePresenter<AlbumPreviewView, ImageSelectionManager> {

    private List<ImageItem> photos;
    private int currentIndex = 0;
    private int maxSelectedCount;

    private ImageSelectionManager.SelectionListener selectionListener = new ImageSelectionManager.SelectionListener() {
        @Override
        public void onSelectionChanged(int selectedCount) {
            // Posts to the Looper of the thread reporting the change, so the badge refresh runs
            // after the current call returns rather than inside the manager's notification.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshSelectedCount();
                }
            });
        }
    };

    public AlbumPreviewPresenter(AlbumPreviewView view) {
        this.view = view;
        manager = ImageSelectionManager.getInstance();
    }

    public void start() {
        view.showLoadingView();
        manager.addSelectionListener(selectionListener);
        // photos is still null here, so the title shows "1/1" until a page is selected.
        view.refreshPageInfo(buildPageTitle(0));
        loadPhotos();
    }

    public void setMaxSelectedCount(int maxCount) {
        this.maxSelectedCount = maxCount;
    }

    public void loadPhotos() {
        // Both values are copied before the session is cleared; reordering these calls would read
        // an emptied session.
        photos = AlbumSessionManager.getInstance().getPhotos();
        int index = AlbumSessionManager.getInstance().getCurrentIndex();
        AlbumSessionManager.getInstance().clearSession();
        view.showContentView(photos, index);
        refreshSelectedCount();
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        ImageItem photo = getPhoto(position);
        if (photo == null) {
            return;
        }
        view.refreshSelected(photo.isSelected());
        // Original shows as checked only when the shared flag is on and this photo is within the
        // limit. With the flag on, a 6000000-byte photo shows unchecked with the plain label,
        // while the flag itself stays set.
        if (!manager.isOriginalSelected() || !ImageSizeUtil.isWithinSizeLimit(Long.valueOf(getCurrentPhoto().getSize()))) {
            view.refreshOriginalSelected(false);
            view.refreshOriginalInfo(ImageSizeUtil.originalLabel());
        } else {
            view.refreshOriginalSelected(true);
            view.refreshOriginalInfo(ImageSizeUtil.formatOriginalSize(photo.getSize()));
        }
        view.refreshPageInfo(buildPageTitle(position));
    }

    public void onSelectChanged(boolean selected) {
        ImageItem currentImage = getCurrentPhoto();
        if (currentImage == null) {
            return;
        }
        if (selected) {
            // Format is checked before the cap, so an unsupported photo reports the format problem
            // even when the cap is already reached. Either refusal leaves the check mark as it
            // was.
            if (!ImageSizeUtil.isSupportedFormat(currentImage.getPath())) {
                view.showImageFormatNotSupport();
                return;
            }
            if (!ImageSizeUtil.canSelectMore(maxSelectedCount)) {
                view.showCannnotSelectedMore();
                return;
            }
            manager.select(currentImage);
        } else {
            // Unselecting is never refused.
            manager.unselect(currentImage);
        }
        view.refreshSelected(selected);
    }

    public void onOriginalChanged(boolean selected) {
        ImageItem currentImage = getCurrentPhoto();
        if (currentImage == null) {
            return;
        }
        // Turning original on is refused for an over-limit photo without touching the shared flag;
        // turning it off always goes through.
        if (selected && !ImageSizeUtil.isWithinSizeLimit(Long.valueOf(currentImage.getSize()))) {
            view.showOriginalSizeExceed();
            return;
        }
        manager.setOriginalSelected(selected);
        view.refreshOriginalSelected(selected);
        if (selected) {
            view.refreshOriginalInfo(ImageSizeUtil.formatOriginalSize(currentImage.getSize()));
        } else {
            view.refreshOriginalInfo(ImageSizeUtil.originalLabel());
        }
    }

    public void refreshSelectedCount() {
        view.refreshSelectedCount(manager.getSelectedCount());
    }

    private ImageItem getCurrentPhoto() {
        return getPhoto(currentIndex);
    }

    private ImageItem getPhoto(int position) {
        if (photos != null) {
            // An index outside the list throws rather than returning null; null only means no
            // photos were loaded.
            return photos.get(position);
        }
        return null;
    }

    private String buildPageTitle(int position) {
        if (photos == null) {
            return "1/1";
        }
        // The title is 1-based: position 2 of 5 photos gives "3/5".
        return (position + 1) + "/" + photos.size();
    }

    @Override
    public void destroy() {
        super.destroy();
        manager.removeSelectionListener(selectionListener);
    }
}
