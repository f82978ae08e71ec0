/*
 * Shows the currently selected car sound preset in a header layout, with a list of car brands
 * below it. The brands are grouped by letter, with an optional hot-brands header row, a letter
 * index bar, a floating letter overlay and a feedback footer. loadData fetches the brand list on
 * an IO thread, along with the selected car's comment count and a possible newer preset.
 * populateList then flattens the groups into the adapter and records the section letters and
 * offsets that the scroll listener, the letter bar and the click handler all read. Preset files
 * are fetched through ViperFileDownloader; its callbacks, switch changes and car-change events all
 * end by posting an EqStateEvent on EventBus. Sharing draws the hidden share view, with a
 * generated QR code, into a JPEG that is cached under shareDir.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.comment.protocol.EqCommentRequest;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.download.ViperFileDownloader;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.event.ViperCarEvent;
import com.zaltatro.android.app.eq.net.ViperCarFetcher;
import com.zaltatro.android.app.eq.net.ViperCarFetcher2;
import com.zaltatro.android.app.eq.widget.ViperCarCurrLayout;
import com.zaltatro.android.app.eq.widget.ViperCarHotView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment acts as its own refresh-button listener, download listener, header-layout callback
 * and hot-brand click listener, so all of those paths come back to the methods below.
 */
public class ViperCarFragment extends DelegateFragment implements View.OnClickListener, ViperFileDownloader.DownloadErrorListener, ViperCarCurrLayout.Callback, ViperCarHotView.OnItemClickListener
{
    /**
     * Hot brands from the last populateList call; onItemClick(int) indexes this list directly, so
     * hot view positions must follow the same order.
     */
    private List<ViperCarEntity.Brand> brands;
    private ViperCarCurrLayout currentLayout;
    private ViperCarEntity.Car currentCar;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private TextView substituteLetterHeader;
    private View shareImageView;
    /**
     * Set once overlayView has been attached to the WindowManager, so a second initLetterList call
     * does not add it again.
     */
    private boolean overlayAdded = false;
    private HideOverlayTask hideOverlayTask = new HideOverlayTask();
    private LetterListView letterView;
    /**
     * sectionLetters and sectionOffsets are parallel: entry i is a section's letter and the list
     * position of its first row. populateList replaces both before they hold real data.
     */
    private List<String> sectionLetters = new ArrayList<>(2);
    private int[] sectionOffsets = new int[2];
    private ViperCarHotView hotView;
    private BrandListAdapter brandAdapter;
    private boolean hasHotSection;
    /**
     * Section of the previous scroll callback, kept so the letter bar is only re-selected when the
     * section actually changes.
     */
    private String lastSection;
    private boolean open;
    /**
     * Static, so it is shared by every instance: once one load has run the update check, later
     * loads in the same process skip it.
     */
    private static boolean hotLoaded;

    private ViperFileDownloader presenter;
    private AttachmentSource repository;

    private TextView feedbackFooter;
    private Subscription loadSubscription;
    private TextView overlayView;

    /**
     * Filled by saveShareImage and read by onShare and createQrBitmap; sharePath is one cached
     * JPEG per brand and car under shareDir.
     */
    private String shareUrl, sharePath;
    private String shareDir = CommonConstants.APP_ROOT_PATH + ".share/.car/";

    /**
     * The open flag travels in the arguments bundle, so it is restored with the fragment when the
     * framework recreates it.
     */
    public static ViperCarFragment newInstance(boolean open)
    {
        ViperCarFragment f = new ViperCarFragment();

        Bundle args = new Bundle();
        args.putBoolean("open", open);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and this line throws.
        open = getArguments().getBoolean("open");

        repository = new AttachmentSource();
        // The downloader shares the AttachmentSource; registering this fragment routes onComplete
        // and onErrorDetailed back here until onDestroy removes it.
        presenter = new ViperFileDownloader(repository);
        presenter.addListener(this);

        // Registers this instance under the class name, so the onEvent and onEventMainThread
        // handlers can receive posts; onDestroy unregisters from the default EventBus.
        EventBusKeys.register(getContext().getClassLoader(), ViperCarFragment.class.getName(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.viper_car_main, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The list delegate must be enabled first, because initViews and initLetterList call
        // getListDelegate().getListView().
        this.initListDelegate();
        this.initViews(view);
    }

    private void initListDelegate()
    {
        // List positions here include the hot header row, and the adapter's letter rows sit at the
        // positions recorded in sectionOffsets; neither kind of row opens anything.
        this.enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView adapterView, View view, int pos, long id)
            {
                // With a hot section, position 0 is the hot view header. sectionOffsets[0] is also
                // 0 in that case, so the header check below would catch it as well.
                if (ViperCarFragment.this.hasHotSection&&pos == 0)
                {
                    return;
                } else if (ViperCarFragment.this.isHeaderPosition(pos))
                {
                    return;
                }

                // getAdapter on the ListView returns the header-wrapping adapter once header or
                // footer views exist, so pos maps to the right adapter item without manual
                // shifting.
                Object item = adapterView.getAdapter().getItem(pos);

                if (item instanceof ViperCarEntity.Brand)
                {
                    ViperCarEntity.Brand brand = (ViperCarEntity.Brand) item;

                    ViperCarFragment.this.openBrandModel(brand);
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item, int pos, View view)
            {
            }

            @Override
            public boolean onItemLongClick(int pos)
            {
                return false;
            }

            @Override
            public void onListScroll(int firstVisibleItemPos)
            {
            }
        });
        this.initDelegates();
    }

    /**
     * Only applies while a car and the header layout exist; otherwise the stored flag is left
     * unchanged.
     */
    public void setOpen(boolean open)
    {
        if ((this.currentCar != null)&&(this.currentLayout != null))
        {
            this.open = open;
            this.currentLayout.setOpenState(this.open);
        }
    }

    private void initViews(View view)
    {
        // Reads the persisted selection. When nothing has been chosen it is null, and the header
        // and share views stay unbound.
        this.currentCar = ViperCarEntity.getSelectedCar();

        this.shareImageView = view.findViewById(R.id.share_img);
        this.currentLayout = ((ViperCarCurrLayout) view.findViewById(R.id.vcc_car_current));
        this.currentLayout.setOnClickListener((ViperCarCurrLayout.Callback) this);

        if (this.currentCar != null)
        {
            this.currentLayout.setCar(this.currentCar);
            this.currentLayout.setOpenState(this.open);
            this.bindCarHeader();
        }

        this.loadingBar = ((LinearLayout) view.findViewById(R.id.loading_bar));
        this.refreshBar = ((LinearLayout) view.findViewById(R.id.refresh_bar));

        TextView refreshText = (TextView) this.refreshBar.findViewById(R.id.refresh_bar_text);
        // -1 as a colour int is 0xFFFFFFFF, opaque white.
        refreshText.setTextColor(-1);

        this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(this);

        this.substituteLetterHeader = ((TextView) this.findViewById(R.id.substitute_letter_header));

        this.initLetterList(view);

        // Created here but attached as a list header only in populateList, and only when
        // bindBrands reports that there are hot brands.
        this.hotView = new ViperCarHotView(this.getContext());
        this.hotView.setOnItemClickListener(this);

        this.feedbackFooter = new TextView(this.getContext());
        this.feedbackFooter.setText("意见反馈");
        this.feedbackFooter.setTextColor(this.getResources().getColor(R.color.kg_viper_color_style));
        this.feedbackFooter.setTextSize(15.0F);
        // Gravity 17 is Gravity.CENTER, combining horizontal and vertical centring.
        this.feedbackFooter.setGravity(17);

        int padding = DisplayUtils.dip2px(this.getContext(), 15.0F);
        this.feedbackFooter.setPadding(0, padding, 0, padding);

        this.feedbackFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ViperCarFragment.this.getContext(), FeedBackFragment.class);
                intent.putExtra("canSwipe", false);
                intent.putExtra("from_viper_car", true);
                intent.putExtra("enter_from", "音效");
                ViperCarFragment.this.startActivity(intent);
            }
        });

        // The adapter must exist before loadData, because populateList fills it on the main thread
        // when the load finishes.
        this.brandAdapter = new BrandListAdapter(this.getContext());
        this.loadData();
    }

    private void initLetterList(View view)
    {
        this.letterView = ((LetterListView) view.findViewById(R.id.letter_view));
        this.letterView.setVisibility(View.VISIBLE);

        this.letterView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchUp()
            {
            }

            @Override
            public void onTouchingLetterChanged(String s)
            {
                // Letters that are not section letters are ignored, so touching them neither
                // scrolls nor shows the overlay.
                int index = ViperCarFragment.this.sectionLetters.indexOf(s);

                if (index == -1)
                {
                    return;
                }

                // Example with a hot section, A holding 3 brands and B holding 2: letters [热, A,
                // B, 意] and offsets [0, 1, 5, 8], so touching B selects list position 5.
                int position = ViperCarFragment.this.sectionOffsets[index];

                ViperCarFragment.this.getListDelegate().getListView().setSelection(position);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the overlay letter is 50 dp.
                ViperCarFragment.this.overlayView.setTextSize(1, 50.0F);
                ViperCarFragment.this.overlayView.setText(s);
                ViperCarFragment.this.overlayView.setVisibility(View.VISIBLE);
                // A pending hide is cancelled before a new one is posted, so the overlay stays
                // visible until 1 s after the last letter change.
                ViperCarFragment.this.letterView.removeCallbacks(ViperCarFragment.this.hideOverlayTask);
                ViperCarFragment.this.letterView.postDelayed(ViperCarFragment.this.hideOverlayTask, 1000L);
            }
        });
        this.getListDelegate().getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // Scroll callbacks can arrive before any data has been loaded; both guards avoid
                // looking up sections in the placeholder arrays.
                if (ViperCarFragment.this.brandAdapter == null)
                {
                    return;
                }

                // 如果是空的
                if (ViperCarFragment.this.brandAdapter.getCount() == 0)
                {
                    return;
                }

                // With offsets [0, 1, 5, 8], a first visible item of 3 maps to "A" and 8 maps to
                // "意", the footer entry.
                String section = ViperCarFragment.this.sectionForPosition(firstVisibleItem);

                if (TextUtils.isEmpty(section))
                {
                    return;
                }

                // The hot section has no letter row of its own, so the pinned substitute header is
                // hidden while the hot view is at the top.
                if (section.equals("热"))
                {
                    if (ViperCarFragment.this.substituteLetterHeader != null)
                    {
                        if (ViperCarFragment.this.substituteLetterHeader.getVisibility() == View.VISIBLE)
                        {
                            ViperCarFragment.this.substituteLetterHeader.setVisibility(View.GONE);
                        }
                    }
                } else
                {
                    if (ViperCarFragment.this.substituteLetterHeader.getVisibility() == View.GONE)
                    {
                        ViperCarFragment.this.substituteLetterHeader.setVisibility(View.VISIBLE);
                    }
                    // The pinned header mirrors the section at the top of the list, standing in
                    // for the scrolled-away letter row.
                    ViperCarFragment.this.substituteLetterHeader.setText(section);
                }

                // Re-selects the bar only on a section change, because onScroll fires many times
                // within one section.
                if (!section.equals(ViperCarFragment.this.lastSection))
                {
                    ViperCarFragment.this.letterView.selectLetter(section);
                }
                ViperCarFragment.this.lastSection = section;
            }
        });
        this.addOverlayView();
    }

    private void addOverlayView()
    {
        if (this.overlayAdded)
        {
            return;
        }

        // Inflated with no parent because the view is attached directly to the window, not to the
        // fragment's layout.
        this.overlayView = ((TextView) this.getContext().getLayoutInflater().inflate(R.layout.overlay_view, null));
        this.overlayView.setVisibility(View.GONE);

        // WRAP_CONTENT in both directions; type 2 is TYPE_APPLICATION; flags 24 are
        // FLAG_NOT_FOCUSABLE plus FLAG_NOT_TOUCHABLE, so the overlay never takes input; -3 is
        // PixelFormat.TRANSLUCENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2, 2, 24, -3);
        lp.gravity = 17;

        // "window" is Context.WINDOW_SERVICE. Because the overlay lives in the window, onDestroy
        // has to remove it explicitly.
        WindowManager wm = (WindowManager) this.getContext().getSystemService("window");

        if (!this.overlayAdded)
        {
            wm.addView(this.overlayView, lp);
            this.overlayAdded = true;
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // Called by the hot view with a position in the hot brand list stored by populateList.
        this.openBrandModel(this.brands.get(position));
    }

    @Override
    public void onOpenComments(String childrenId, String childredName)
    {
        // The comments screen gets the car's id and name twice, once in the media bundle and once
        // as request extras, plus the entry page name.
        Bundle bundle = CommentMediaHelper.buildMediaBundle(null, childredName, "", 2);
        bundle.putString("request_children_id", childrenId);
        bundle.putString("request_children_name", childredName);
        bundle.putString("cmt_code_generator", "COMMENT_CODE_GENERATOR_PLACEHOLDER");
        bundle.putString("entry_name", "汽车音效首页");
        startFragment(EqCommentsListFragment.class, bundle);
    }

    @Override
    public void onOpenTuner()
    {
        // If the recommended preset file is missing, a download starts and the method returns
        // early. A download is skipped if one is already running for that path, and the user must
        // tap again once it finishes.
        String filepath = this.currentCar.getRecFilePath();
        File file = new File(filepath);

        if (!file.exists())
        {
            this.showToast("下载预设音效中...");

            if (!FileHelper2.isDownloading(filepath))
            {
                this.presenter.download(this.currentCar.getDownloadUrl(), this.currentCar.getBackupUrl(), filepath, true);
            }

            return;
        }

        // Static flag set before the tuner opens; it is read outside this fragment.
        EQSettingFragment.is3DPanelOpen = true;

        // Posts an enable event when the switch is off, or when the user has any VIP level.
        if ((!this.open)||(UserVipHelper.getVipLevel() > 0))
        {
            EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(true, 1));
        }

        // The blank value is the path of the preset in use. If none is stored, the recommended
        // file becomes the active one, is persisted and is enabled, so the tuner always gets a
        // using_filepath.
        String pathname = AudioSettingsPreferences.getInstance().getBlankValue();

        if (TextUtils.isEmpty(pathname))
        {
            pathname = this.currentCar.getRecFilePath();
            AudioSettingsPreferences.getInstance().setBlankValue(pathname);
            EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(true, 1));
        }

        Bundle bundle = new Bundle();
        bundle.putString("using_filepath", pathname);
        bundle.putString("rec_filepath", this.currentCar.getRecFilePath());
        bundle.putString("custom_filepath", this.currentCar.getCustomFilePath());
        // The title passed to the tuner has the form "Brand-Car".
        bundle.putString("name", this.currentCar.getBrand().getName() + "-" + this.currentCar.getName());

        this.startFragment(EqCarTuner.class, bundle);
    }

    @Override
    public void onSwitchChanged(boolean isOpen)
    {
        // Handles a switch change for the current car. Extra work is done only when switching on
        // while the active preset is this car's recommended file.
        String filepath = AudioSettingsPreferences.getInstance().getBlankValue();
        String audioPath = this.currentCar.getRecFilePath();

        File file = new File(audioPath);
        String recPath = this.currentCar.getUpdateFilePath();
        File updateFile = new File(recPath);

        if ((isOpen) && (audioPath.equals(filepath)))
        {
            boolean rename;

            // The update file counts as complete only when its length equals the size the server
            // reported. For example, with a size of 204800, a 204800-byte file is swapped in,
            // while a 100000-byte file restarts the background download below.
            if ((updateFile.exists()) && (updateFile.length() == this.currentCar.getFileSize()))
            {
                FileUtils.deleteFile(audioPath);
                // The rename result is only logged; the open event below is posted either way.
                rename = updateFile.renameTo(file);
                if (DebugLog.isDebugEnabled())
                    DebugLog.debug("ViperCarFragment", "check open update id=" + this.currentCar.getName() + ", rename=" + rename);

            } else if (updateFile.exists())
            {
                // A partial update keeps downloading in the background, without the loading
                // indicator, and the switch still turns on with the existing file.
                this.presenter.startDownload(this.currentCar.getDownloadUrl(), this.currentCar.getBackupUrl(), recPath, false, true);
            } else if (!file.isFile())
            {
                // With no usable preset file, the layout shows loading and returns without
                // posting. handleDownloadResult posts the state once this download ends.
                this.currentLayout.setLoading(true);
                this.presenter.download(this.currentCar.getDownloadUrl(), this.currentCar.getBackupUrl(), audioPath, true);
                return;
            }
        }
        // Posted with type 1; this fragment's own EqStateEvent handler reacts only to type 0, so
        // it does not act on this event.
        EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(isOpen, 1));
    }

    public void onShare()
    {
        // Both the car and its brand are needed, because saveShareImage builds the file name from
        // their ids.
        if ((this.currentCar == null)||(this.currentCar.getBrand() == null))
        {
            return;
        }

        // Fills shareUrl and sharePath, which the share call below reads.
        saveShareImage();

        // 分享
        ShareHelper.shareSongLink(getActivity(), sharePath, shareUrl,this.currentCar.getName());
    }


    private void saveShareImage()
    {
        //将配置文件的值读到shareUrl变量
        shareUrl = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_EFFECT_INDEX);
        // Example: brand 3 and car 17 give shareDir + "3-17.jpg". If that file exists it is
        // reused, and no new QR code or capture is made.
        sharePath = shareDir + this.currentCar.getBrand().getId() + "-" + this.currentCar.getId() + ".jpg";
        File file = new File(sharePath);

        if (file.exists())
        {
            return;
        }

        ImageView imageView = (ImageView) shareImageView.findViewById(R.id.iv_qr);

        // The QR code is put into the share view before capture; when shareUrl is empty the image
        // view keeps whatever it showed before.
        Bitmap bitmap = createQrBitmap();

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }

        // Capture runs 100 ms later, so the QR bitmap set above can be laid out before the share
        // view is drawn into the bitmap.
        shareImageView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap shot = null;
                FileOutputStream outputStream = null;

                try
                {
                    // The snapshot is the share view's current size, drawn at the screen density
                    // so the JPEG matches on-screen pixels.
                    shot = Bitmap.createBitmap(shareImageView.getWidth(), shareImageView.getHeight(), Bitmap.Config.ARGB_8888);
                    shot.setDensity(ViperCarFragment.this.getResources().getDisplayMetrics().densityDpi);
                    Canvas canvas = new Canvas(shot);
                    shareImageView.draw(canvas);

                    FileHelper2 list = new FileHelper2(shareDir);

                    // The share directory is created on first use.
                    if (!list.exists())
                    {
                        list.mkdirs();
                    }

                    outputStream = new FileOutputStream(sharePath);
                    // JPEG at quality 50; the bitmap is recycled right after compressing, since
                    // only the file is kept.
                    shot.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                    shot.recycle();

                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                } finally
                {
                    // The stream is closed in both the success and failure paths; closeQuietly
                    // accepts the null left when opening failed.
                    CursorUtils.closeQuietly(outputStream);
                }

            }
        }, 100L);
    }

    public Bitmap createQrBitmap()
    {
        // Without a configured URL there is nothing to encode; the caller leaves the image view
        // unchanged.
        if (TextUtils.isEmpty(this.shareUrl))
        {
            return null;
        }

        int bgColor;
        int fgColor;

        fgColor = this.getContext().getResources().getColor(R.color.kg_share_lyric_portrait_qr_force);
        bgColor = this.getContext().getResources().getColor(R.color.kg_share_lyric_portrait_qr_bg);

        // 58 dp converted to pixels; for example, at a density of 3.0 that gives 174 × 174 pixels.
        int QR_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, this.getContext().getResources().getDisplayMetrics());
        int QR_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, this.getContext().getResources().getDisplayMetrics());

        try
        {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // The URL is encoded as UTF-8, and the quiet zone is one module instead of the library
            // default, which the crop below trims further.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);


            QRCodeWriter writer = new QRCodeWriter();
            // 使用com.google.zxing，生成换成二维码
            BitMatrix matrix = writer.encode(this.shareUrl, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 根据构建需要的宽高创建一个，需要的像素数组
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 循环设置，像素填充颜色
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if (matrix.get(x, y))
                    {//如果有，填充
                        pixels[y * QR_WIDTH + x] = fgColor;
                    } else
                    {//否则，背景
                        pixels[y * QR_WIDTH + x] = bgColor;
                    }
                }
            }
            // 根据像素数据，构建一个图
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            // The full-size code is recycled after cropping, so only the cropped copy is returned.
            Bitmap codeBitmap = null;

            if (bitmap != null)
            {
                codeBitmap = cropToContent(bitmap, fgColor);
                bitmap.recycle();
            }
            return codeBitmap;
        }
        catch (Exception e)
        {
            // Any encoding or bitmap failure, including a failed crop, ends with null.
            e.printStackTrace();
        }
        return null;
    }

    // Crops the bitmap to the bounding box of the pixels that have the foreground color
    private Bitmap cropToContent(Bitmap bitmap, int fg)
    {
        // Each labelled loop walks one edge inward until a line holds a pixel equal to fg; the
        // four indices are inclusive, hence the +1 in the size. For example, fg spanning 6 to 167
        // on a 174-pixel side gives a 162-pixel crop. If no pixel matches, the height comes out
        // negative, createBitmap throws, and createQrBitmap returns null.
        if (bitmap == null)
            return null;

        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        int startX = 0, startY = 0, rightX = imgWidth - 1, bottomY = imgHeight-1;

        top:
        for (; startY < imgHeight; startY++)
        {
            for (int y = 0; y < imgWidth; y++)
            {
                if ((bitmap.getPixel(startY, y) == fg))
                {
                    break top;
                }
            }
        }

        bottom:
        for (; bottomY >= 0; bottomY--)
        {
            for (int y = 0; y < imgWidth; y++)
            {
                if ((bitmap.getPixel(bottomY, y) == fg))
                {
                    break bottom;
                }
            }
        }

        left:
        for (; startX < imgWidth; startX++)
        {
            for (int y = 0; y < imgHeight; y++)
            {
                if ((bitmap.getPixel(y, startX) == fg))
                {
                    break left;
                }
            }
        }

        right:
        for (; rightX >= 0; rightX--)
        {
            for (int y = 0; y < imgHeight; y++)
            {
                if ((bitmap.getPixel(y, rightX) == fg))
                {
                    break right;
                }
            }
        }

        return Bitmap.createBitmap(bitmap, startX, startY, rightX - startX + 1, bottomY - startY + 1);
    }

    @Override
    public void onComplete(final String filepath)
    {
        // Downloader callbacks may arrive off the main thread, so the result is posted onto the
        // header view's thread before touching UI.
        this.currentLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                ViperCarFragment.this.handleDownloadResult(true, filepath, null);
            }
        });
    }

    @Override
    public void onProgress(String path, int percent)
    {
    }

    @Override
    public void onErrorDetailed(final String filepath, final int error)
    {
        this.currentLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                String msg;

                // Error 1 maps to the no-network message, error 2 to the no-space message, and any
                // other code to the generic download error.
                if (error == 1)
                {
                    msg = ViperCarFragment.this.getString(R.string.no_network);
                } else if (error == 2)
                {
                    msg = ViperCarFragment.this.getString(R.string.no_enough_space);
                } else
                {
                    msg = ViperCarFragment.this.getString(R.string.download_bg_error);
                }
                ViperCarFragment.this.handleDownloadResult(false, filepath, msg);
            }
        });
    }

    public void requestPage(int index)
    {

    }

    private void handleDownloadResult(boolean finished, String path, String msg)
    {
        // Results are matched against the current car's download and backup URLs. Anything else,
        // including downloads for a previously selected car, is ignored.
        if ((this.currentCar == null)||(TextUtils.isEmpty(path)))
        {
            return;
        }

        if ((path.equals(this.currentCar.getDownloadUrl()))||(path.equals(this.currentCar.getBackupUrl())))
        {
            // A failure shows a toast even when no loading indicator is up.
            if ((!finished)&&(!TextUtils.isEmpty(msg)))
            {
                this.showToast(msg);
            }
            // Only downloads that turned the loading indicator on change the switch state.
            // Background update downloads start without it, so they end here silently.
            if (!this.currentLayout.isLoading())
            {
                return;
            }
        } else
        {
            return;
        }

        this.currentLayout.setLoading(false);
        // The switch turns on after a successful download and off after a failure.
        EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(finished, 1));
    }


    private void openBrandModel(ViperCarEntity.Brand brand)
    {
        // The model screen gets the brand and, if a car is selected, its id and whether its preset
        // is still loading, so it can show the same state.
        Bundle bundle = new Bundle();
        bundle.putParcelable("args_brand", brand);
        if (this.currentCar != null)
        {
            bundle.putBoolean("args_loading", this.currentLayout.isLoading());
            bundle.putInt("args_select", this.currentCar.getId());
        }

        BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceIds.VIPER_CAR_BRAND_CLICK).setSvar1(brand.getName()));
        this.startFragment(ViperCarModelFragment.class, bundle);
    }

    private void loadData()
    {
        // When offline, an offline dialog appears and the refresh bar is shown; the retry button
        // calls loadData again.
        if (!LoginManager.isOnline())
        {
            DisplayUtils.showOfflineDialog(this.getContext());
            this.showRefreshBar();
            return;
        }
        this.showLoading();

        // Cancels any earlier load, so a late result cannot overwrite the list or the car this
        // load installs.
        if (this.loadSubscription != null)
        {
            this.loadSubscription.unsubscribe();
        }

        // 0 stands for no selected car; the id > 0 checks below then skip both the comment request
        // and the update check.
        int selectId = this.currentCar != null ? this.currentCar.getId() : 0;

        // The map step runs on an IO scheduler and performs every network fetch; results come back
        // in one LoadResult.
        this.loadSubscription = Observable.just(Integer.valueOf(selectId)).subscribeOn(Schedulers.io()).map(new Func1<Integer, LoadResult>() {
            @Override
            public LoadResult call(Integer id)
            {
                LoadResult result = new LoadResult();

                result.sections = new ViperCarFetcher().getCarList();

                // -1 means no comment count was found; the main-thread code then leaves the
                // current count alone.
                long selectId = -1L;

                if (id.intValue() > 0)
                {
                    ArrayList<CommentCountItem> recommends = new EqCommentRequest().fetch(String.valueOf(id));

                    if (recommends != null && !recommends.isEmpty())
                    {
                        CommentCountItem recommend = recommends.get(0);
                        // The first entry's count becomes the candidate comment count for the
                        // selected car.
                        selectId = recommend.count;
                    }
                }
                if ((!ViperCarFragment.hotLoaded)&&(id.intValue() > 0))
                {
                    // Set before fetching, so the check is not repeated later in the process even
                    // if this fetch returns nothing.
                    ViperCarFragment.hotLoaded = true;

                    ViperItem item = new ViperCarFetcher2().fetchViperCar(id).getItem();

                    if (item != null)
                    {
                        // A newer preset is recognised by comparing against the current download
                        // URL. The new Car keeps the current brand and takes id, name, URLs and
                        // size from the server item.
                        if (item.hasUpdate(currentCar.getDownloadUrl()))
                        {
                            ViperCarEntity.Car newCar = new ViperCarEntity.Car();
                            newCar.setBrand(currentCar.getBrand());
                            newCar.setId(item.getId());
                            newCar.setName(item.getName());
                            newCar.setDownloadUrl(item.getViperUrl());
                            newCar.setBackupUrl(item.getViperBackupUrl());

                            // The comment request's count wins; the item's own count is used only
                            // when that request gave nothing.
                            if (selectId == -1L)
                            {
                                selectId = item.getCommentCount();
                            }
                            newCar.setCommentCount(selectId);
                            newCar.setFileSize(item.getViperSize());
                            result.newCar = newCar;
                        }
                        else if (selectId == -1L)
                        {
                            selectId = item.getCommentCount();
                        }
                    }

                }

                result.selectedId = selectId;

                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoadResult>() {
            @Override
            public void call(LoadResult result)
            {
                // From here on the code runs on the main thread. Car updates apply only while a
                // car is selected, since the update check depends on one.
                if (ViperCarFragment.this.currentCar != null)
                {
                    if (result.newCar != null)
                    {
                        final ViperCarEntity.Car car = result.newCar;
                        // Disk work and starting the download run on a worker thread, keeping file
                        // creation off the main thread.
                        ThreadUtil2.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                File file = new File(car.getUpdateFilePath());

                                try
                                {
                                    // A missing update file is first created empty and then
                                    // downloaded into. An existing one is handed to startDownload
                                    // again; onSwitchChanged later treats a length equal to the
                                    // file size as complete.
                                    if (!file.exists())
                                    {
                                        File dir = file.getParentFile();
                                        if (!dir.exists())
                                        {
                                            dir.mkdirs();
                                        }

                                        if (file.createNewFile())
                                        {
                                            ViperCarFragment.this.presenter.startDownload(car.getDownloadUrl(),
                                                    car.getBackupUrl(), car.getUpdateFilePath(), false, true);
                                        }
                                    } else
                                    {
                                        ViperCarFragment.this.presenter.startDownload(car.getDownloadUrl(),
                                                car.getBackupUrl(), car.getUpdateFilePath(), false, true);
                                    }
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The updated car is persisted and replaces currentCar; the header count
                        // changes only when it differs and a count is known.
                        ViperCarEntity.saveSelectedCar(result.newCar);

                        if ((ViperCarFragment.this.currentCar.getCommentCount() != result.selectedId)&&
                                (result.selectedId != -1L))
                        {
                            ViperCarFragment.this.currentLayout.setCommentCount(result.selectedId);
                        }

                        ViperCarFragment.this.currentCar = result.newCar;
                    }
                    else if ((ViperCarFragment.this.currentCar.getCommentCount() != result.selectedId)&&
                            (result.selectedId != -1L))
                    {
                        ViperCarFragment.this.currentCar.setCommentCount(result.selectedId);
                        ViperCarEntity.saveSelectedCar(ViperCarFragment.this.currentCar);
                        ViperCarFragment.this.currentLayout.setCommentCount(result.selectedId);
                    }
                }

                ViperCarFetcher.CarListResult response = result.sections;

                // Status 1 is the success case. If both the hot list and the letter groups are
                // null or empty, the refresh bar replaces the list.
                if (response.getStatus() == 1)
                {
                    if (((response.getHotBrands() == null)||(response.getHotBrands().size() == 0))&&
                            ((response.getBrandsByLetter() == null)||(response.getBrandsByLetter().size() == 0)))
                    {
                        ViperCarFragment.this.showRefreshBar();
                        return;
                    }

                    ViperCarFragment.this.populateList(response.getHotBrands(), response.getBrandsByLetter());

                    // Makes the pinned letter header visible again once data is in.
                    if (ViperCarFragment.this.substituteLetterHeader.getVisibility() == View.GONE)
                    {
                        ViperCarFragment.this.substituteLetterHeader.setVisibility(View.VISIBLE);
                    }

                    ViperCarFragment.this.showContent();
                } else
                {
                    ViperCarFragment.this.showRefreshBar();
                }
            }
        });
    }

    /**
     * showLoading, showRefreshBar and showContent switch between three states: exactly one of the
     * loading bar, the refresh bar, or the list with its letter bar is visible.
     */
    private void showLoading()
    {
        this.loadingBar.setVisibility(View.VISIBLE);
        this.refreshBar.setVisibility(View.INVISIBLE);
        this.getListDelegate().getListView().setVisibility(View.INVISIBLE);
        this.letterView.setVisibility(View.INVISIBLE);
    }

    private void showRefreshBar()
    {
        this.loadingBar.setVisibility(View.INVISIBLE);
        this.refreshBar.setVisibility(View.VISIBLE);
        this.getListDelegate().getListView().setVisibility(View.INVISIBLE);
        this.letterView.setVisibility(View.INVISIBLE);
    }

    private void showContent()
    {
        this.loadingBar.setVisibility(View.INVISIBLE);
        this.refreshBar.setVisibility(View.INVISIBLE);
        this.getListDelegate().getListView().setVisibility(View.VISIBLE);
        this.letterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The refresh button retries the whole load, including the offline check.
        if (id == R.id.btn_refresh)
        {
            this.loadData();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops a pending load, cancels downloads and detaches the listener. This keeps late
        // callbacks from reaching a destroyed fragment and its views.
        if (this.loadSubscription != null)
        {
            this.loadSubscription.unsubscribe();
        }
        if (this.presenter != null)
        {
            this.presenter.cancelAll();
            this.presenter.removeListener(this);
            this.presenter = null;
        }

        WindowManager wm = (WindowManager) this.getContext().getSystemService("window");

        // The overlay belongs to the window rather than to the fragment's view hierarchy, so it
        // must be removed by hand or it would outlive the fragment.
        if (this.overlayView != null)
        {
            wm.removeView(this.overlayView);
            this.overlayView = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Flattens the letter groups into one adapter list of letter Strings, each followed by its
     * Brand rows. At the same time it records where each section starts in list positions,
     * counting the hot header row.
     */
    private void populateList(List<ViperCarEntity.Brand> hotBrands, Map<String, List<ViperCarEntity.Brand>> brandsByLetter)
    {
        List brandsByLetterList = new ArrayList(brandsByLetter.entrySet());

        // Groups are sorted by the natural String order of their keys, so for example "#" comes
        // before "A" and "A" before "B".
        Collections.sort(brandsByLetterList, new Comparator<Map.Entry<String, List<ViperCarEntity.Brand>>>()
        {
            @Override
            public int compare(Map.Entry<String, List<ViperCarEntity.Brand>> var1, Map.Entry<String, List<ViperCarEntity.Brand>> var2)
            {
                return var1.getKey().compareTo(var2.getKey());
            }
        });
        List brandList = new ArrayList();
        this.brands = hotBrands;
        // bindBrands decides whether a hot section is shown, given the selected car id, or 0 with
        // no car; that choice shifts every offset by one row.
        this.hasHotSection = this.hotView.bindBrands(hotBrands, this.currentCar != null ? this.currentCar.getId() : 0);
        // One slot per letter group, plus one for the footer entry, plus one for the hot row if
        // present; for example, 2 groups with hot brands give 4.
        int size = brandsByLetterList.size() + (this.hasHotSection ? 2 : 1);

        this.sectionLetters = new ArrayList(size);
        this.sectionOffsets = new int[size];

        int section = 0;
        int offset = 0;

        if (this.hasHotSection)
        {
            this.sectionLetters.add("热");
            // The hot view is a single header row at position 0.
            this.sectionOffsets[section++] = offset;
            offset++;
        }

        String letter;

        for (int i = 0; i < brandsByLetterList.size(); ++i)
        {
            letter = (String) ((Map.Entry) brandsByLetterList.get(i)).getKey();
            brandList.add(letter);
            this.sectionLetters.add((String) ((Map.Entry) brandsByLetterList.get(i)).getKey());
            // Each group takes one letter row plus its brands. For example, starting at offset 1,
            // A with 3 brands records 1 and moves to 5, then B with 2 brands records 5 and moves
            // to 8.
            this.sectionOffsets[section++] = offset;
            offset += ((List) ((Map.Entry) brandsByLetterList.get(i)).getValue()).size();
            ++offset;
            List tmpList = (List) ((Map.Entry) brandsByLetterList.get(i)).getValue();

            for (int j = 0; j < tmpList.size(); ++j)
            {
                brandList.add(tmpList.get(j));
            }
        }

        // The last entry points at the row just past all brands, which is the feedback footer.
        this.sectionLetters.add("意");
        this.sectionOffsets[section] = offset;
        // Header and footer views are added only on the first fill, before any adapter is set.
        // Later reloads only swap the items.
        boolean alreadyCalled = this.getListDelegate().getListView().getAdapter() != null;

        if (!alreadyCalled)
        {
            this.getListDelegate().getListView().addFooterView(this.feedbackFooter);

            if (this.hasHotSection)
            {
                this.getListDelegate().getListView().addHeaderView(this.hotView);
            }
        } else
        {
            DebugLog.warn("ViperCarFragment", "dont call setAdapter twice");
        }

        // The adapter keeps the list by reference, and setAdapter rebinds the list view to the new
        // contents.
        this.brandAdapter.setItems(brandList);
        this.getListDelegate().getListView().setAdapter(this.brandAdapter);
        letter = "";
        String[] sectionLetters = this.sectionLetters.toArray(new String[letter.length()]);
        // The letter bar shows exactly the recorded sections, including the hot and footer
        // entries.
        this.letterView.setLetters(sectionLetters);
    }

    /**
     * Assumes sectionOffsets is ascending, as populateList builds it. An exact match returns that
     * section; otherwise it returns the last section whose start was passed. With offsets [0, 1,
     * 5, 8], position 3 gives "A". Positions past the last offset return null.
     */
    public String sectionForPosition(int position)
    {
        int i = 0;

        for (int j = 0; j < sectionOffsets.length; ++j)
        {
            if (position == sectionOffsets[j])
            {
                return sectionLetters.get(j);
            } else if (position > sectionOffsets[j])
            {
                i = j;
            } else if (position < sectionOffsets[j])
            {
                return sectionLetters.get(i);
            }
        }
        return null;
    }

    /**
     * True for every recorded section start: the hot row, each letter row and the footer entry.
     */
    public boolean isHeaderPosition(int position)
    {
        for (int i = 0; i < sectionOffsets.length; ++i)
        {
            if (position == sectionOffsets[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * One instance is reused, so removeCallbacks in the letter listener can cancel the pending
     * hide before posting a new one.
     */
    private class HideOverlayTask implements Runnable
    {
        @Override
        public void run()
        {
            if (ViperCarFragment.this.overlayView != null)
            {
                ViperCarFragment.this.overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Items mix letter Strings and Brand objects; the item's runtime type decides which half of
     * the shared row layout is shown.
     */
    static class BrandListAdapter extends BaseAdapter
    {
        private Context context;
        private List<Object> items;

        public BrandListAdapter(Context context)
        {
            this.context = context;
        }

        public void setItems(List<Object> brandList)
        {
            this.items = brandList;
        }

        public int getCount()
        {
            // Reports zero rows until setItems has been called.
            return this.items == null ? 0 : this.items.size();
        }

        public Object getItem(int position)
        {
            return this.items.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViperCarFragment.BrandListAdapter.BrandViewHolder holder = null;

            // Rows are recycled across both item kinds, so each branch below sets the visibility
            // of both the letter and brand parts.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.viper_car_brand_item, parent, false);
                holder = new ViperCarFragment.BrandListAdapter.BrandViewHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_brand_name);
                holder.indexView = (TextView) convertView.findViewById(R.id.tv_brand_index);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.containerView = convertView.findViewById(R.id.ll_brand_container);
                convertView.setTag(holder);
            } else
            {
                holder = (ViperCarFragment.BrandListAdapter.BrandViewHolder) convertView.getTag();
            }

            Object object = this.getItem(position);

            if (object instanceof String)
            {
                holder.containerView.setVisibility(View.GONE);
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText((String) object);
            } else if (object instanceof ViperCarEntity.Brand)
            {
                ViperCarEntity.Brand brand = (ViperCarEntity.Brand) object;
                holder.indexView.setVisibility(View.GONE);
                holder.containerView.setVisibility(View.VISIBLE);
                holder.nameView.setText(brand.getName());
                // The logo loads asynchronously with a placeholder; Glide binds the request to the
                // recycled image view.
                Glide.with(this.context).load(((ViperCarEntity.Brand) object).getLogoUrl()).placeholder(R.drawable.ic_viper_car_placeholder).into(holder.logoView);
            }

            return convertView;
        }

        private static class BrandViewHolder
        {
            ImageView logoView;
            TextView nameView;
            TextView indexView;
            View containerView;
            View dividerView;
        }
    }

    /**
     * Fills the hidden share view with the car name and its suffix plus the brand logo; it needs
     * currentCar with a brand.
     */
    private void bindCarHeader()
    {
        TextView tvName = (TextView) shareImageView.findViewById(R.id.tv_name);
        tvName.setText(this.currentCar.getName()+"汽车音效");
        tvName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        ImageView logoView = (ImageView) shareImageView.findViewById(R.id.iv_car_logo);

        Glide.with(this.getContext()).load(this.currentCar.getBrand().getLogoUrl()).into(logoView);
    }


    /**
     * A car chosen elsewhere becomes current. The switch is shown off, the car and brand names are
     * persisted and the selection is saved before its preset is resolved.
     */
    public void onEvent(ViperCarEvent event)
    {
        ViperCarEntity.Car car = event.getCar();

        this.currentCar = car;
        this.currentLayout.setCar(this.currentCar);
        this.currentLayout.setOpenState(false);
        this.bindCarHeader();
        AudioSettingsPreferences.getInstance().setViperCarName(car.getName());
        AudioSettingsPreferences.getInstance().setViperCarBrandName(car.getBrand().getName());

        ViperCarEntity.saveSelectedCar(car);
        String preferenceFile = car.getCustomFilePath();
        File file = new File(preferenceFile);

        // A custom preset file takes priority. Otherwise the recommended file becomes active; if
        // it is missing, it downloads with loading shown and handleDownloadResult posts the state
        // afterwards.
        if (file.isFile())
        {
            AudioSettingsPreferences.getInstance().setBlankValue(preferenceFile);
            EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(true, 1));
        } else
        {
            String blankPath = car.getRecFilePath();
            AudioSettingsPreferences.getInstance().setBlankValue(blankPath);

            File blankFile = new File(blankPath);

            if (blankFile.isFile())
            {
                EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(true, 1));
            }
            else
            {
                this.currentLayout.setLoading(true);
                this.presenter.download(this.currentCar.getDownloadUrl(), this.currentCar.getBackupUrl(), car.getRecFilePath(), true);
            }
        }
    }

    public void onEvent(ViperCarFragment.EqStateEvent stateEvent)
    {
        // Only type 0 events update the switch; the events this fragment posts use type 1.
        if (stateEvent.type != 0)
        {
            return;
        } else
        {
            this.open = stateEvent.open;
            this.currentLayout.setOpenState(stateEvent.open);
        }
    }

    public void onEventMainThread(CommentItem event)
    {
        String carId = event.getChildrenId();
        long recommendId = event.getCommentCount();

        // The event's id is parsed as an integer and compared with the current car's id. The count
        // changes only when it differs, and it is persisted only when the event is flagged.
        if ((this.currentCar != null) && (this.currentCar.getId() == Integer.valueOf(carId)))
        {
            if (this.currentCar.getCommentCount() != recommendId)
            {
                this.currentCar.setCommentCount(recommendId);
                this.currentLayout.setCommentCount(recommendId);

                if (event.isFlagged())
                {
                    ViperCarEntity.saveSelectedCar(this.currentCar);
                }
            }
        }
    }

    /**
     * Carries everything fetched on the IO thread to the main thread; selectedId stays -1 when no
     * comment count was found.
     */
    private static class LoadResult
    {
        public ViperCarFetcher.CarListResult sections;
        public ViperCarEntity.Car newCar;
        public long selectedId = -1L;
    }

    /**
     * Carries the switch state and a type. Handlers here act only on type 0, while this fragment
     * posts type 1.
     */
    public static class EqStateEvent
    {
        private boolean open;
        private int type;

        public EqStateEvent(boolean open, int type)
        {
            this.open = open;
            this.type = type;
        }

        public boolean isOpen()
        {
            return this.open;
        }

        public int getType()
        {
            return this.type;
        }
    }
}
