/*
 * Shows the current song's lyrics as a list in which the user marks rows to share, then hands the
 * chosen rows and song details to ShareLyricActivity. onCreate binds views, reads arguments from
 * the launch intent or the saved state, loads lyric data, applies the starting selection and
 * registers a local receiver that closes the screen once a share completes. A blurred cover and
 * its dominant colour are loaded off the main thread, and an album AvatarEvent restarts that load.
 * mBundle is the shared state: it brings arguments in, and lyric data, language and selected rows
 * are written back to it so onSaveInstanceState can restore them.
 */
package com.zaltatro.android.sharelyric;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.palette.graphics.Palette;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.command.BaseCommand;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.framework.avatar.AvatarEvent;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌词选择界面
 */

public class SelectLyricActivity extends
        KGSwipeBackActivity {
    private ListView listView = null;

    /**
     * One entry per lyric row, each row's words joined into one string; they start empty so the
     * adapter never receives null arrays.
     */
    private String[] originLines = new String[0];
    /**
     * Stays empty while the original text alone is shown; otherwise it holds the translated or
     * transliterated rows.
     */
    private String[] translatedLines = new String[0];
    /**
     * Row to scroll near when the screen opens with no clicked row.
     */
    private int currentRow = 0;
    private String songName = "";
    private boolean shareLrc = false;
    private String singerName = "";
    private String hashValue = "";
    private String fileName = "";
    /**
     * File path of the cover image; an empty or null value selects the default cover, and an album
     * AvatarEvent replaces it.
     */
    private String singerPicture = "";
    /**
     * Kept so readArguments, initSelection and loadLyricData can tell a fresh launch from a
     * restore.
     */
    private Bundle savedInstanceState;
    /**
     * Launch extras, or the bundle restored under "mBundle"; applyLyricData and shareLyrics write
     * into it and onSaveInstanceState saves it.
     */
    private Bundle mBundle;
    private ShareLyricAdapter lyricAdapter;
    private IntentFilter mReceiverFilter = new IntentFilter();
    private ShareSuccessReceiver mShareReceiver = new ShareSuccessReceiver();
    private LyricData mLyricData;
    /**
     * -1 means no row is highlighted; when the translated language is showing, initSelection
     * converts it through the adapter.
     */
    private int clickedRowIndex;
    private boolean curLanguageIsOrigin;
    private CoverColorImageView coverImageView;
    private ViewTreeObserverRegister viewTreeRegister;
    private LyricSelectView lyricTypeView;
    private long duration; // 当前歌曲总时长

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        if (DebugLog.isDebug()) {
            DebugLog.log("SelectLyricActivity", "onCreate-->,savedInstanceState="
                    + savedInstanceState);
        }
        // bindViews must run first: readArguments and initSelection use the adapter, cover view
        // and language selector that it creates.
        setContentView(R.layout.select_lycric_fragment);
        bindViews();
        registerEventBus();
        readArguments();
        initSelection();
        registerShareReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    /**
     * By this point mBundle may carry lyricData, curLanguage and selectRowList, so saving it is
     * enough to rebuild the screen. Any exception is only printed, which keeps the activity
     * running.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isDebug()) {
            DebugLog.log("SelectLyricActivity", "-->,onSaveInstanceState");
        }
        try {
            outState.putBundle("mBundle", mBundle);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerEventBus() {
        // Registration is keyed by class loader and simple name, and onDestroy unregisters from
        // the default EventBus; it is needed for onEventMainThread to receive AvatarEvent.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getSimpleName(),
                this);
    }

    private void bindViews() {
        coverImageView = (CoverColorImageView) findViewById(R.id.select_lyric_framelayout);
        // The cover stays hidden until the main-thread step of loadCoverAsync sets a bitmap.
        coverImageView.setVisibility(View.GONE);
        DisplayUtils.fitStatusBar(findViewById(R.id.select_lyric_linearlayout), getActivity());

        listView = (ListView) findViewById(R.id.sharelyriclistview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setCacheColorHint(0);

        // The adapter is created here but attached to the list only in initSelection, after its
        // rows and lyrics are set.
        lyricAdapter = new ShareLyricAdapter(context, adapterCallback);
        listView.setOnItemClickListener(itemClickListener);

        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(clickListener);

        lyricTypeView = findViewById(R.id.btn_share_lyric_type);
        lyricTypeView.setColorFilterEnable(false);
        lyricTypeView.setOnTypeChangeListener(typeChangeListener);

        BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.SELECT_LYRIC_SHOW));
    }

    private void readArguments() {
        // A fresh launch reads the intent extras; a restore reads the bundle that
        // onSaveInstanceState stored.
        if (this.savedInstanceState == null) {
            mBundle = getIntent().getExtras();
        } else {
            mBundle = this.savedInstanceState.getBundle("mBundle");
        }
        if (mBundle != null) {
            if (!mBundle.containsKey("ClickedRowIndex")) {
                // A missing key is treated differently from 0, which would be a valid row.
                clickedRowIndex = -1; /** 说明无高亮显示 */
            } else {
                clickedRowIndex = mBundle.getInt("ClickedRowIndex");
            }
            // Absent keys fall back to false, 0 or 0L; the string getters can leave null in
            // hashValue, fileName and singerPicture.
            curLanguageIsOrigin = mBundle.getBoolean("curLanguageIsOrigin");
            currentRow = mBundle.getInt("currentRow");
            if (mBundle.containsKey("SongName")) {
                songName = mBundle.getString("SongName");
            }
            if (mBundle.containsKey("SingerName")) {
                singerName = mBundle.getString("SingerName");
            }
            if (mBundle.containsKey("sharelrc")) {
                shareLrc = mBundle.getBoolean("sharelrc");
            }
            hashValue = mBundle.getString("HashValue");
            duration = mBundle.getLong("duration");
            fileName = mBundle.getString("Filename");
            singerPicture = mBundle.getString("SingerPicture");

            // 异步载入封面
            loadCoverAsync();
        }

        // 载入动态歌词
        loadLyricData();
    }

    /**
     * Kept so a newer cover load or onDestroy can cancel the chain that is still running.
     */
    private Subscription coverSubscription;

    /**
     * 异步加载封面
     */
    private void loadCoverAsync() {
        // The chain switches threads: decode and blur on an io thread, show the bitmap on the main
        // thread, extract the colour on io, then apply it on the main thread. Any error reaches
        // the error action and is only printed.
        coverSubscription = rx.Observable.just("").subscribeOn(Schedulers.io()).map(
                new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        Bitmap result;
                        if (TextUtils.isEmpty(singerPicture)) {
                            // 歌手图片不存在
                            result = loadDefaultCover();
                        } else {
                            int[] bounds = PlayerUtils.getCoverSize(SelectLyricActivity.this);
                            Bitmap copy = PlayerUtils.decodeFileScaled(singerPicture, bounds, false);
                            // A missing or zero-sized decode falls back to the default cover.
                            if (BitmapUtils2.isValid(copy) && copy.getWidth() != 0 &&
                                    copy
                                            .getHeight() != 0) {
                                // Shrinking each side by 8 leaves 1/64 of the pixels to blur: a
                                // 1080x1080 cover becomes 135x135. A side under 8 divides to 0,
                                // which createScaledBitmap rejects, so the error ends up in the
                                // error action.
                                Bitmap smallCover = Bitmap.createScaledBitmap(copy, copy
                                        .getWidth()
                                        / 8, copy
                                        .getHeight() / 8, true);
                                // 模糊化
                                Bitmap dst = BitmapBlur.blur(KGCommonApplication.getContext(),
                                        smallCover,
                                        5);
                                result = dst;
                            } else {
                                result = loadDefaultCover();
                            }
                        }

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(
                new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // This step runs on the main thread because it changes the view; it passes
                        // the bitmap on unchanged for colour extraction.
                        coverImageView.setVisibility(View.VISIBLE);
                        coverImageView.setImageBitmap(bitmap);
                        return bitmap;
                    }
                }).observeOn(Schedulers.io()).map(
                new Func1<Bitmap, Integer>() {
                    @Override
                    public Integer call(Bitmap bitmap) {
                        // Back on an io thread, since Palette scans the bitmap's pixels.
                        return extractDominantColor(bitmap);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                coverImageView.setCoverColor(integer);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


    /**
     * 载入默认封面
     */
    private Bitmap loadDefaultCover() {
        // The default icon is shrunk by 25 per side before blurring, so a 500x500 icon becomes
        // 20x20.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        // 模糊化
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 25,
                bitmap.getHeight() / 25, true);
        bitmap = BitmapBlur.blur(KGCommonApplication.getContext(), bitmap, 5);
        return bitmap;
    }

    private int extractDominantColor(Bitmap bitmap) {
        //从图像中提取出主导颜色
        Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
        if (swatch == null) {
            swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
        }
        int[] colors = swatch == null ? ImageUtil.getColorsFromBitmap(bitmap, 1) :
                ImageUtil.getColorsFromRgb(swatch.getRgb(), 1);
        return ImageUtil.toCoverColor(colors);
    }

    public void onEventMainThread(AvatarEvent event) {
        // Only album covers restart the load; the running chain is cancelled first so an older
        // result cannot overwrite the newer cover.
        if (event.coverType == CoverTypeHelper.CoverType.Album) {
            singerPicture = event.imagePath;
            if (coverSubscription != null) {
                coverSubscription.unsubscribe();
            }
            loadCoverAsync();
        }
    }

    private void initSelection() {
        // On a fresh launch the adapter's current set is used. On a restore the saved
        // selectRowList is used when present, and the adapter's set otherwise.
        Set<Integer> rowIndexes = new HashSet<Integer>();
        if (this.savedInstanceState == null) {
            rowIndexes = lyricAdapter.getSelectedRows();
        } else {
            if (mBundle != null) {
                ArrayList<Integer> indexes = mBundle.getIntegerArrayList("selectRowList");
                if (indexes != null) {
                    rowIndexes.addAll(indexes);
                    // shareLyrics stores selectRowList in ascending order, so its first entry is
                    // the topmost selected row. For a saved [3, 7] with no clicked row, row 3
                    // becomes the highlight.
                    if (clickedRowIndex == -1 && indexes.size() > 0) {
                        clickedRowIndex = indexes.get(0);
                    }
                } else {
                    rowIndexes = lyricAdapter.getSelectedRows();
                }
            } else {
                rowIndexes = lyricAdapter.getSelectedRows();
            }
        }

        if (this.clickedRowIndex > -1) {
            rowIndexes.add(this.clickedRowIndex);
        }

        lyricAdapter.setSelectedRows(rowIndexes);
        lyricAdapter.setLyrics(originLines, translatedLines);
        listView.setAdapter(lyricAdapter);

        if (clickedRowIndex > -1) {
            // 以高亮方式打开歌词选择界面
            if (!curLanguageIsOrigin) {
                // 如果不位于原文模式,clickedRowIndex为翻译歌词下标
                clickedRowIndex = lyricAdapter
                        .convertRowIndex(clickedRowIndex);
            }
            // Scrolling to two rows above the target leaves context above it: a clicked row 10
            // puts row 8 at the top.
            listView.setSelection(clickedRowIndex - 2);
            // The highlighted row counts as a selection, so the share button starts enabled.
            updateShareButton(1);
        } else {
            // 以非高亮方式打开歌词选择界面
            listView.setSelection(currentRow - 2);
            updateShareButton(0);
        }
        lyricAdapter.notifyDataSetChanged();
    }

    private LyricSelectView.OnTypeChangeListener typeChangeListener = new LyricSelectView.OnTypeChangeListener() {
        @Override
        public void onTypeListChanged(List<LyricVersion> all) {

        }

        @Override
        public void onTypeChanged(LyricVersion type) {
            // For a type other than these three, or null words, translatedLines keeps its previous
            // contents.
            if (type == LyricVersion.Origin) {
                //原文
                translatedLines = new String[0];
            } else {
                // 其他
                String[][] lyricWords = null;
                if (type == LyricVersion.Translation) {
                    lyricWords = mLyricData.getTranslationWords();
                } else if (type == LyricVersion.Transliteration) {
                    lyricWords = mLyricData.getTransliterationWords();
                }
                if (lyricWords != null) {
                    translatedLines = new String[lyricWords.length];
                    flattenLyrics(translatedLines, lyricWords);
                }
            }
            lyricAdapter.setLyrics(originLines, translatedLines);

            // 滚动到最上面的选中行
            if (lyricAdapter.getSelectedRows() != null && lyricAdapter.getSelectedRows().size() > 0) {
                Object[] arr = lyricAdapter.getSelectedRows().toArray();
                int hasTopIndex = (int) arr[0];
                for (int index = 1; index < arr.length; index++) {
                    int value = (int) arr[index];
                    if (value < hasTopIndex) {
                        hasTopIndex = (int) arr[index];
                    }
                }
                listView.setSelection(hasTopIndex - 2);
            }
            lyricAdapter.notifyDataSetChanged();
        }
    };

    private void registerShareReceiver() {
        // ShareSuccessReceiver checks for the same action, and onDestroy unregisters it.
        mReceiverFilter.addAction("com.zaltatro.android.music.share_lyric.has_share");
        BroadcastUtils.registerLocal(mShareReceiver, mReceiverFilter);
    }

    private void updateShareButton(int selectedCount) {
        // A count of 0 greys out and disables the button; any other count enables it.
        if (selectedCount == 0) {
            shareButton.setBackgroundResource(R.drawable.share_lyric_sure_btn_noraml);
            shareButton.setTextColor(getResources()
                    .getColor(R.color.share_lyric_not_sure_color));
            shareButton.setClickable(false);
        } else {
            shareButton.setBackgroundResource(R.drawable.share_lyric_sure_btn_bg_press);
            shareButton.setTextColor(getResources().getColor(R.color.white));
            shareButton.setClickable(true);
        }
    }

    private void loadLyricData() {
        // A restore reads the lyricData and curLanguage ordinal that applyLyricData wrote; ordinal
        // 1 maps to Translation, 2 to Transliteration, and anything else falls back to Origin.
        if (savedInstanceState != null) {
            // 从保存的状态中恢复歌词
            LyricData data = mBundle.getParcelable("lyricData");
            LyricVersion curLanguage;
            switch (mBundle.getInt("curLanguage")) {
                case 1:
                    curLanguage = LyricVersion.Translation;
                    break;
                case 2:
                    curLanguage = LyricVersion.Transliteration;
                    break;
                default:
                    curLanguage = LyricVersion.Origin;
                    break;
            }
            applyLyricData(data, curLanguage);
        } else {
            // 载入动态歌词
            EventPoster.postPlayerEvent(new CommandEvent((short) 18,
                    new BaseCommand<Void>(new Void[0]) {
                        @Override
                        public void execute(Object... objects) {
                            if (objects != null && objects.length >= 2) {
                                LyricData data = (LyricData) objects[0];
                                LyricVersion curLanguage = (LyricVersion) objects[1];
                                applyLyricData(data, curLanguage);
                            } else {
                                ErrorReporter.report();
                            }
                        }
                    }));
        }
    }

    private void applyLyricData(LyricData data, LyricVersion curLanguage) {
        // Data and language go into mBundle before the null check, so a later save restores the
        // same state even when data is null.
        mBundle.putParcelable("lyricData", data);
        mBundle.putInt("curLanguage", curLanguage.ordinal());
        mLyricData = data;
        if (mLyricData != null) {
            String[][] lyricWords;
            // 原文
            lyricWords = data.getWords();
            originLines = new String[lyricWords.length];
            flattenLyrics(originLines, lyricWords);

            lyricWords = null;
            // 根据当前歌词语言类型显示歌词
            switch (curLanguage) {
                case Translation:
                    // 翻译
                    lyricWords = data.getTranslationWords();
                    break;
                case Transliteration:
                    // 音译
                    lyricWords = data.getTransliterationWords();
                    break;
                default:
                    break;
            }
            if (lyricWords != null) {
                translatedLines = new String[lyricWords.length];
                flattenLyrics(translatedLines, lyricWords);
            }
            List<LyricVersion> languages = data.getLanguageVersions();
            // The language selector appears only when more than one version exists; INVISIBLE
            // keeps the space it takes in the layout.
            if (languages != null && languages.size() > 1) {
                lyricTypeView.setVisibility(View.VISIBLE);
                lyricTypeView.setLanguageList(languages);
                lyricTypeView.setLanguage(curLanguage);
            } else {
                lyricTypeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Joins each row's words with no separator: {{"Hel","lo"},{"wor","ld"}} becomes
     * {"Hello","world"}. Callers size target from source, so the length check throws only if that
     * pairing breaks.
     */
    private void flattenLyrics(String[] target, String[][] source) {
        if (target.length != source.length) {
            throw new IllegalStateException("目标数组与源数组长度要相同！");
        }
        for (int index1 = 0; index1 < source.length; index1++) {
            StringBuilder lyricBuilder = new StringBuilder();
            for (int index2 = 0; index2 < source[index1].length; index2++) {
                lyricBuilder.append(source[index1][index2]);
            }
            target[index1] = lyricBuilder.toString();
        }
    }


    @Override
    protected void onDestroy() {
        if (DebugLog.isDebug()) {
            DebugLog.log("SelectLyricActivity", "-->,onDestroy");
        }
        super.onDestroy();
        // Cleanup releases the receiver, the EventBus registration and the cover load, then resets
        // the shared tab field to -1 for the next screen.
        if (viewTreeRegister != null) {
            viewTreeRegister.unregister();
            viewTreeRegister = null;
        }
        BroadcastUtils.unregisterReceiver(mShareReceiver);
        EventBus.getDefault().unregister(this);
        if (coverSubscription != null) {
            coverSubscription.unsubscribe();
        }
        ShareLyricActivity.CURRENT_TAB_FOR_RESULT = -1;
    }

    // Handler
    private Button shareButton;
    /**
     * A Handler made with no Looper binds to the thread that builds the activity, so finish() runs
     * on the main thread even when the broadcast is delivered elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();// 看到了，就结束自己
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 广播
     */
    private class ShareSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so other intents reaching this receiver are ignored.
            if ("com.zaltatro.android.music.share_lyric.has_share".equals(intent.getAction())) {
                // 分享完成，接收到广播消息,关闭当前界面
                handler.sendEmptyMessage(1);
            }
        }
    }

    // 点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                finish();
            } else if (id == R.id.btn_share) {
                shareLyrics();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Until ShareLyricActivity returns a tab, backFromTab is -1 and the shared
            // CURRENT_TAB_FOR_RESULT is used; the adapter gets true only for tab 0.
            int currentFromPage = backFromTab == -1 ? ShareLyricActivity.CURRENT_TAB_FOR_RESULT :
                    backFromTab;
            lyricAdapter.toggleRow(i, view, currentFromPage == 0);
        }
    };

    private ShareLyricAdapter.Callback adapterCallback = new ShareLyricAdapter.Callback() {
        @Override
        public void onSelectedCountChanged(int count) {
            // Each selection change from the adapter refreshes the share button's state.
            updateShareButton(count);
        }
    };

    /**
     * 分享
     */
    void shareLyrics() {
        String[] lyrics = lyricAdapter.getLyrics();
        Set<Integer> rowIndexes = lyricAdapter.getSelectedRows();
        Integer[] rowIndexArray = rowIndexes.toArray(new Integer[rowIndexes.size()]);
        rowIndexArray = selectSort(rowIndexArray);

        String[] resultLyrics = new String[rowIndexArray.length];
        for (int index = 0; index < rowIndexArray.length; index++) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(SelectLyricActivity.this,
                    EasyTraceIds.SELECT_LYRIC_SHARE));
            if (lyrics.length > index && resultLyrics.length > index) {
                resultLyrics[index] = lyrics[Math.min(rowIndexArray[index], lyrics.length -
                        1)];
            }
        }

        ArrayList<Integer> rowIndexList = new ArrayList<Integer>(Arrays.asList(rowIndexArray));
        mBundle.putIntegerArrayList("selectRowList", rowIndexList);

        Intent intent = new Intent(context,
                ShareLyricActivity.class);
        intent.putExtra("sharelrc", shareLrc);
        intent.putExtra("lyrics", resultLyrics);
        intent.putExtra("SongName", songName);
        intent.putExtra("SingerName", singerName);
        intent.putExtra("HashValue", hashValue);
        intent.putExtra("duration", duration);
        intent.putExtra("Filename", fileName);
        intent.putExtra("SingerPicture", singerPicture);
        // artist_id and author_info are passed straight through from the launch bundle.
        intent.putExtra("artist_id", mBundle.getLong("artist_id"));
        intent.putParcelableArrayListExtra("author_info",
                mBundle.getParcelableArrayList("author_info"));
        intent.putExtra("back_from_tab", backFromTab == -1 ? ShareLyricActivity
                .CURRENT_TAB_FOR_RESULT : backFromTab);
        startActivityForResult(intent, 2);
    }

    /**
     * Set only by onActivityResult when ShareLyricActivity returns result code 2; -1 means no such
     * result yet.
     */
    int backFromTab = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_FIRST_USER closes this screen as well. Result code 2 records the tab: the
        // intent's back_from_tab is used when present and not -1, and the shared field otherwise.
        if (requestCode == 2) {
            if (resultCode == RESULT_FIRST_USER) {
                finish();
            } else if (resultCode == 2) {
                if (intent != null && intent.getIntExtra("back_from_tab", -1) != -1) {
                    backFromTab = intent.getIntExtra("back_from_tab", 0);
                } else {
                    backFromTab = ShareLyricActivity.CURRENT_TAB_FOR_RESULT;
                }
            }
        }
    }

    // 选择排序，按升序原地排列
    public static Integer[] selectSort(Integer[] arr) {
        for (int i = 0; i < arr.length - 1; i++) {
            int min = i;
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[min] > arr[j])
                    min = j;
            }
            if (min != i) {
                // The swap unboxes through int; any null element would throw here or in the
                // comparison above.
                int temp = arr[i];
                arr[i] = arr[min];
                arr[min] = temp;
            }
        }
        return arr;
    }
}
