/*
 * Binds a plain settings row whose right side is laid out by key. Three keys hide view 16908312
 * and push the summary toward the right edge, while all other keys keep that view and get fixed
 * margins. A separate summary string and an optional icon are drawn into the sub_summary and
 * next_to_text_icon views on each bind. setIconResId rebinds at once, but setSummary only stores
 * its text until refresh or another rebind.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.viper.R;

public class KGPreference extends Preference
{
  private Context context;
  /**
   * The empty default leaves sub_summary transparent until setSummary gives it text.
   */
  private String summary = "";
  private boolean showIcon = false;
  private int iconResId;

  public KGPreference(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    setWidgetLayoutResource(R.layout.preference_widget_common);
  }

  public KGPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    setWidgetLayoutResource(R.layout.preference_widget_common);
  }

  public KGPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.context = paramContext;
    setWidgetLayoutResource(R.layout.preference_widget_common);
  }

  @Override
  protected void onBindView(View paramView)
  {
    super.onBindView(paramView);
    // The update-check, rating and clear-chat-record keys get the same layout as KGListPreference.
    // The summary's right margin becomes preference_childitem_marginright plus a third of the
    // first child's background width, so 30 px and 48 px give 46 px.
    if ((getKey().equals(this.context.getResources().getString(R.string.st_check_update_key))) || (getKey().equals(this.context.getResources().getString(R.string.st_give_kugou_good_comment_key))) || (getKey().equals(this.context.getResources().getString(R.string.st_clear_chat_record_key)))) {
      int n = ((LinearLayout)paramView.findViewById(16908312)).getChildAt(0).getBackground().getIntrinsicWidth();
      paramView.findViewById(16908312).setVisibility(8);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)paramView.findViewById(R.id.sub_summary).getLayoutParams();
      localLayoutParams.setMargins(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.preference_childitem_marginright) + n / 3, 0);
      localLayoutParams.addRule(11);
      paramView.findViewById(R.id.sub_summary).setLayoutParams(localLayoutParams);
    }
    else {
      // All other keys show view 16908312 again. The clear-cache and auto-greeting keys get a
      // fixed 20 px right margin, and the rest get none.
      paramView.findViewById(16908312).setVisibility(0);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)paramView.findViewById(R.id.sub_summary).getLayoutParams();
      if ((getKey().equals(this.context.getResources().getString(R.string.st_clear_cache_file_key))) || (getKey().equals(this.context.getResources().getString(R.string.st_auto_hello_kugou_key)))) 
        localLayoutParams.setMargins(0, 0, 20, 0);
      else {
        localLayoutParams.setMargins(0, 0, 0, 0);
      }
      // Passing 0 as the anchor clears any ALIGN_PARENT_RIGHT rule left on these layout params.
      localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
      paramView.findViewById(R.id.sub_summary).setLayoutParams(localLayoutParams);
    }
    TextView localObject = (TextView)paramView.findViewById(16908304);
    if (localObject != null) {
      // Only DOWNLOADED_FOLDER shows the standard summary view in the secondary text colour; every
      // other key turns it transparent.
      if (getKey().equals("DOWNLOADED_FOLDER"))
        ((TextView)localObject).setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
      else
        ((TextView)localObject).setTextColor(this.context.getResources().getColor(R.color.transparent));
    }
    TextView localObject2 = (TextView)paramView.findViewById(R.id.sub_summary);
    if (localObject2 != null) {
      // A null or empty summary leaves sub_summary in place but transparent.
      if (!TextUtils.isEmpty(summary)) {
        ((TextView)localObject2).setText(summary);
        ((TextView)localObject2).setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
      } else {
        ((TextView)localObject2).setTextColor(this.context.getResources().getColor(R.color.transparent));
      }

    }

    ImageView imageview = (ImageView)paramView.findViewById(R.id.next_to_text_icon);
    // Once setIconResId has run, the icon shows on every later bind of this instance, because
    // nothing resets showIcon.
    if(showIcon) {
    	imageview.setImageResource(iconResId);
    	imageview.setVisibility(View.VISIBLE);
    } else {
    	imageview.setVisibility(View.GONE);
    }
  }
  
  public void setIconResId(int iconResourceId) {
    this.iconResId = iconResourceId;
    showIcon = true;
    notifyChanged();
  }
  
  /**
   * Stores the text for sub_summary only and does not trigger a rebind; call refresh to show it at
   * once.
   */
  public void setSummary(String content) {
    this.summary = content;
  }

  /** Rebinds the row, so a summary or icon set before shows. */
  public void refresh() {
    notifyChanged();
  }
}
