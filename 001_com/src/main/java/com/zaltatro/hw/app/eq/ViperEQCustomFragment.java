/*
 * Edits a ten-band equalizer curve and returns the result to other code through EventBus. The
 * bands arrive as the "value" argument and are parsed into currentValues, with a separate parse
 * kept in originalValues. They are held in three linked forms: integers in currentValues,
 * proportions (value / 100) in proportionValues, and seek-bar progress from 0 to 100. Dragging a
 * seek bar, choosing a preset or pressing reset first updates the proportions. The curve, seek
 * bars and labels then follow, and currentValues goes to PlaybackServiceUtil.removeByIndexes. OK
 * posts an EqUpdateEvent with the values as CSV, while close or back asks for confirmation only
 * when currentValues no longer matches originalValues.
 */
package com.zaltatro.hw.app.eq;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.util.Util;
import com.zaltatro.android.app.dialog.custom.SimpleInputDialog;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.eq.event.EqUpdateEvent;
import com.zaltatro.android.app.eq.widget.EqCurveSeekView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.imagecrop.EqCurveView;
import com.zaltatro.android.common.imagecrop.SyncHorizontalScrollView;
import com.zaltatro.android.common.widget.FlagVerticalSeekBar;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class ViperEQCustomFragment extends DelegateFragment implements View.OnClickListener,
        View.OnTouchListener, FlagVerticalSeekBar.ProgressListener {

    private ScrollView outerScrollView;

    /**
     * Draws the curve from proportionValues; every change goes through updateCurve, which sets the
     * values and then posts a redraw.
     */
    private EqCurveView curveView;
    private SimpleInputDialog nameDialog;
    private MessageDialog confirmDialog;
    /**
     * Comes from the "name" argument; mode 10001 saves under it, and in mode 10000 it pre-fills
     * the name dialog.
     */
    private String title;
    /**
     * 10000 asks for a new name before saving; 10001 saves under title directly; any other value,
     * including the default 0, makes OK do nothing.
     */
    private int requestMode;

    /**
     * 曲线拖动适配view
     */
    private View curveSeekBar;
    /**
     * Tied to curveSeekBar in initViews; a drag on that bar scrolls this view to the same fraction
     * of its range.
     */
    private SyncHorizontalScrollView syncScrollView;

    private BottomDialog presetDialog;
    private ListView presetListView;
    private Button presetButton;
    private Button resetButton;
    /**
     * Filled in order e1..e10 by initSeekBars, so list index i is band i in proportionValues,
     * currentValues and valueTexts; it grows past its initial capacity of 1.
     */
    private ArrayList<FlagVerticalSeekBar> seekBars = new ArrayList<FlagVerticalSeekBar>(1);
    private LinearLayout valuesView;

    /**
     * One proportion per band, value / 100; a seek bar reports -1 at progress 0, 0 at progress 50
     * and +1 at progress 100.
     */
    private float[] proportionValues = new float[] {
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f,
            0.000f
    };
    /**
     * 当前值，非曲线纵轴的值
     */
    private int[] currentValues = new int[] {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0};
    /**
     * Baseline for handleClose; loadEqValues replaces these placeholder zeros with the parsed
     * argument.
     */
    private int[] originalValues = new int[] {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0};

    private ViperEQCustomFragment.ButtonClickListener clickListener;
    /**
     * One label per band, created and added to valuesView by initSeekBars, then written by
     * updateValueLabels.
     */
    private TextView[] valueTexts = new TextView[10];

    /**
     * Static, so one value is shared by every instance and outlives the fragment; only the preset
     * list's click handler writes it.
     */
    private static int selectedPreset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_eq_custom_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();

        // Must exist before initViews, which attaches this listener to the reset and preset
        // buttons.
        clickListener = new ViperEQCustomFragment.ButtonClickListener();
        Bundle bundle = getArguments();
        title = bundle.getString("name");
        // The key is read as spelled here; a bundle without it yields 0.
        requestMode = bundle.getInt("requstMode", 0);

        if (requestMode == 10000) {
            getTitleDelegate().setTitle("自定义音效");
        } else {
            getTitleDelegate().setTitle(title);
        }

        // Order matters: initViews finds the curve and scroll views, initSeekBars needs the
        // layout, loadEqValues fills currentValues, and applyValues then shows those values.
        initViews();
        initSeekBars();
        loadEqValues();
        applyValues(currentValues);
    }

    private void showNameDialog() {
        if (nameDialog == null) {
            createNameDialog();
        }
        nameDialog.show();
    }

    private void createNameDialog() {

        nameDialog = new SimpleInputDialog(getContext());
        nameDialog.setPositiveText("确定");
        nameDialog.setNegativeText("取消");
        nameDialog.setTitle("音效名称");
        nameDialog.setInputText(title);
        nameDialog.getEditText().setHint("请输入音效名称");
        nameDialog.setCanceledOnTouchOutside(false);

        nameDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The name is the result of applyBlur(); the event below calls it again, so the
                // posted name is that second result.
                String headerName = nameDialog.applyBlur();
                String[] names = getArguments().getStringArray("eqnames");
                if(TextUtils.isEmpty(headerName)){
                    ViperEQCustomFragment.this.showToast("保存失败，自定义名称不能为空");
                    return;
                }

                // Uses exact String.equals, so a name that differs only in case or spacing from an
                // existing one is accepted.
                for(int i=0;i<names.length;i++){
                    if(headerName.equals(names[i])){
                        ViperEQCustomFragment.this.showToast("该名称音效已经存在");
                        return;
                    }
                }

                // Mode 10000 with true posts the new name and the bands as CSV from currentValues.
                EventBus.getDefault().post(new EqUpdateEvent(nameDialog.applyBlur(),EqManager.toCsv(currentValues), null , 10000, true));
                nameDialog.dismiss();
                if (outerScrollView != null) {
                    // The keyboard is hidden 100 ms later through a Runnable posted on the scroll
                    // view, while the activity finish below runs at once.
                    outerScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) outerScrollView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(outerScrollView.getWindowToken(), 0);
                        }
                    }, 100);
                }
                getActivity().finish();
            }

            @Override
            public void onNegativeClick() {
                if (outerScrollView != null) {
                    outerScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(outerScrollView.getWindowToken(), 0);
                        }
                    }, 100);
                }

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
    }

    public void initTitleBar() {
        enableTitleDelegate(null);
        initDelegates();

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);

        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_close_selector);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                handleClose();
            }
        });

        getTitleDelegate().setOkVisible(true);
        getTitleDelegate().setOkListener(new TitleBarDelegate.OkListener() {
            @Override
            public void onOkClick(View v) {

                // Only the two known modes act; in mode 10001 the save skips the name dialog and
                // duplicate check and reuses title.
                if (requestMode == 10000) {
                    showNameDialog();
                } else if (requestMode == 10001) {
                    EventBus.getDefault().post(new EqUpdateEvent(title,EqManager.toCsv(currentValues),null, 10001, true));
                    getActivity().finish();
                }

            }
        });
    }

    private void handleClose() {
        boolean isChanged = false;
        // Compares band by band; any single difference counts as a change and routes to the
        // confirmation dialog.
        for (int i = 0; i < currentValues.length; i++) {
            if (currentValues[i] != originalValues[i]) {
                isChanged = true;
            }
        }
        if (isChanged) {
            showUnsavedDialog();
        } else {
            // The empty event with mode 0 and false lets listeners know the editor closed without
            // saving.
            EventBus.getDefault().post(new EqUpdateEvent(null, null, null, 0, false));
            getActivity().finish();
        }
    }

    private void showUnsavedDialog() {
        if (confirmDialog == null) {
            createUnsavedDialog();
        }
        confirmDialog.show();
    }

    private void createUnsavedDialog() {

        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setButtonMode(2);
        confirmDialog.setTitle("提示");
        confirmDialog.setPositiveText("不保存");
        confirmDialog.setNegativeText("取消");
        confirmDialog.setMessage("不保存音效设置？");

        confirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // "Don't save" discards edits with the same empty event that an unchanged close
                // sends; cancel just leaves the dialog.
                EventBus.getDefault().post(new EqUpdateEvent(null, null, null, 0, false));
                getActivity().finish();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    public void initViews() {
        outerScrollView = (ScrollView) findViewById(R.id.scroll_view);

        curveView = (EqCurveView) findViewById(R.id.eq_curveview);

        // Software layer for the curve view, set only when Glide's Util reports the main thread.
        if (Util.isOnMainThread()) {
            ViewCompat.setLayerType(curveView, View.LAYER_TYPE_SOFTWARE, null);
        }

        curveView.setEqCurveYValue(proportionValues);
        curveView.postInvalidate();

        curveSeekBar = (View) findViewById(R.id.eq_curve_seekbar);
        // Drag handler for the curve bar: it moves the bar inside its parent's padding and scrolls
        // syncScrollView to the matching fraction. It returns false so the view still receives the
        // events.
        curveSeekBar.setOnTouchListener(new View.OnTouchListener() {
            // Holds the touch point from ACTION_DOWN: x within the view, and raw y minus the
            // view's top, so later moves keep the same grip point.
            int[] touchOffset = new int[] {
                    0,
                    0
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int temLeft = 0, temRight = 0;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        touchOffset[0] = (int) event.getX();

                        touchOffset[1] = y - v.getTop();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        try {
                            // minLeft is the parent's left padding plus the view's own left
                            // padding; the right edge may reach the parent's width minus its right
                            // padding.
                            int minLeft = ((View) (v.getParent())).getPaddingLeft() + v.getPaddingLeft();
                            int maxRight = ((View) (v.getParent())).getPaddingRight();
                            int dropWith = ((View) (v.getParent())).getWidth();

                            // The new left edge is the raw x minus the grip offset, and the right
                            // edge is that left edge plus the view's width.
                            temLeft = x - touchOffset[0];
                            temRight = x + v.getWidth() - touchOffset[0];

                            // Clamp left first and then right, keeping the width; if the space is
                            // narrower than the view, the right clamp wins.
                            if (temLeft < minLeft) {
                                temLeft = minLeft;
                                temRight = minLeft + v.getWidth();
                            }
                            if (temRight > dropWith - maxRight) {
                                temLeft = dropWith - maxRight - v.getWidth();
                                temRight = dropWith - maxRight;
                            }

                            // EqCurveSeekView gets its own layoutTo; other views are laid out
                            // directly, with top and bottom unchanged.
                            if (v instanceof EqCurveSeekView) {
                                ((EqCurveSeekView) v).layoutTo(temLeft, v.getTop(), temRight, v.getBottom());
                            } else {
                                v.layout(temLeft, v.getTop(), temRight, v.getBottom());
                            }

                            // Turns the left edge into a 0..1 fraction of the travel. Example:
                            // parent width 400, paddings 10 and 10, view width 80 gives 300 of
                            // travel; left 170 gives (170 - 10) / 300 ≈ 0.53.
                            float outWidth = dropWith - v.getWidth() - minLeft - maxRight;
                            float pos = (temLeft - minLeft) / outWidth;
                            syncScrollView.setSmoothScrollTo(pos);
                        } catch (Exception e) {
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Ends the smooth-scroll state on the synced view once the finger lifts.
                        syncScrollView.setmSmoothScroll(false);
                        break;

                    default:
                        break;
                }
                // The outer vertical scroll view is kept from stealing the gesture until
                // ACTION_UP.
                if (action == MotionEvent.ACTION_UP) {
                    outerScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    outerScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        syncScrollView = (SyncHorizontalScrollView) findViewById(R.id.eq_scrollview);
        // Links the synced scroll view to the curve bar that drives it.
        syncScrollView.setScrollView(curveSeekBar);

        resetButton = (Button) findViewById(R.id.btn_eq_reset);
        resetButton.setOnClickListener(clickListener);
        presetButton = (Button) findViewById(R.id.btn_presuppose);
        presetButton.setOnClickListener(clickListener);

    }

    private void showPresetDialog() {
        if (presetDialog == null) {
            createPresetDialog();
        }
        presetDialog.show();
    }

    private void createPresetDialog() {
        presetDialog = new BottomDialog(getContext());

        View dialogsView = LayoutInflater.from(getContext()).inflate(R.layout.kg_eq_presuppose_dialog_view, null);
        View titleLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_simple_title, null);

        presetListView = (ListView) dialogsView.findViewById(R.id.sound_effect_grid);
        presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row i becomes preset index i + 1, so the seven rows map to PRESET_NAMES indexes
                // 1 to 7.
                selectedPreset = (position + 1);

                applyPreset(selectedPreset);

                // Runs after applyPreset, which has already rewritten currentValues through
                // updateValueLabels, so the new preset's numbers are what get passed on.
                PlaybackServiceUtil.removeByIndexes(currentValues);

                presetDialog.dismiss();
            }
        });
        // Built once with the dialog; showPresetDialog reuses that dialog afterward.
        presetListView.setAdapter(new ViperEQCustomFragment.PresetAdapter());

        TextView dialogTitle = (TextView) titleLayout;
        dialogTitle.setText("预设音效");
        presetDialog.addBodyViews(titleLayout);
        presetDialog.addBodyView(dialogsView);
    }

    private TextView createValueTextView() {
        TextView textView = new TextView(this.getContext());
        // Zero width with weight 1 gives the ten labels equal-width columns in valuesView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.skin_headline_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        textView.setGravity(Gravity.CENTER);
        textView.setText("0");
        // Adds itself to valuesView, so valuesView must be found first, as initSeekBars does.
        valuesView.addView(textView);
        return textView;
    }

    public void initSeekBars() {
        valuesView = (LinearLayout) findViewById(R.id.values_view);
        FlagVerticalSeekBar e1 = ((FlagVerticalSeekBar) findViewById(R.id.e1));

        e1.setOnSeekBarChangeListener(this);
        e1.setOnTouchListener(this);
        seekBars.add(e1);

        FlagVerticalSeekBar e2 = ((FlagVerticalSeekBar) findViewById(R.id.e2));

        e2.setOnSeekBarChangeListener(this);
        e2.setOnTouchListener(this);
        seekBars.add(e2);

        FlagVerticalSeekBar e3 = ((FlagVerticalSeekBar) findViewById(R.id.e3));
        e3.setOnSeekBarChangeListener(this);
        e3.setOnTouchListener(this);
        seekBars.add(e3);

        FlagVerticalSeekBar e4 = ((FlagVerticalSeekBar) findViewById(R.id.e4));
        e4.setOnSeekBarChangeListener(this);
        e4.setOnTouchListener(this);
        seekBars.add(e4);

        FlagVerticalSeekBar e5 = ((FlagVerticalSeekBar) findViewById(R.id.e5));
        e5.setOnSeekBarChangeListener(this);
        e5.setOnTouchListener(this);
        seekBars.add(e5);

        FlagVerticalSeekBar e6 = ((FlagVerticalSeekBar) findViewById(R.id.e6));
        e6.setOnSeekBarChangeListener(this);
        e6.setOnTouchListener(this);
        seekBars.add(e6);

        FlagVerticalSeekBar e7 = ((FlagVerticalSeekBar) findViewById(R.id.e7));
        e7.setOnSeekBarChangeListener(this);
        e7.setOnTouchListener(this);
        seekBars.add(e7);

        FlagVerticalSeekBar e8 = ((FlagVerticalSeekBar) findViewById(R.id.e8));
        e8.setOnSeekBarChangeListener(this);
        e8.setOnTouchListener(this);
        seekBars.add(e8);

        FlagVerticalSeekBar e9 = ((FlagVerticalSeekBar) findViewById(R.id.e9));
        e9.setOnSeekBarChangeListener(this);
        e9.setOnTouchListener(this);
        seekBars.add(e9);

        FlagVerticalSeekBar e10 = ((FlagVerticalSeekBar) findViewById(R.id.e10));
        e10.setOnSeekBarChangeListener(this);
        e10.setOnTouchListener(this);
        seekBars.add(e10);

        // Creates exactly ten labels, one per seek bar found above.
        for (int i = 0; i < 10; i++) {
            valueTexts[i] = createValueTextView();
        }

        // Every bar starts at progress 0, the bottom; applyValues later sets the real positions.
        for (FlagVerticalSeekBar seekbar : seekBars) {
            seekbar.setProgress(0);
        }
    }

    public void loadEqValues() {
        // Parses the "value" argument into ten ints.
        this.currentValues = EqManager.parseIntArray(getApplicationContext(), getArguments().getString("value"), 10);

        // A second parse instead of assigning the same array: updateValueLabels writes
        // currentValues in place and handleClose compares the two, so one shared array would hide
        // every edit.
        this.originalValues = EqManager.parseIntArray(getApplicationContext(), getArguments().getString("value"), 10);

        // Passes the loaded values on as soon as the editor opens.
        PlaybackServiceUtil.removeByIndexes(currentValues);


    }

    /**
     * 将所有频段的当前值归零
     */
    public void resetValues() {
        // Swaps in a new all-zero array; callers must then apply it and pass it on, as the reset
        // button does.
        currentValues = new int[] {
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0};
    }

    /**
     * eqProgress 0-100
     */
    public float progressToProportion(int eqProgress) {
        if (DebugLog.isDebug()) {
            DebugLog.debug("ViperEQCustomFragment", "value:" + eqProgress);
        }
        // Progress 50 is the centre and maps to 0.
        if (eqProgress == 50) return 0;

        float zero = 50;

        if (eqProgress < 50) {
            // Below centre it maps linearly to -1..0; for example, 25 gives -(50 - 25) / 50 =
            // -0.5.
            return 0 - (zero - eqProgress) / zero;
        } else if (eqProgress > 50) {
            // Above centre it maps to 0..1; for example, 80 gives 0.6.
            return (eqProgress - 50) / 50.0f;
        }

        return 0;
    }

    public void applyPreset(int index) {
        try {
            // Branches compare preset names rather than indexes, so if two names were equal, the
            // branch tested first would win. An index outside PRESET_NAMES throws on this line and
            // is swallowed by the catch, so nothing changes.
            if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[0])) {
                for (int i = 0; i < proportionValues.length; i++) {
                    proportionValues[i] = 0;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[4])) {
                // Each table entry becomes entry / 100. For example, 40 becomes 0.4, progress 70
                // and label "+5". Only the table's length is copied, so any bands past it keep
                // their previous proportions.
                for (int i = 0; i < EqManager.PRESET_4_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_4_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[3])) {
                for (int i = 0; i < EqManager.PRESET_3_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_3_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[1])) {
                for (int i = 0; i < EqManager.PRESET_1_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_1_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[2])) {
                for (int i = 0; i < EqManager.PRESET_2_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_2_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[7])) {
                for (int i = 0; i < EqManager.PRESET_7_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_7_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[6])) {
                for (int i = 0; i < EqManager.PRESET_6_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_6_VALUES[i]) / 100.0f;
                }
            } else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[5])) {
                for (int i = 0; i < EqManager.PRESET_5_VALUES.length; i++) {
                    proportionValues[i] = ((float) EqManager.PRESET_5_VALUES[i]) / 100.0f;
                }
            }else if (EqManager.PRESET_NAMES[index].equals(EqManager.PRESET_NAMES[8])) {
                // Index 8 rebuilds the proportions from the current integers instead of a fixed
                // table.
                for (int i = 0; i < currentValues.length; i++) {
                    proportionValues[i] = ((float) currentValues[i] / 100.0f);
                }
            }

            // Bars, then curve, then labels; the label step also rewrites currentValues from these
            // proportions.
            updateSeekBars(proportionValues);

            updateCurve(proportionValues);

            updateValueLabels(proportionValues);
        } catch (Exception e) {
        }
    }

    /**
     * 根据整数值更新进度条和曲线
     */
    private void applyValues(int[] values) {
        // Only the seek bars and the curve are updated here; labels and currentValues are left to
        // updateValueLabels.
        for (int i = 0; i < values.length; i++) {
            proportionValues[i] = values[i] / 100.0f;
            if (DebugLog.isDebug()) {
                DebugLog.debug("ViperEQCustomFragment", "mEqProportionValue[" + i + "]:" + proportionValues[i]);
            }
        }

        updateSeekBars(proportionValues);

        updateCurve(proportionValues);

    }

    public void updateSeekBars(float[] proportionValues) {
        for (int i = 0; i < seekBars.size(); i++) {
            // Maps -1..1 to 0..100 around 50, and the cast truncates toward zero. For example,
            // -0.37 gives 50 + (int)(-18.5) = 32.
            seekBars.get(i).setProgress(50 + (int) (50f * proportionValues[i]));
            if (DebugLog.isDebug()) {
                DebugLog.debug("ViperEQCustomFragment", "proportion[" + i + "]:" + proportionValues[i]);
            }
        }
    }

    public void updateCurve(float[] proportions) {
        if (DebugLog.isDebug()) {
            DebugLog.debug("ViperEQCustomFragment", "proportion:" + Arrays.toString(proportions));
        }

        // Set the new values before requesting the redraw so that the next draw uses them.
        curveView.setEqCurveYValue(proportions);
        curveView.postInvalidate();
    }

    public void updateValueLabels(float[] proportions) {
        for (int i = 0; i < currentValues.length; i++) {
            // currentValues is recomputed from the proportions here. Every caller must run this
            // before PlaybackServiceUtil.removeByIndexes(currentValues), or playback gets stale
            // numbers. For example, proportion 0.5 stores 50 and -0.25 stores -25.
            currentValues[i] = (int) (proportions[i] * 100);
            // Labels show the proportion on a ±12 scale, rounded. For example, 0.5 gives 6 and
            // -0.25 gives -3.
            int value = Math.round(proportions[i] * 12f);
            if (DebugLog.isDebug()) {
                DebugLog.debug("ViperEQCustomFragment", "proportion[" + i + "]:" + proportions[i] + " mEqCurrentValue[" + i + "]:" + currentValues[i] + " value:" + value);
            }
            String valueString = "" + value;
            // Positive values get an explicit "+"; zero and negatives print as they are.
            if (value > 0) valueString = "+" + value;

            valueTexts[i].setText(valueString);
            // The same text goes to the bar's flag, which onStartTouch makes visible while a
            // finger is down.
            seekBars.get(i).setFlagText(valueString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onProgressChanged(FlagVerticalSeekBar seekbar, int progress, boolean fromUser) {
        int id = seekbar.getId();
        if (DebugLog.isDebug()) {
            DebugLog.debug("ViperEQCustomFragment", "progress:" + progress);
        }
        // The bar's view id picks the band index, in the same e1..e10 order used in seekBars.
        if (id == R.id.e1) {
            proportionValues[0] = progressToProportion(progress);
        } else if (id == R.id.e2) {
            proportionValues[1] = progressToProportion(progress);
        } else if (id == R.id.e3) {
            proportionValues[2] = progressToProportion(progress);
        } else if (id == R.id.e4) {
            proportionValues[3] = progressToProportion(progress);
        } else if (id == R.id.e5) {
            proportionValues[4] = progressToProportion(progress);
        } else if (id == R.id.e6) {
            proportionValues[5] = progressToProportion(progress);
        } else if (id == R.id.e7) {
            proportionValues[6] = progressToProportion(progress);
        } else if (id == R.id.e8) {
            proportionValues[7] = progressToProportion(progress);
        } else if (id == R.id.e9) {
            proportionValues[8] = progressToProportion(progress);
        } else if (id == R.id.e10) {
            proportionValues[9] = progressToProportion(progress);
        }

        // Curve and labels are refreshed from the proportions, but the bars are not set again,
        // because this call comes from a bar's own change.
        updateCurve(proportionValues);
        updateValueLabels(proportionValues);

        // Each progress change passes the freshly rewritten currentValues on at once.
        PlaybackServiceUtil.removeByIndexes(currentValues);
    }

    @Override
    public void onStartTouch(FlagVerticalSeekBar seekbar) {
        seekbar.setFlagVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTouch(FlagVerticalSeekBar seekbar) {
        seekbar.setFlagVisibility(1);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is consumed, and back goes to the same close path as the title bar. Both return
        // true instead of reaching super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                handleClose();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于拦截父层，通过事件分发mEqScrollView来拦截
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a band bar is touched, neither the outer vertical view nor the horizontal synced
        // view may intercept; ACTION_UP releases both.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outerScrollView.requestDisallowInterceptTouchEvent(false);
            syncScrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            outerScrollView.requestDisallowInterceptTouchEvent(true);
            syncScrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false lets the seek bar handle the event itself.
        return false;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reset zeroes the integers, shows them on the bars and curve, then passes them on;
            // the order matters because resetValues replaces the array the later calls read.
            switch (v.getId()) {
                case R.id.btn_eq_reset:
                    resetValues();
                    applyValues(currentValues);
                    PlaybackServiceUtil.removeByIndexes(currentValues);
                    break;
                case R.id.btn_presuppose:
                    showPresetDialog();
                    break;
            }
        }
    }

    private class PresetAdapter extends BaseAdapter {
        private final String[] presetNames = {
                "流行",
                "舞曲",
                "摇滚",
                "古典",
                "人声",
                "重低音",
                "柔和"
        };

        @Override
        public int getCount() {
            // Seven rows; with the +1 shift in the click handler they reach indexes 1 to 7.
            return this.presetNames.length;
        }

        @Override
        public long getItemId(int i) {
            // Row ids share the same +1 shift as selectedPreset.
            return i + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViperEQCustomFragment.PresetAdapter.ViewHolder2 viewHolder = null;
            // Row views are recycled: a new row is inflated and its holder stored in the tag, and
            // a reused row gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ViperEQCustomFragment.this.getContext()).inflate(R.layout.kg_eq_presuppose_dialog_item, null);
                viewHolder = new ViperEQCustomFragment.PresetAdapter.ViewHolder2();

                viewHolder.label = (TextView) convertView.findViewById(R.id.eq_mode_text);
                viewHolder.divider = convertView.findViewById(R.id.eq_mode_line);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViperEQCustomFragment.PresetAdapter.ViewHolder2) convertView.getTag();
            }

            viewHolder.label.setText(presetNames[i]);

            // Hides the divider under the last row only; with seven names that is row 6.
            if (i + 1 == this.getCount()) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder2 {
            TextView label;
            View divider;
        }
    }
}
