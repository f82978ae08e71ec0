/*
 * Shows a list preference as a bottom sheet of radio rows in place of the base dialog, for a fixed
 * set of keys that each get their own title and side effects. The constructors pick a spanned
 * title by key, and onBindDialogView lays out the row's summary. showDialog builds the sheet, and
 * OptionAdapter draws entries2 with a tick on selectedIndex. A row tap writes the choice to that
 * key's own store, logs statistics for the offline network key, commits the value through
 * setValueIndex, rebinds the row and posts a message that dismisses dialog4. selectedIndex,
 * entries2 and entryValues2 are shared by showDialog, the click listener and the adapter, so
 * showDialog must fill them before the adapter is used.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.userCenter.privacy.UserInfoPrivacyUtil;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.UserInfoPrivacyChangedEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class KGListPreference extends ListPreference
{
  /**
   * Built anew by each showDialog call, so the handler always dismisses the most recently shown
   * sheet.
   */
  private BottomDialog dialog4;
  /**
   * Chosen by key in the constructor and used as the sheet title; it stays null when the key
   * matches none of the listed keys.
   */
  private SpannableString title4;
  protected OptionAdapter adapter;
  private Context context;
  /**
   * Created with no Looper argument, so it runs on the thread that constructs the preference;
   * message 0 dismisses the sheet after the tap handler has returned.
   */
  private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(msg.what==0){
    			dialog4.dismiss();
    		}
    	}
    };
  protected ListView listView = null;
  /**
   * Snapshots of the base arrays, taken in showDialog and read by the adapter and the tap handler.
   */
  private CharSequence[] entryValues2 = null;

  private CharSequence[] entries2 = null;

  /**
   * Row that shows the tick. showDialog sets it from the stored value, and a tap moves it to the
   * tapped row.
   */
  private int selectedIndex = 0;
  private String pendingKey = "";

public KGListPreference(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    setWidgetLayoutResource(R.layout.preference_widget_common);
    if("SWING_ACCURACY".equals(getKey())){
		title4 = new SpannableString("选择切歌触发条件");
   }else if(paramContext.getResources().getString(R.string.st_offlineplay_net_type_key).equals(getKey())) {
       title4 = new SpannableString("选择歌单离线网络条件\n提示：所有网络下离线可能会产生流量费用");
       // The spans split the title at index 11, which is the end of the first line plus its line
       // break. The first line takes the skin's primary colour, and the rest is drawn at 0.8 size
       // in grey.
       title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       title4.setSpan(new RelativeSizeSpan(0.8f), 11, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       title4.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")), 11, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
   }else if("WHISPER_KEY".equals(getKey())){
		title4= new SpannableString("谁可以跟我聊天");
   }else if("KUQUNCHAT_KEY".equals(getKey())){
		title4= new SpannableString("群消息提醒设置");
   } 
  }

  public KGListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    setWidgetLayoutResource(R.layout.preference_widget_common);
    if(getKey().equals("SWING_ACCURACY")){
		title4 = new SpannableString("选择切歌触发条件");
		// In this constructor every single-line title is tinted with the skin's primary colour
		// over its whole length.
		title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}else if(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key))) {
	    title4 = new SpannableString("选择歌单离线网络条件\n提示：所有网络下离线可能会产生流量费用");
	    title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title4.setSpan(new RelativeSizeSpan(0.8f), 11, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title4.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")), 11, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}else if(getKey().equals("WHISPER_KEY")){
		title4= new SpannableString("谁可以跟我聊天");
		title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}else if(getKey().equals("KUQUNCHAT_KEY")){
		title4= new SpannableString("群消息提醒设置");
		title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}else if(getKey().equals("USERINFO_WHICH_LOOK_KEY")){
		title4= new SpannableString("谁可以看到我的个人主页");
		title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}else if(getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY")){
		title4= new SpannableString("谁可以看到我的音乐圈动态");
		title4.setSpan(new ForegroundColorSpan(SkinUtils.getPrimaryColor()), 0, title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

  }

  @Override
  protected void onBindDialogView(View paramView)
  {
    super.onBindDialogView(paramView);
    // Only these six keys hide view 16908312 and move the summary. The offline quality key is not
    // in this list and only gets summary text in the second test.
    if ((getKey().equals("SWING_ACCURACY"))||(getKey().equals("WHISPER_KEY"))||(getKey().equals("USERINFO_WHICH_LOOK_KEY"))||(getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY"))||(getKey().equals("KUQUNCHAT_KEY"))||(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key)))) {
      // n is read before the view is hidden. The summary's right margin becomes
      // preference_childitem_marginright plus a third of n, so a 30 px dimension and a 48 px
      // background give 30 + 16 = 46 px.
      int n = ((LinearLayout)paramView.findViewById(16908312)).getChildAt(0).getBackground().getIntrinsicWidth();
      paramView.findViewById(16908312).setVisibility(8);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)paramView.findViewById(R.id.sub_summary).getLayoutParams();
      localLayoutParams.setMargins(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.preference_childitem_marginright) + n / 3, 0);
      localLayoutParams.addRule(11);
      paramView.findViewById(R.id.sub_summary).setLayoutParams(localLayoutParams);
    }
    TextView paramView1 = (TextView)paramView.findViewById(R.id.sub_summary);
    if (paramView1 != null) {
      if ((getKey().equals("SWING_ACCURACY"))||(getKey().equals("WHISPER_KEY"))||(getKey().equals("USERINFO_WHICH_LOOK_KEY"))||(getKey().equals("MUSIC_ZONE_WHICH_LOOK_KEY"))||(getKey().equals("KUQUNCHAT_KEY"))||(getKey().equals(context.getResources().getString(R.string.st_offlineplay_quality_key)))||(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key)))) {
        paramView1.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        // getEntry returns null when the stored value matches no entry value.
        paramView1.setText(getEntry());
      }
      else {
        // Other keys keep the summary view but make its text transparent, so no summary shows.
        paramView1.setTextColor(this.context.getResources().getColor(R.color.transparent));
      }
    }
  }
  @Override
  protected void showDialog(Bundle paramBundle){
	
	if(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key))) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.OFFLINE_NET_TYPE_SETTING_CLICK));
    }
	
	
	// The loop keeps the last matching index and defaults to 0 when nothing matches, so the first
	// row is ticked by default. For example, values {"0","1","2"} with a stored value of "1" give
	// 1.
	int selectedIndex2 = 0;
	for (int i = 0; i < getEntryValues().length; i++) {
	    if(getValue().equals(getEntryValues()[i])) {
	    	selectedIndex2 = i;
	    }
	}
   LayoutInflater layoutinflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
   listView = (ListView)layoutinflater.inflate(
	        R.layout.common_listview2, null);
   // Both arrays must be set before the adapter is attached, because getCount and getView read
   // entries2 directly.
   entries2=getEntries();
   entryValues2=getEntryValues();
   adapter = new OptionAdapter();
   // Rows draw their own divider view, so the list's divider is removed.
   this.listView.setDividerHeight(0); 
   this.listView.setAdapter(adapter);

   this.selectedIndex = selectedIndex2;
   dialog4 = new BottomDialog(this.context);
   dialog4.setTitleView(createTitleView(title4));
   dialog4.addBodyView(listView);
   dialog4.setNegativeText("取消");
 
 
   listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // The tapped row becomes the selection before any store is written, and every branch below
        // reads it.
        selectedIndex = position;
        if(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key))) {
    	    if(selectedIndex == 0) {
    	    	BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.OFFLINE_NET_TYPE_SELECT_FIRST));
    	    } else {
    	    	BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.OFFLINE_NET_TYPE_SELECT_OTHER));
    	    }
        }
       
        // The chat setting is stored one above the row index, so row 0 is stored as 1. It is saved
        // with ser_state "0", so MsgManager.syncMsgSettings sends it to the server later.
        if (getKey().equals("WHISPER_KEY"))
          MsgSettingManager.saveSetting("__CHAT:SETTING:TYPE__", KGListPreference.this.selectedIndex + 1, "0");
        else if (getKey().equals("KUQUNCHAT_KEY"))
        {
        	AudioSettingsPreferences.getInstance().setKuqunChatKey(selectedIndex + "");
    		MsgSettingManager.updateAllNotify(selectedIndex);
    		EventBus.getDefault().post(new MsgRefreshEvent(true));
        }
        //切歌设置变化
        else if ("SWING_ACCURACY".equals(KGListPreference.this.getKey()))
        {
        	if ((entryValues2 != null) && (entryValues2.length > 0))
            {
              // When the value array is empty or too short, or the entry is null, nothing is
              // stored here, but setValueIndex below still runs.
              if ((selectedIndex >= 0) && (selectedIndex < entryValues2.length) && (entryValues2[selectedIndex] != null))
                AudioSettingsPreferences.getInstance().setSwingAccuracy(entryValues2[selectedIndex].toString());
            }
        }
        //谁可以看到我的个人主页
        else if ("USERINFO_WHICH_LOOK_KEY".equals(KGListPreference.this.getKey()))
        {
          // Entry values for both privacy keys must be integer strings; otherwise Integer.parseInt
          // throws NumberFormatException.
          CharSequence status=getEntryValues()[selectedIndex];
          UserInfoPrivacyUtil.setInfoVisibleAsync(Integer.parseInt(status.toString()));
          EventBus.getDefault().post(new UserInfoPrivacyChangedEvent(status));
        }
        //谁可以看到我的音乐圈
        else if ("MUSIC_ZONE_WHICH_LOOK_KEY".equals(KGListPreference.this.getKey()))
        {
            MusicZoneUtils.setMusicZonePrivacy(Integer.parseInt(getEntryValues()[selectedIndex].toString()));
        }

        // setValueIndex ends in persistString. Persistence is switched off for that call, except for
        // the offline network type key, which has no other store, and back on after it.
        KGListPreference.this.setPersistent(getKey().equals(context.getResources().getString(R.string.st_offlineplay_net_type_key)));
        // this.value is updated even while persistence is off, so getEntry returns the new choice
        // when the row is bound again.
        KGListPreference.this.setValueIndex(selectedIndex);
        KGListPreference.this.setPersistent(true);

        // Rebinds the row, so onBindDialogView shows the newly chosen entry as the summary.
        KGListPreference.this.notifyChanged();
        // Removing first leaves at most one pending dismiss. The dismiss runs on a later pass of
        // the handler's message loop, after onItemClick returns.
        KGListPreference.this.handler.removeMessages(0);
        KGListPreference.this.handler.sendEmptyMessage(0);
		
		
	}
	  
});
   dialog4.show();
}

  /**
   * Reads the outer selectedIndex on every bind, so ticks follow the selection once the list
   * redraws.
   */
  private class OptionAdapter extends BaseAdapter
  {
    private OptionAdapter()
    {
    }
    public int getCount() {
      return KGListPreference.this.entries2.length;
    }

    public Object getItem(int position) {
      return KGListPreference.this.entries2[position];
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      KGListPreference.ViewHolder2 vh = null;
      // A new row inflates list_dialog_item and caches its views in a ViewHolder2 tag. A recycled
      // row reuses that tag.
      if (convertView == null) {
        vh = new KGListPreference.ViewHolder2();
        convertView = ((LayoutInflater)KGListPreference.this.context.getSystemService("layout_inflater")).inflate(R.layout.list_dialog_item, null);
        vh.titleView = ((TextView)convertView.findViewById(R.id.item_title));
        vh.radioButton = ((SkinCommonTransBtn)convertView.findViewById(R.id.item_rb));
        vh.divider= (View) convertView.findViewById(R.id.kg_list_dialog_divider);
        convertView.setTag(vh);
      } else {
        vh = (KGListPreference.ViewHolder2)convertView.getTag();
      }
      vh.titleView.setText(entries2[position]);
      vh.radioButton.setTag(new Integer(position));
      vh.divider.setVisibility(View.VISIBLE);
      // Only the row at selectedIndex shows its tick, and all others are set to GONE, so a
      // recycled view never keeps an old tick.
      if(KGListPreference.this.selectedIndex == position) {
    	  vh.radioButton.setVisibility(View.VISIBLE);
      } else {
    	  vh.radioButton.setVisibility(View.GONE);
      }
      // The last row hides its divider. In a one-entry list, that row is also the first.
      if(position==getCount()-1){
      	vh.divider.setVisibility(View.GONE);
      }else{
    	  vh.divider.setVisibility(View.VISIBLE);
      }
      
      return convertView;
    }
  }

  /**
   * Holds a row's title, tick and divider views so a recycled row skips the findViewById lookups.
   */
  static class ViewHolder2 {
    TextView titleView;
    View divider;
    SkinCommonTransBtn radioButton;
  }
  
  /**
   * Inflates the shared bottom-sheet title layout and puts the spanned title into its text view.
   */
  private View createTitleView(SpannableString string){
	  View createView = LayoutInflater.from(context).inflate(R.layout.comm_share_bottom_title, null);
	  TextView textview = (TextView) createView.findViewById(R.id.common_share_bottom_tv_title);
	  
	  textview.setText(string);
	  return createView;
  }

}
