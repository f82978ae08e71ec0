/*
 * Checkbox preference whose row hides the standard checkbox and shows a custom sliding switch; for
 * most keys the switch state lives in settings singletons, not in this preference's own value. On
 * each bind the switch is set from the setting named by the preference key. Its click handler
 * flips that setting, updates the switch and, for some keys, notifies helpers, the event bus or
 * the registered listeners. The bind also fills an optional side text and a red-dot marker from
 * fields that the public setters change. The sub-checkbox listener must be set before a bind to
 * seed the switch for its key.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class KGCheckBoxPreference extends CheckBoxPreference {

    private boolean nextTextVisible = false;
    private String nextText = "";
    /**
     * Kept for resource lookups and for building the traffic dialog.
     */
    private Context context;
    private View.OnClickListener textClickListener;
    private boolean redPointVisible = false;
    private OnStateChangedListener stateListener;
    private OnSubCheckboxListener subCheckListener;
    private boolean commentSwitchChecked = false;
    private OnActionClickListener actionListener;
    /**
     * Switch found by the latest bind; null before the first bind or when the layout has none.
     */
    private KGSlideMenuSkinLayout subCheckbox;

    public KGCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
        // Every constructor installs this widget layout, which supplies the switch and the
        // optional text and red-dot views.
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public void setStateListener(OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setSubCheckListener(OnSubCheckboxListener listener) {
        this.subCheckListener = listener;
    }

    public void setActionListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkboxView = view.findViewById(android.R.id.checkbox);
        // Hidden after CheckBoxPreference has set it, so what the user sees is the switch, not
        // mChecked.
        if (checkboxView != null && checkboxView instanceof Checkable) {
            checkboxView.setVisibility(View.GONE);
        }
        final KGSlideMenuSkinLayout subView = (KGSlideMenuSkinLayout) view.findViewById(R.id.sub_checkbox);
        // Remembered for getSubCheckbox and setCommentSwitchChecked.
        subCheckbox = subView;
        if (subView != null) {
            subView.setSpecialPagePaletteEnable(true);
            subView.setVisibility(View.VISIBLE);
            // getKey() is dereferenced directly, so the preference needs a key when the layout has
            // the switch. Keys not listed leave the switch as the layout inflated it.
            if (getKey().equals("AUTO_DOWNLOAD_SONG")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isAutoDownloadSong());
            } else if (getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isAutoDownloadAvatar());
            } else if (getKey().equals("AUTO_ROTATE_ICON")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isAutoRotateIcon());
            } else if (getKey().equals("AUTO HELLO KUGOU_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isFeatureOff());
            } else if (getKey().equals("ALLOW_HEADSET")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isAllowHeadset());
            } else if (getKey().equals("NOTIFICATION_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isNotificationEnabled());
            } else if (getKey().equals("SOUND_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isSoundEnabled());
            } else if (getKey().equals("VIBRATION_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isVibrationEnabled());
            } else if (getKey().equals("REDTIPS_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isRedTipsEnabled());
            } else if (getKey().equals("STRANGE_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isStrangeEnabled());
            } else if (getKey().equals("FXFOLLOW_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isFxFollowEnabled());
            } else if (getKey().equals("SPECIAL_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isSpecialEnabled());
            } else if (getKey().equals("filter_time")) {
                subView.setChecked(SettingPreferences.getInstance().isFilterTime());
            } else if (getKey().equals("LISTENRANKING_KEY")) {
                // Without a listener the switch keeps its previous state.
                if (subCheckListener != null) {
                    subView.setChecked(subCheckListener.isSubChecked());
                }
            } else if (getKey().equals("MOBILE_TRAFFIC_NOTICE")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isMobileTrafficNotice());
            } else if (getKey().equals("COMMENT_SWITCH_KEY")) {
                // Uses the value last passed to setCommentSwitchChecked.
                subView.setChecked(commentSwitchChecked);
            } else if (getKey().equals("AUTO HELLO KUGOU_SWITCH_KEY")) {
                subView.setChecked(AudioSettingsPreferences.getInstance().isFeatureOff());
            }

            // Redraws the switch after its state is set.
            subView.updateSkin();

            // A new listener is installed on each bind; it reads the key and the stored settings
            // at click time.
            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getKey().equals("AUTO_DOWNLOAD_SONG")) {
                        // This key is not toggled here; the action listener decides, and the next
                        // bind reseeds the switch from the stored setting.
                        if (actionListener != null) {
                            actionListener.onActionClick();
                        }
                    } else if (getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
                        // Common pattern: read the stored value, invert it, show it, store it.
                        // Example: stored true gives flag false, the switch turns off and false is
                        // saved.
                        boolean flag = !AudioSettingsPreferences.getInstance().isAutoDownloadAvatar();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setAutoDownloadAvatar(flag);
                    } else if (getKey().equals("AUTO_ROTATE_ICON")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isAutoRotateIcon();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setAutoRotateIcon(flag);
                        // Toggling either way clears a shown red dot; hideRedPoint requests a
                        // rebind.
                        if (redPointVisible) {
                            hideRedPoint();
                        }
                    } else if (getKey().equals("AUTO HELLO KUGOU_SWITCH_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isFeatureOff();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setAutoHelloKugou(flag);
                    } else if (getKey().equals("ALLOW_HEADSET")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isAllowHeadset();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setAllowHeadset(flag);
                    } else if (getKey().equals("NOTIFICATION_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isNotificationEnabled();
                        subView.setChecked(flag);
                        // The notification helper is updated before the stored setting, and the
                        // state listener hears the new value last.
                        NotificationHelper.getInstance().setNotificationEnabled(flag);
                        AudioSettingsPreferences.getInstance().setNotificationEnabled(flag);
                        if (stateListener != null) {
                            stateListener.onStateChanged(flag);
                        }
                    } else if (getKey().equals("SOUND_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isSoundEnabled();
                        subView.setChecked(flag);
                        NotificationHelper.getInstance().setSoundEnabled(flag, null);
                        AudioSettingsPreferences.getInstance().setSoundEnabled(flag);
                    } else if (getKey().equals("VIBRATION_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isVibrationEnabled();
                        subView.setChecked(flag);
                        NotificationHelper.getInstance().setVibrationEnabled(flag);
                        AudioSettingsPreferences.getInstance().setVibrationEnabled(flag);
                    } else if (getKey().equals("REDTIPS_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isRedTipsEnabled();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setRedTipsEnabled(flag);
                        // Subscribers on the default EventBus receive a refresh event carrying the
                        // new value.
                        EventBus.getDefault().post(new MsgRefreshEvent(flag));
                    } else if (getKey().equals("STRANGE_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isStrangeEnabled();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setStrangeEnabled(flag);
                        EventBus.getDefault().post(new MsgRefreshEvent(true));
                    } else if (getKey().equals("FXFOLLOW_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isFxFollowEnabled();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setFxFollowEnabled(flag);
                    } else if (getKey().equals("SPECIAL_KEY")) {
                        boolean flag = !AudioSettingsPreferences.getInstance().isSpecialEnabled();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setSpecialEnabled(flag);
                    } else if (getKey().equals("filter_time")) {
                        boolean flag = !SettingPreferences.getInstance().isFilterTime();
                        subView.setChecked(flag);
                        SettingPreferences.getInstance().setFilterTime(flag);
                        if (stateListener != null) {
                            stateListener.onStateChanged(flag);
                        }
                    } else if (getKey().equals("LISTENRANKING_KEY")) {
                        if (subCheckListener != null) {
                            // The listener gets the switch itself and handles any change to its
                            // state.
                            subCheckListener.onSubCheckboxClick(subView);
                        }
                    } else if (getKey().equals("MOBILE_TRAFFIC_NOTICE")) {

                        boolean flag = !AudioSettingsPreferences.getInstance().isMobileTrafficNotice();
                        subView.setChecked(flag);
                        AudioSettingsPreferences.getInstance().setMobileTrafficNotice(flag);
                        // Turning the notice on sets traffic protection; turning it off shows an
                        // explanatory dialog and clears protection.
                        if (flag) {
                            CommonSettingPrefs.getInstance().setTrafficProtected(true);
                        } else {
                            showCloseMobileTrafficDialog();
                            CommonSettingPrefs.getInstance().setTrafficProtected(false);
                        }
                    } else if (getKey().equals("COMMENT_SWITCH_KEY")) {
                        // Inverts the switch's own state instead of a stored setting; saving it is
                        // left to the state listener.
                        boolean flag = !subView.isChecked();
                        subView.setChecked(flag);
                        if (stateListener != null) {
                            stateListener.onStateChanged(flag);
                        }
                    }
                    // Runs for every key, including keys with no branch above.
                    subView.updateSkin();
                }
            });
        }
        TextView tv = (TextView) view.findViewById(R.id.next_to_text_txt);
        // A null listener clears an earlier click handler on the text.
        if (tv != null) {
            tv.setOnClickListener(textClickListener);
        }
        if (tv != null) {
            // An empty text keeps the layout's text but paints it with the transparent color
            // resource.
            if (!nextText.equals("")) {
                tv.setText(nextText);
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.transparent));
            }
        }

        // Visibility is only raised here; while nextTextVisible is false the layout's own
        // visibility stays.
        if (nextTextVisible && tv != null) {
            tv.setVisibility(View.VISIBLE);
        }

        ImageView redPoint = (ImageView) view.findViewById(R.id.iv_red_point_icon_image);
        if (redPoint != null) {
            // Follows redPointVisible, touching the view only between VISIBLE and GONE; a dot that
            // is INVISIBLE is left unchanged.
            if (redPointVisible) {
                if (redPoint.getVisibility() == View.GONE) {
                    redPoint.setVisibility(View.VISIBLE);
                }
            } else {
                if (redPoint.getVisibility() == View.VISIBLE) {
                    redPoint.setVisibility(View.GONE);
                }
            }
        }

    }

    private void showCloseMobileTrafficDialog() {
        // Shown only after the mobile traffic notice is switched off.
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessageRes(R.string.st_close_mobile_traffic_notice);
        dialog.setButtonMode(0);
        dialog.setMessage(context.getResources().getText(R.string.kg_dialog_i_have_known));
        dialog.show();
    }

    public void setNextText(String text) {
        // Applies only from the next bind, since it does not call notifyChanged; must not be null,
        // because the bind calls equals on it.
        nextText = text;
    }

    public void showRedPoint() {
        redPointVisible = true;
        // notifyChanged requests a rebind so the dot is drawn.
        notifyChanged();
    }


    public void hideRedPoint() {
        redPointVisible = false;
        notifyChanged();
    }

    public void showNextText() {
        nextTextVisible = true;
        notifyChanged();
    }

    public void setTextClickListener(View.OnClickListener listener) {
        textClickListener = listener;
        notifyChanged();
    }

    public KGSlideMenuSkinLayout getSubCheckbox() {
        return subCheckbox;
    }

    public void setCommentSwitchChecked(boolean isChecked) {
        // Stored for later binds and, when a switch is already bound, applied to it at once
        // without a rebind.
        commentSwitchChecked = isChecked;
        KGSlideMenuSkinLayout subCheckbox = this.subCheckbox;
        if (subCheckbox != null) {
            subCheckbox.setChecked(isChecked);
        }
    }

    /**
     * Called with the new switch state for the notification, time-filter and comment keys.
     */
    public interface OnStateChangedListener {
        void onStateChanged(boolean state);
    }

    public interface OnActionClickListener {
        void onActionClick();
    }

    /**
     * Lets the owner supply and change the switch state for the listening-ranking key.
     */
    public interface OnSubCheckboxListener {
        void onSubCheckboxClick(KGSlideMenuSkinLayout checkbox);

        boolean isSubChecked();
    }
}
