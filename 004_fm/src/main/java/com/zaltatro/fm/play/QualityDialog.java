/*
 * Shows a three-choice stream quality dialog (low, high, auto), built on the playlist dialog, and
 * marks the currently stored choice with its selected state and icon. initTitle and
 * initQualityItems read titleView and contentViews, which are filled in by the createTitleView and
 * createContentViews overrides, so those must have run before the constructor's init calls.
 * Tapping a different choice stores it in FmSettings, sends a change broadcast, closes the dialog
 * and shows a toast; tapping the current choice does nothing.
 */
package com.zaltatro.fm.play;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.fm.setting.FmSettings;
import com.zaltatro.fm.setting.StreamQuality;
import com.zaltatro.modulefm.R;

public class QualityDialog extends PlaylistDialog implements View.OnClickListener {
    
    /**
     * Ordered low, high, auto; this index order is shared with qualityItems and iconIds and
     * assumed by the selection code.
     */
    private int[] itemLayoutIds;
    private RelativeLayout[] qualityItems;
    private View[] contentViews;
    private View titleView;
    private String currentQuality;
    private Context context;
    private int[] iconIds;
    
    public QualityDialog(Context context) {
        super(context);
        this.itemLayoutIds = new int[] {
                R.id.fm_flow_dialog_low_layout, R.id.fm_flow_dialog_high_layout,
                R.id.fm_flow_dialog_auto_layout };
        this.iconIds = new int[] {
                R.id.fm_flow_low_ic, R.id.fm_flow_high_ic, R.id.fm_flow_auto_ic
        };
        this.context = context;
        initTitle();
        initQualityItems();
    }
    
    private void initTitle() {
        TextView titleTextView = (TextView) titleView.findViewById(R.id.fm_flow_title);
        titleTextView.setText("切换音质");
    }
    
    private void initQualityItems() {
        // Every content view reassigns the same three slots, so after the loop the items come from
        // the last content view; createContentViews supplies one.
        qualityItems = new RelativeLayout[3];
        for (View contentView : this.contentViews) {
            for (int i = 0; i < qualityItems.length; i++) {
                qualityItems[i] = (RelativeLayout) contentView.findViewById(itemLayoutIds[i]);
                qualityItems[i].setOnClickListener(this);
            }
        }

        // The setting is read once, at construction, and must not be null. Any value other than
        // LOW or HIGH marks the auto row.
        currentQuality = FmSettings.getInstance().getStreamQuality();
        if (currentQuality.equals(StreamQuality.LOW)) {
            qualityItems[0].setSelected(true);
            ((ImageButton)findViewById(iconIds[0])).setVisibility(View.VISIBLE);
        } else if (currentQuality.equals(StreamQuality.HIGH)) {
            qualityItems[1].setSelected(true);
            ((ImageButton)findViewById(iconIds[1])).setVisibility(View.VISIBLE);
        } else {
            qualityItems[2].setSelected(true);
            ((ImageButton)findViewById(iconIds[2])).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected View createTitleView() {
        titleView = LayoutInflater.from(getContext()).inflate(R.layout.fm_flow_title_layout, null);
        return titleView;
    }
    
    @Override
    protected View[] createContentViews() {
        contentViews = new View[1];
        contentViews[0] = LayoutInflater.from(getContext()).inflate(R.layout.fm_flow_layout, null);
        return contentViews;
    }

    /**
     * Each branch returns early when the choice matches currentQuality, leaving the dialog open.
     * Otherwise it saves, broadcasts, then dismisses before the toast is shown.
     */
    public void onItemClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fm_flow_dialog_low_layout) { // low
            if (currentQuality.equals(StreamQuality.LOW)) {
                return;
            }
            FmSettings.getInstance().setStreamQuality(StreamQuality.LOW);
            broadcastQualityChange();
            dismiss();
            Resources res = getContext().getResources();
            // The toast uses the application context, so it is not tied to the dialog that was
            // just dismissed.
            Toast.makeText(getContext().getApplicationContext(), res.getString(R.string.fm_flow_low_tip),
                    Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.fm_flow_dialog_high_layout) { // high
            if (currentQuality.equals(StreamQuality.HIGH)) {
                return;
            }
            FmSettings.getInstance().setStreamQuality(StreamQuality.HIGH);
            broadcastQualityChange();
            dismiss();
            Resources res = getContext().getResources();
            Toast.makeText(getContext().getApplicationContext(), res.getString(R.string.fm_flow_high_tip),
                    Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.fm_flow_dialog_auto_layout) { // auto
            if (currentQuality.equals(StreamQuality.AUTO)) {
                return;
            }
            FmSettings.getInstance().setStreamQuality(StreamQuality.AUTO);
            broadcastQualityChange();
            dismiss();
            Resources res = getContext().getResources();
            Toast.makeText(getContext().getApplicationContext(), res.getString(R.string.fm_flow_auto_tip),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    private void broadcastQualityChange() {
        // Listeners registered for this action string learn of the change; the intent carries no
        // extras, so receivers must read the new value from FmSettings.
        Intent qualityChangeIntent = new Intent("android.kugou.fm.quality.stream.change");
        BroadcastUtils.send(qualityChangeIntent);
    }

	@Override
	public void onClick(View v) {
		// Failures in click tracking are swallowed, so the quality change still runs.
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onItemClick(v);
	}
}
