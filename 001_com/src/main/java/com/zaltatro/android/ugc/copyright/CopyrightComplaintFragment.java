package com.zaltatro.android.ugc.copyright;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.send.allalbum.AlbumMainActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.upload.CopyrightComplaintApi;
import com.zaltatro.android.common.utils.upload.ImageUploadHelper;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.useraccount.AccountCheckUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.common.useraccount.app.OneKeyLoginFragment;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 原创侵权投诉
 */
public class CopyrightComplaintFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Screen height minus status bar height, the scroll view's height while no keyboard is shown:
     * 1920 − 60 = 1860 px, and an 800 px keyboard leaves 1060 px.
     */
    private int availableHeight;
    /**
     * Every pipeline started here is added, so that onDestroyView can unsubscribe it before its
     * callbacks reach views that are gone.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Images chosen for upload, at most five; a thumbnail's position in imageContainer is used as
     * the index into this list by the preview and removal paths.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();

    private ScrollView scrollView;
    private FlowLayout2 imageContainer;
    private EditText contentEdit, emailEdit;
    private View addImageButton;
    private SoftKeyboardHelper softKeyboardHelper;
    /**
     * Thumbnail side length and margin in pixels, read from dimension resources in
     * onActivityCreated; imageSize is also the target size when decoding bitmaps.
     */
    private int imageSize, imageMargin;

    /**
     * One span instance serves both explanation texts, and the click is routed by the id of the
     * TextView that received it.
     */
    private ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Errors from the collector are swallowed so the link action still runs.
            try {
                DataCollector.getForeCollector().onClick(widget);
            } catch (Throwable throwable) {
            }
            handleSpanClick(widget);
        }

        public void handleSpanClick(View widget) {
            switch (widget.getId()) {
            case R.id.copyright_complaint_explanation_1:
                sendComplaintEmail();
                break;
            case R.id.copyright_complaint_explanation_2:
                openCopyrightGuide();
                break;
            default:
                break;
            }
        }

        // Draws the link in the skin's primary text colour, underlined, taking the colour from
        // SkinEngine each time the text is drawn.
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            paint.setUnderlineText(true);
        }
    };
    /**
     * Shared bold span, applied over the same range as linkSpan so each link is bold as well as
     * clickable.
     */
    private StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
    
    @Override
    public boolean hasMenu() {
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copyright_complaint, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.kg_copyright_complaint);
        getTitleDelegate().setCustomTextVisible(false);

        // The status bar style is applied only on API level 19 and above.
        if (DisplayUtils.getSdkVersion() >= 19) {
            OneKeyLoginFragment.setStatusBarStyle(getActivity());
        }

        availableHeight = getResources().getDisplayMetrics().heightPixels
                - DisplayUtils.getStatusBarHeight(getContext());
        imageMargin = (int) getResources().getDimension(R.dimen.copyright_complaint_img_margin);
        imageSize = (int) getResources().getDimension(R.dimen.copyright_complaint_img_length);

        // On keyboard show, the scroll view shrinks by the keyboard height; on hide, it gets back
        // availableHeight, so the fields stay reachable above the keyboard.
        softKeyboardHelper = new SoftKeyboardHelper(getActivity());
        softKeyboardHelper.setOnKeyboardChangeListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                scrollView.getLayoutParams().height = availableHeight - keyboardHeight;
                scrollView.requestLayout();
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                scrollView.getLayoutParams().height = availableHeight;
                scrollView.requestLayout();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.fragment_copyright_complaint_scroll_view);
        imageContainer = (FlowLayout2) findViewById(R.id.fragment_copyright_complaint_img_container);
        contentEdit = (EditText) findViewById(R.id.copyright_complaint_content);
        // Caps the description at 200 characters as it is typed, so validateInput only has to
        // check that it is not empty.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getForeCollector().onTouch(v, event);
                } catch (Throwable throwable) {
                }
                // Returns false so the EditText still handles the touch itself, moving the cursor
                // and taking focus.
                dragSvToAudoInput(v, event);
                return false;
            }

            // Keeps the scroll view from stealing touches while the content field is edited
            public boolean dragSvToAudoInput(View v, MotionEvent event) {
                // Only while the field has focus and the keyboard is up is the scroll view told
                // not to intercept the gesture, so a drag scrolls the field's text instead of the
                // page.
                if(contentEdit.hasFocus() && softKeyboardHelper.isKeyboardShown()) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });
        emailEdit = (EditText) findViewById(R.id.copyright_complaint_email);
        addImageButton = findViewById(R.id.fragment_copyright_complaint_add_img_btn);
        // Both buttons and every thumbnail use this fragment as their click listener, and
        // handleViewClick routes by view id.
        addImageButton.setOnClickListener(this);
        findViewById(R.id.fragment_copyright_complaint_submit_btn).setOnClickListener(this);

        setupExplanationViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribing stops pending image decodes or submissions from touching views that are
        // gone; clearing the list keeps them from being unsubscribed again.
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
        }

        if (softKeyboardHelper != null) {
            softKeyboardHelper.release();
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // The keyboard stays hidden when the screen opens, and the window resizes when it does
        // appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Time in milliseconds of the last accepted mail-link click, used to debounce
     * sendComplaintEmail.
     */
    private long lastMailClickTime = 0L;

    /**
     * Each explanation is plain prefix text followed by a bold, underlined clickable run; only the
     * first has suffix text after the link.
     */
    private void setupExplanationViews() {
        TextView explanationText1 = (TextView) findViewById(R.id.copyright_complaint_explanation_1);
        String pre1 = getString(R.string.kg_copyright_complaint_explanation_1_1);
        String link1 = getString(R.string.kg_copyright_complaint_explanation_1_2);
        String suffix1 = getString(R.string.kg_copyright_complaint_explanation_1_3);
        explanationText1.setText(pre1);
        SpannableString ss1 = new SpannableString(link1);
        ss1.setSpan(linkSpan, 0, link1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(boldSpan, 0, link1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        explanationText1.append(ss1);
        explanationText1.append(suffix1);
        // LinkMovementMethod is what passes touches to ClickableSpan; without it the link text
        // would not respond.
        explanationText1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView explanationText2 = (TextView) findViewById(R.id.copyright_complaint_explanation_2);
        String pre2 = getString(R.string.kg_copyright_complaint_explanation_2_1);
        String link2 = getString(R.string.kg_copyright_complaint_explanation_2_2);
        explanationText2.setText(pre2);
        SpannableString ss = new SpannableString(link2);
        ss.setSpan(linkSpan, 0, link2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(boldSpan, 0, link2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        explanationText2.append(ss);
        explanationText2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void sendComplaintEmail() {
        // Ignores clicks within 1000 ms of the last accepted one: after one accepted at t=0, a
        // click at 600 ms is dropped and one at 1200 ms opens the chooser. Only accepted clicks
        // move the timestamp.
        if (System.currentTimeMillis() - lastMailClickTime < 1000)
            return;

        lastMailClickTime = System.currentTimeMillis();
        // The address is the same string resource that is shown as the link text.
        String email = getString(R.string.kg_copyright_complaint_explanation_1_2);
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail; the address
        // also goes into EXTRA_EMAIL.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    private void openCopyrightGuide() {
        // The in-app web fragment is given the guide page's address, the link text as its title,
        // and flags that turn off its menu and playing bar.
        Bundle bundle = new Bundle();
        bundle.putString("web_url",
                "http://www.musicapp.example/about/copyRightGuide.html");
        bundle.putString("web_title",
                getString(R.string.kg_copyright_complaint_explanation_2_2));
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    private void pickImages() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumMainActivity.class);
        // Asks the picker only for the free slots: with 2 images already chosen, it allows 3 more.
        intent.putExtra("max_selected_image_count", 5 - selectedImages.size()); // 多选最大照片数量。
        intent.putExtra("confirm_text", "确定"); // 确定按钮的文本
        intent.putExtra("formats_to_show", ImageUploadHelper.IMAGE_EXTENSIONS);// 图片格式过滤
        // Launched with request code 11, but onActivityResult recognises the picker's answer by
        // result code 22, not by request code.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 22) {
            List<ImageItem> chatImageItems = (List<ImageItem>) data
                    .getSerializableExtra("key_send_multi_images");
            // The whole batch is dropped if it would take the total above five: 3 chosen plus 3
            // returned makes 6, so none is added.
            if (chatImageItems == null || chatImageItems.isEmpty() || (chatImageItems.size() + selectedImages.size() > 5)) {
                return;
            }

            // Items join the list before their bitmaps are decoded, so the add button hides at
            // once; items that fail to decode are removed again later.
            selectedImages.addAll(chatImageItems);
            if (selectedImages.size() >= 5) {
                addImageButton.setVisibility(View.GONE);
            }
            addImageViews(chatImageItems);
        } else if (resultCode == PreviewImageActivity.RESULT_CODE) {
            // The preview reports the thumbnail to delete by index; after a check against the
            // container's child count, the same index removes both the view and the list entry.
            int position = data.getIntExtra(PreviewImageActivity.EXTRA_POSITION, -1);
            if (position >= 0 && position < imageContainer.getChildCount()) {
                imageContainer.removeViewAt(position);
                selectedImages.remove(position);
                if (selectedImages.size() < 5) {
                    addImageButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void addImageViews(List<ImageItem> selectedItems) {
        // The observeOn(Schedulers.io()) before map moves bitmap decoding off the main thread; the
        // second observeOn brings results back to build views.
        Subscription subscription = Observable.from(selectedItems)
                .observeOn(Schedulers.io())
                .map(new Func1<ImageItem, Pair<ImageItem, Bitmap>>() {
                    @Override
                    public Pair<ImageItem, Bitmap> call(ImageItem item) {
                        String path = item.getPath();
                        // An empty path yields null, and the item is dropped without a view.
                        return new Pair<>(item, TextUtils.isEmpty(path) ? null :
                                ImageUtil.decodeBitmap(path, imageSize, imageSize));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<ImageItem, Bitmap>>() {
                    @Override
                    public void call(Pair<ImageItem, Bitmap> result) {
                        Bitmap bitmap = result.second;
                        if (bitmap == null) {
                            // An image that cannot be decoded is removed so it is never uploaded,
                            // and the add button comes back if that leaves fewer than five.
                            selectedImages.remove(result.first);
                            if (selectedImages.size() < 5) {
                                addImageButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(bitmap);
                            // All thumbnails share this id, so a click finds the thumbnail's index
                            // by scanning the container rather than by id.
                            imageView.setId(R.id.image);
                            imageView.setOnClickListener(CopyrightComplaintFragment.this);
                            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                                    imageSize, imageSize);
                            lp.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
                            imageView.setLayoutParams(lp);
                            // Insert before the last child, the add button
                            imageContainer.addView(imageView, imageContainer.getChildCount() - 1);
                        }
                    }
                });
        // Kept so onDestroyView can stop decoding that is still in progress.
        subscriptions.add(subscription);
    }

    public void handleViewClick(View v) {
        switch (v.getId()) {
        case R.id.image:
            int position = -1;
            // Finds the clicked thumbnail's index by identity among the container's children; that
            // index is passed to the preview and also used to look up the path in selectedImages.
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                if (v == imageContainer.getChildAt(i)) {
                    position = i;
                    break;
                }
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), PreviewImageActivity.class);
            intent.putExtra(PreviewImageActivity.EXTRA_POSITION, position);
            intent.putExtra(PreviewImageActivity.EXTRA_URL, selectedImages.get(position).getPath());
            startActivityForResult(intent, PreviewImageActivity.REQUEST_CODE);

            break;
        case R.id.fragment_copyright_complaint_add_img_btn:
            pickImages();
            break;
        case R.id.fragment_copyright_complaint_submit_btn:
            submitComplaint();
            break;
        default:
            break;
        }
    }

    /**
     * Validation comes first, then network and LoginManager.isAvailable() checks; any failure
     * shows a message and returns before the progress dialog appears.
     */
    private void submitComplaint() {
        if (validateInput()) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                KGApplication.showMsg(getString(R.string.no_network));
                return;
            }
            if (!LoginManager.isAvailable()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            getContext().showProgressDialog();
            // Three io-thread steps follow (token, uploads, submission), and the Boolean result is
            // handled on the main thread.
            Subscription subscription = Observable.just((Object) null)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Object, CopyrightComplaintApi.ComplaintResponse>() {
                        @Override
                        public CopyrightComplaintApi.ComplaintResponse call(Object o) {
                            CopyrightComplaintApi.ComplaintResponse appealToken = null;
                            // The token is fetched only when there are images; with none it stays
                            // null, the upload loop never runs, and an empty list goes on.
                            if (!selectedImages.isEmpty()) {
                                appealToken = CopyrightComplaintApi.requestComplaint("cpyappeal");
                                // Without a valid upload token the images cannot be sent
                                if (appealToken == null || !appealToken.isSuccess()) {
                                    // Throwing skips the remaining steps and lands in the error
                                    // action, which shows the failure toast.
                                    throw new RuntimeException();
                                }
                            }
                            return appealToken;
                        }
                    })
                    .map(new Func1<CopyrightComplaintApi.ComplaintResponse, List<String>>() {
                        @Override
                        public List<String> call(CopyrightComplaintApi.ComplaintResponse token) {
                            List<String> imageUrlList = new ArrayList<>();
                            for (ImageItem item : selectedImages) {
                                ImageUploader params = new ImageUploader(token.getUrl(),
                                        "COPYRIGHT_COMPLAINT");
                                // Each upload is passed 4 × 1024 × 1024 = 4,194,304 as its size
                                // argument, along with the token's sign and URL.
                                String imageUrl = ImageUploadHelper.uploadImage(item.getPath(), 4 * 1024 * 1024,
                                        token.getSign(), params);
                                if (imageUrl != null) {
                                    imageUrlList.add(imageUrl);
                                } else {
                                    // The first failed upload stops the loop; null tells the next
                                    // step to fail, and URLs already uploaded are discarded.
                                    imageUrlList = null;
                                    break;
                                }
                            }
                            return imageUrlList;
                        }
                    })
                    .map(new Func1<List<String>, Boolean>() {
                        @Override
                        public Boolean call(List<String> imageUrls) {
                            // The list is null only after an upload failed; with no images it is
                            // empty and the complaint is still sent.
                            if (imageUrls == null && !selectedImages.isEmpty()) {
                                return false;
                            }

                            // The complaint carries hash and album_id from the fragment arguments,
                            // the typed description and email, and the uploaded image URLs.
                            return ComplaintSubmitter.submit(
                                    getArguments().getString("hash"),
                                    getArguments().getString("album_id"),
                                    contentEdit.getText().toString(),
                                    emailEdit.getText().toString(),
                                    imageUrls);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean bool) {
                            onSubmitResult(bool);
                        }

                        public void onSubmitResult(Boolean result) {
                            // The progress dialog is dismissed in both outcomes; only success
                            // closes the fragment.
                            getContext().dismissProgressDialog();
                            if (result) {
                                ToastUtils.show(getContext(), R.string.kg_copyright_complaint_succ);
                                finish();
                            } else {
                                ToastUtils.show(getContext(), R.string.kg_copyright_complaint_fail);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onSubmitError(throwable);
                        }

                        public void onSubmitError(Throwable throwable) {
                            // Any exception in the chain, including the token failure, ends here
                            // with the same failure toast as a false result.
                            getContext().dismissProgressDialog();
                            ToastUtils.show(getContext(), R.string.kg_copyright_complaint_fail);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Checks the description, then that the email is present, then its format; the first failing
     * check shows its own toast and returns false.
     */
    private boolean validateInput() {
        boolean isValid = true;
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            isValid = false;
            ToastUtils.show(getContext(), R.string.kg_copyright_complaint_empty_content);
            return isValid;
        }

        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            isValid = false;
            ToastUtils.show(getContext(), R.string.empty_email);
            return isValid;
        }

        if (!AccountCheckUtils.isEmail(email)) {
            isValid = false;
            ToastUtils.show(getContext(), R.string.invalid_email);
            return isValid;
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        // Errors from the collector are swallowed so the click is still handled.
        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable throwable) {
        }
        handleViewClick(v);
    }
}
