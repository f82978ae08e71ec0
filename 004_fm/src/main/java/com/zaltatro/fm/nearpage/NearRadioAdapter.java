/*
 * Backs a ListView of radio channels: each row shows a channel's logo, name, frequency, current
 * program and listener count, and has a drop-down menu to collect the channel, list its programs
 * or open its detail page. Rows come from the entries list, filled through addEntries or
 * setEntries. The open menu is tracked in the shared fields selectedPosition and collected.
 * toggleMoreMenu and collapseItem change these fields, start the row animation and call
 * notifyDataSetChanged, and getView then redraws each visible row from that state.
 * notifyDataSetChanged is overridden so that a refresh keeps the list's scroll offset.
 */
package com.zaltatro.fm.nearpage;

import com.zaltatro.android.app.login.LoginManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.fm.detail.ChannelDetailPage;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.mycenter.CollectManager;
import com.zaltatro.fm.program.ProgramFragment;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.glide.RoundedCropTransformation;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;
import java.util.HashMap;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;

/**
 * Positions passed to getView, getItem and the menu methods are indexes into entries and do not
 * count list headers. The long-click listener subtracts the header count before it uses a
 * position.
 */
public class NearRadioAdapter extends BaseAdapter {
  @Override
public Object getItem(int position) {
    // Delegates to getEntry, so an index outside entries throws IndexOutOfBoundsException from
    // ArrayList.get.
    return getEntry(position);
  }
  /**
   * entries and entriesCopy receive the same elements in addEntries and are cleared together.
   * getView reads only entries.
   */
  private final ArrayList<RadioEntry> entries;
  private final ArrayList<RadioEntry> entriesCopy;
  final AbsFrameworkFragment fragment;
  final Context context;
  private final LayoutInflater inflater;
  /**
   * Round, scaled placeholder for row logos. It stays null if building it in the constructor
   * threw.
   */
  private BitmapDrawable defaultLogo;
  /**
   * Index in entries of the row whose menu is open, or -1 when no menu is open.
   */
  private int selectedPosition = -1;
  final ListView listView;
  int initialPosition;
  /**
   * A single flag for the collect label of the open row's menu. It holds for the row at
   * selectedPosition only, not for every row.
   */
  boolean collected = false;
  private boolean searchMode;

  public NearRadioAdapter(AbsFrameworkFragment fragment, ListView lv, int position) {
    this.fragment = fragment;
    context = fragment.getActivity();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    entries = new ArrayList<RadioEntry>();
    entriesCopy = new ArrayList<RadioEntry>();
    listView = lv;
    initialPosition = position;
    // longClickListener is a field initializer, which runs before this constructor body, so it is
    // already non-null here.
    listView.setOnItemLongClickListener(longClickListener);
    try {
      // Decodes the default logo, scales it to a square of fm_channel_img_width on each side and
      // rounds it. Catching Throwable also covers an OutOfMemoryError while decoding.
      defaultLogo = new BitmapDrawable(ImageUtil
          .toRoundBitmap(ImageUtil
              .scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
                  R.drawable.radio_play_default_logo), context.getResources()
                  .getDimensionPixelSize(R.dimen.fm_channel_img_width), context.getResources()
                  .getDimensionPixelSize(R.dimen.fm_channel_img_width)), 0));
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  /**
   * A null list is ignored. Entries are appended without removing duplicates, so adding the same
   * list twice shows each channel twice.
   */
  public void addEntries(ArrayList<RadioEntry> entries) {
    if (entries != null) {
      this.entries.addAll(entries);
      this.entriesCopy.addAll(entries);
    }
  }

  /**
   * Shows what is held on the device before the network answers: the rows the adapter already
   * has, each with its collect state from the local collection (CollectManager).
   */
  public void loadLocalData() {
    // Only triggers the overridden refresh below, which keeps the scroll position. No data is read
    // or reloaded here.
    notifyDataSetChanged();
  }

  /** Replaces the rows with the given entries. */
  public void setEntries(ArrayList<RadioEntry> entries) {
    clearEntries();
    addEntries(entries);
  }

  /**
   * Returns the live list rather than a copy, so changes a caller makes show in the adapter on the
   * next refresh. The lock does not cover addEntries or clearEntries.
   */
  public synchronized ArrayList<RadioEntry> getEntries() {
    return entries;
  }

  public synchronized ArrayList<RadioEntry> getEntriesCopy() {
    return entriesCopy;
  }

  public void clearEntries() {
    this.entries.clear();
    this.entriesCopy.clear();
  }

  /**
   * After release the adapter has zero rows. Rows bound later get a null placeholder.
   */
  public void release() {
    if (entries != null) {
      entries.clear();
    }
    if (entriesCopy != null) {
      entriesCopy.clear();
    }
    if (defaultLogo != null) {
      defaultLogo = null;
    }
  }

  private void playEntry(RadioEntry entry) {
    // Checks run in this order: connectivity, online mode, then the IP check. The first failure
    // shows its own tip and stops.
    if (!SystemUtils.isNetworkAvailable(context.getApplicationContext())) {
      Toast.makeText(context, context.getString(R.string.comm_no_network), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    if (!LoginManager.isOnlineMode()) {
      SystemUtils.showOfflineModeTip(context);
      return;
    }
    // Stops here, showing the tip with code 1010, whenever isIpForbidden returns false.
    if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1010);
      return;
    }
    // Extra values handed to ChannelDetailPage together with the entry.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("from_play_page", false);
    map.put("play_page_screenshot_path", "fm_path");
    map.put("apmTab", "11");
    map.put("apmPara", "19");
    new ChannelDetailPage(entry, map).show(context);
  }

  @Override
  public int getCount() {
    return entries.size();
  }

  public RadioEntry getEntry(int position) {
    return entries.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so ids shift whenever entries are inserted or removed.
    return position;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // Records the first visible position and the pixel offset of its view, then restores both
    // after the base refresh. Example: position 5 with its view at top -40 gives
    // setSelectionFromTop(5, -40). With no child views the offset falls back to 0.
    int firstVisiablePosition = listView.getFirstVisiblePosition();
    View c = listView.getChildAt(0);
    int top = (c == null) ? 0 : c.getTop();
    listView.setSelectionFromTop(firstVisiablePosition, top);
  }

  private final AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Converts the list position to an index in entries. With one header, position 3 becomes
      // index 2. A long press on the header gives -1, and the method returns false so the list
      // handles the press as usual.
      int index = position - listView.getHeaderViewsCount();
      TextView tvCollect = (TextView) view.findViewById(R.id.fm_near_collect);
      ImageView btnMore = (ImageView) view.findViewById(R.id.fm_near_more_btn_view);
      if (index >= 0 && index < getCount()) {
        toggleMoreMenu(index, listView, tvCollect, btnMore, entries.get(index));
        return true;
      }

      return false;
    }
  };

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder1;
    final RadioEntry entry = entries.get(position);
    View returnView = null;

    // The layout is picked only when a view is inflated, so a recycled view keeps its layout even
    // after searchMode changes.
    if (convertView == null) {
      holder1 = new ViewHolder();
      View itemView;
      if (searchMode) {
        itemView = inflater.inflate(R.layout.fm_listview_item_search, parent, false);

      } else {
        itemView = inflater.inflate(R.layout.fm_listview_item_test, parent, false);

      }
      holder1.image = (ImageView) itemView.findViewById(R.id.fm_near_img);
      holder1.playMark = (ImageView) itemView.findViewById(R.id.fm_near_play_mark);
      holder1.channelName = (TextView) itemView.findViewById(R.id.fm_near_channel_name);
      holder1.channelHz = (TextView) itemView.findViewById(R.id.fm_near_channel_hz);
      holder1.programName = (TextView) itemView.findViewById(R.id.fm_near_program_name);
      holder1.moreButton = (ImageView) itemView.findViewById(R.id.fm_near_more_btn_view);
      holder1.moreLayout = (View) itemView.findViewById(R.id.fm_near_more_layout);
      holder1.childView = itemView.findViewById(R.id.fm_list_item_child_view);
      holder1.childContentLayout = itemView.findViewById(R.id.fm_list_item_child_content_layout);
      holder1.collectView = (TextView) itemView.findViewById(R.id.fm_near_collect);
      holder1.showProgramView = (TextView) itemView.findViewById(R.id.fm_near_show_program);
      holder1.shareView = (TextView) itemView.findViewById(R.id.fm_near_share);
      holder1.peopleView = (TextView) itemView.findViewById(R.id.fm_near_people);
      holder1.collectLayout = (RelativeLayout) itemView.findViewById(R.id.fm_near_collect_layout);
      holder1.showProgramLayout = (RelativeLayout) itemView
          .findViewById(R.id.fm_near_show_program_layout);
      holder1.shareLayout = (RelativeLayout) itemView.findViewById(R.id.fm_near_share_layout);

      itemView.setTag(holder1);
      returnView = itemView;
    } else {
      holder1 = (ViewHolder) convertView.getTag();
      returnView = convertView;
    }
    // Clears any colour filter on the menu background each time the row is bound, so a recycled
    // view carries none over.
    holder1.childContentLayout.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_IN);
    // The open row's more button is unselected and every other row's is selected.
    // toggleSelectedState flips this on each tap.
    if (position == selectedPosition) {
      holder1.moreButton.setSelected(false);
    } else {
      holder1.moreButton.setSelected(true);
    }

    final ViewHolder holder = holder1;
    // Listeners are set again on every bind and capture this call's position and entry, so a
    // recycled view acts on the row it now shows.
    holder.moreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        if (listView != null) {
          toggleMoreMenu(position, listView, holder.collectView, holder.moreButton, entry);
          StatsReporter.getInstance(context).report(7, 0l, 0l, 0, 0);
        }
      }});

    holder.moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        if (listView != null) {
          toggleMoreMenu(position, listView, holder.collectView, holder.moreButton, entry);
          StatsReporter.getInstance(context).report(7, 0l, 0l, 0, 0);
        }
      }});

    // The playing bar appears when this channel is playing, and the pause bar when it is prepared
    // but not playing. Otherwise the mark is hidden. An OutOfMemoryError while setting the images
    // is swallowed, leaving the mark as it was.
    if (KGFmPlaybackServiceUtil.isPlaying() && KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioKey()) {
      try {
        holder.playMark.setImageResource(R.drawable.radio_ic_playing_bar_play);
        holder.playMark.setBackgroundResource(R.drawable.fm_channel_item_mark_round_bg);
        holder.playMark.setVisibility(View.VISIBLE);
      } catch (java.lang.OutOfMemoryError e) {
      }
    } else if (KGFmPlaybackServiceUtil.isKGFmPrepared() && !KGFmPlaybackServiceUtil.isPlaying() && KGFmPlaybackServiceUtil.getCurrentRadioId() == entry.getRadioKey()) {
      try {
        holder.playMark.setImageResource(R.drawable.radio_ic_playing_bar_pause);
        holder.playMark.setBackgroundResource(R.drawable.fm_channel_item_mark_round_bg);
        holder.playMark.setVisibility(View.VISIBLE);
      } catch (java.lang.OutOfMemoryError e) {
      }
    } else {
      holder.playMark.setVisibility(View.GONE);
    }

    holder.playMark.setTag(entry.getRecordId());
    holder.channelName.setText(entry.getRadioName());

    if (!TextUtils.isEmpty(entry.getFrequency())) {
      holder.channelHz.setText("FM " + entry.getFrequency());
      holder.channelHz.setVisibility(View.VISIBLE);
    } else {
      holder.channelHz.setVisibility(View.GONE);
    }
    // Builds the subtitle. Example: frequency "97.4" and no program name gives "FM 97.4" and then
    // "  |  " followed by the fixed live-program label. With no frequency, the separator is left
    // out.
    if (holder.channelHz.getVisibility() == View.VISIBLE) {
      holder.programName.setText("  |  ");
    } else {
      holder.programName.setText("");
    }
    if (TextUtils.isEmpty(entry.getProgramName())) {
      holder.programName.append("直播节目");
    } else {
      holder.programName.append(entry.getProgramName() + "");
    }
    // Caps the listener count display: 123456 shows as "99999+", and 99999 shows as is.
    if (entry.getListenerCount() > 99999) {
      holder.peopleView.setText("99999+");
    } else {
      holder.peopleView.setText(entry.getListenerCount() + "");
    }

    // Glide is tied to the fragment's lifecycle. It shows defaultLogo while loading and draws the
    // image with a round crop.
    Glide.with(fragment).load(entry.getImageUrl()).placeholder(defaultLogo)
    .transform(new BitmapTransformation[]{new RoundedCropTransformation(context, 0xFFEEEEEE, 0, 0, 0)}).into(holder.image);
    holder.collectLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        // The same IP gate as in playEntry, applied before the collect state changes.
        if (!IpCheckHelper.isIpForbidden()) {
          IpCheckHelper.showForbiddenTip(1010);
          return;
        }
        // The branch depends on the state in CollectManager before the click. This handler updates
        // only the label, icon, collected flag, toast and statistics. It reads the collection but
        // does not write to it.
        if (CollectManager.getInstance().isCollect(entry.getRadioKey())) {
          // Closes the open menu with no animation listener before the label is changed.
          collapseItem(position, listView, holder.moreButton, null);
          holder.collectView.setText(context.getString(R.string.fm_favourite));
          holder.collectView.setCompoundDrawablesWithIntrinsicBounds(
              context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null,
              null, null);
          collected = false;
          Toast.makeText(context.getApplicationContext(), R.string.fm_collect_cancel_tip,
              Toast.LENGTH_SHORT).show();
          v.postDelayed(new Runnable() {
            public void run() {
            }
          }, 300L);
          // The last statistics argument is 2 here for cancelling a collect, and 1 in the other
          // branch for collecting.
          StatsReporter.getInstance(context).report(5, 0l, 0l, 0, 2);
        } else {
          collapseItem(position, listView, holder.moreButton, null);
          holder.collectView.setText(context.getString(R.string.fm_favourite_cancel));
          holder.collectView.setCompoundDrawablesWithIntrinsicBounds(
              context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null,
              null);
          collected = true;
          Toast.makeText(context.getApplicationContext(), R.string.fm_collect_success_tip,
              Toast.LENGTH_SHORT).show();
          v.postDelayed(new Runnable() {
            public void run() {
            }
          }, 300L);
          StatsReporter.getInstance(context).report(5, 0l, 0l, 0, 1);
        }
      }});
    holder.showProgramLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        try {
          DataCollector.getForeCollector().onClick(view);
        } catch (Throwable e) {
        }
        // Closes the menu first. When online, ProgramFragment is then started 350 ms later through
        // a runnable posted on the clicked view, with the channel's radioName and radioKey in the
        // bundle.
        collapseItem(position, listView, holder.moreButton, null);
        if (!LoginManager.isOnlineMode()) {
          SystemUtils.showOfflineModeTip(context);
        } else {
          final Bundle bundle = new Bundle();
          bundle.putString("radioName", entry.getRadioName());
          bundle.putLong("radioKey", entry.getRadioKey());
          view.postDelayed(new Runnable() {
            public void run() {
              fragment.startFragmentWithTarget(fragment.getCurrentFragment(), ProgramFragment.class,
                  bundle, false, true);
            }
          }, 350L);
        }
      }});
    holder.shareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        try {
          DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        // Blocks repeated taps on this view for 400 ms.
        SystemUtils.preventRepeatClick(v, 400);
        // This action runs only in onAnimationEnd, after the menu has closed. It repeats the
        // online check and then calls playEntry, which runs its own checks before opening the
        // channel's detail page.
        collapseItem(position, listView, holder.moreButton, new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            if (!LoginManager.isOnlineMode()) {
              SystemUtils.showOfflineModeTip(context);
            } else {
              playEntry(entry);
            }
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
      }});
    try {
      // Sets the open row's collect label from the shared collected flag. Child-view visibility
      // and button rotation change only when ListItemAnimator2.isExpanded reports false for this
      // position.
      if (selectedPosition == position) {
        if (collected) {
          holder.collectView.setText(context.getString(R.string.fm_favourite_cancel));
          holder.collectView.setCompoundDrawablesWithIntrinsicBounds(
              context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null,
              null);
        } else {
          holder.collectView.setText(context.getString(R.string.fm_favourite));
          holder.collectView.setCompoundDrawablesWithIntrinsicBounds(
              context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null,
              null, null);
        }
        if (!ListItemAnimator2.isExpanded(position)) {
          holder.childView.setVisibility(View.VISIBLE);
          ImageUtil.rotateView(holder.moreButton, 180f);
        }
      } else {
        if (!ListItemAnimator2.isExpanded(position)) {
          holder.childView.setVisibility(View.GONE);
          ImageUtil.rotateView(holder.moreButton, 0f);
        }
      }
    } catch (java.lang.OutOfMemoryError e) {
    }
    return returnView;
  }

  /**
   * Caches the row's subviews in the view tag so that recycled rows skip findViewById.
   */
  static class ViewHolder {
    ImageView image;
    ImageView playMark;
    TextView channelName;
    TextView channelHz;
    TextView programName;
    ImageView moreButton;
    View moreLayout;
    View childView;
    View childContentLayout;
    TextView collectView;
    TextView showProgramView;
    TextView shareView;
    TextView peopleView;
    RelativeLayout collectLayout;
    RelativeLayout showProgramLayout;
    RelativeLayout shareLayout;
  }

  private void toggleMoreMenu(int position, ListView listView, TextView tvCollect,
      final ImageView btnMore, RadioEntry item) {

    // Returns early for a negative position. Any other position goes on to change the menu state.
    if ((position < 0) || (position > getCount())) {
      return;
    }
    int last = -1;
    // Trace: with the menu open at 2, a tap on 5 gives last = 2 and selectedPosition = 5, and
    // animateItem(5, 2) runs. A second tap on 5 gives selectedPosition = -1, last = 5 and position
    // = -1, and animateItem(-1, 5) runs.
    if (position != selectedPosition) {
      if (selectedPosition >= 0) {
        last = selectedPosition;
      }
      selectedPosition = position;
    } else {
      selectedPosition = -1;
      last = position;
      position = -1;
    }
    // Reads the row's collect state from CollectManager and stores it in collected, which getView
    // uses to redraw the open row's label.
    if (item != null && tvCollect != null) {
      if (CollectManager.getInstance().isCollect(item.getRadioKey())) {
        tvCollect.setText(context.getString(R.string.fm_favourite_cancel));
        tvCollect.setCompoundDrawablesWithIntrinsicBounds(
            context.getResources().getDrawable(R.drawable.fm_list_item_collect_icon), null, null,
            null);
        collected = true;
      } else {
        tvCollect.setText(context.getString(R.string.fm_favourite));
        tvCollect.setCompoundDrawablesWithIntrinsicBounds(
            context.getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon), null, null,
            null);
        collected = false;
      }
    }
    ListItemAnimator.animateItem(position, last, listView);
    // Flips the tapped row's more button, then refreshes so every row is redrawn from the new
    // selectedPosition.
    toggleSelectedState(btnMore);
    notifyDataSetChanged();
  }

  final void collapseItem(int position, ListView listView, final ImageView moreButton,
      final Animation.AnimationListener l) {

    // With a negative position only the refresh runs, so the animation listener is never called.
    // The share action relies on this listener, so it does nothing in that case.
    if (position >= 0) {
      ListItemAnimator.animateItem(-1, position, listView, l);
      selectedPosition = -1;
      toggleSelectedState(moreButton);
    }
    notifyDataSetChanged();
  }

  public void clearSelection() {
    selectedPosition = -1;
    notifyDataSetChanged();
  }

  /**
   * Stores the flag for the open row's label. It refreshes only when the position differs from
   * initialPosition.
   */
  public void updateCollectState(boolean isCollect, int position) {
    collected = isCollect;
    if (position != initialPosition) {
      notifyDataSetChanged();
    }

  }

  /**
   * Flips the view's selected state, which getView also sets when a row is bound.
   */
  private void toggleSelectedState(ImageView iv) {
    if (iv.isSelected()) {
      iv.setSelected(false);
    } else {
      iv.setSelected(true);
    }
  }

  /**
   * Affects only views inflated after this call.
   */
  public void setSearchMode(boolean searchMode) {
    this.searchMode = searchMode;
  }
}
