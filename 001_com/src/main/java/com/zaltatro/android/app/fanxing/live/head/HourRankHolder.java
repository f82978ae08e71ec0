/*
 * Fills the hour-rank header. After finding its views, it requests the first-place rank info and,
 * on reply, shows the title, subtitle and up to three circular avatars, or hides the section when
 * no info has ever arrived. The constructor runs bindViews before loadHourRank, and the bound flag
 * set by bindViews is what lets a load go out. Clicking the rank area reports position 2 to the
 * item action listener.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.hourrank.HourRankFirstInfo;
import com.zaltatro.android.app.fanxing.hourrank.HourRankRequester;
import com.zaltatro.android.app.fanxing.live.FxLiveListAdapter;
import com.zaltatro.fanxing.util.ImageUrlUtils;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

public class HourRankHolder {
    FxLiveListAdapter.ItemActionListener actionListener;
    /**
     * Becomes true only at the end of bindViews; loadHourRank sends no request until then.
     */
    boolean bound = false;
    /**
     * Last info received; a failed request keeps it, so earlier data stays on screen.
     */
    HourRankFirstInfo rankInfo;
    View rankLineView;
    View rankRootView;
    View rootView;
    TextView tipText;
    TextView titleText;
    ImageView topLogo1;
    ImageView topLogo2;
    ImageView topLogo3;

    public HourRankHolder(View rootView, FxLiveListAdapter.ItemActionListener actionListener) {
        this.rootView = rootView;
        this.actionListener = actionListener;
        bindViews();
        loadHourRank();
    }

    private void bindViews() {
        this.rankRootView = this.rootView.findViewById(R.id.fx_hour_rank_real);
        this.rankLineView = this.rootView.findViewById(R.id.fx_hour_rank_line);
        this.topLogo1 = (ImageView) this.rootView.findViewById(R.id.fx_hour_rank_user_logo1);
        this.topLogo2 = (ImageView) this.rootView.findViewById(R.id.fx_hour_rank_user_logo2);
        this.topLogo3 = (ImageView) this.rootView.findViewById(R.id.fx_hour_rank_user_logo3);
        this.titleText = (TextView) this.rootView.findViewById(R.id.fx_hour_rank_title);
        this.tipText = (TextView) this.rootView.findViewById(R.id.fx_hour_rank_tip);
        this.rankRootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (HourRankHolder.this.actionListener != null) {
                    HourRankHolder.this.actionListener.onPositionClick(2);
                }
            }
        });
        this.bound = true;
    }

    /**
     * Public so the owner can refresh; each call creates a new requester.
     */
    public void loadHourRank() {
        if (this.bound) {
            new HourRankRequester(this.rootView.getContext()).request(new HourRankRequester.HourRankCallback() {
                public void onLoaded(HourRankFirstInfo info) {
                    HourRankHolder.this.rankInfo = info;
                    HourRankHolder.this.renderHourRank();
                }

                // Renders with whatever info is already held, so a first failure leaves it null
                // and hides the section.
                public void onFailed() {
                    HourRankHolder.this.renderHourRank();
                }
            });
        }
    }

    public void renderHourRank() {
        if (this.rankInfo != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, and the divider line follows the rank area.
            this.rankRootView.setVisibility(0);
            this.rankLineView.setVisibility(0);
            StringBuilder titleBuilder = new StringBuilder();
            // An empty or null title falls back to the default heading, and the subtitle below
            // does the same.
            if (TextUtils.isEmpty(this.rankInfo.getTitle())) {
                titleBuilder.append("主播小时榜");
            } else {
                titleBuilder.append(this.rankInfo.getTitle());
            }
            this.titleText.setText(titleBuilder);
            if (TextUtils.isEmpty(this.rankInfo.getSubhead())) {
                this.tipText.setText("主播本小时的星光票排名");
            } else {
                this.tipText.setText(this.rankInfo.getSubhead());
            }
            // With no top-three list, the text is shown but the avatars keep whatever they showed
            // before.
            if (this.rankInfo.getTopThree() != null && this.rankInfo.getTopThree().size() > 0) {
                // Index i picks the avatar view, so only the first three entries are drawn; with
                // two entries, topLogo3 is left unchanged.
                for (int i = 0; i < this.rankInfo.getTopThree().size(); i++) {
                    // Each logo URL goes through ImageUrlUtils with the size string "85x85" before
                    // Glide loads it with a placeholder and a circle crop.
                    String userLogoUrl = ImageUrlUtils.processUserLogo(((HourRankFirstInfo.TopThreeBean) this.rankInfo.getTopThree().get(i)).getUserLogo(), "85x85");
                    switch (i) {
                        case 0:
                            com.bumptech.glide.Glide.with(this.rootView.getContext()).load(userLogoUrl).placeholder((int) R.drawable.fx_icon_user_image_default_blue).transform(new CircleCropTransformation(this.rootView.getContext())).into(this.topLogo1);
                            break;
                        case 1:
                            com.bumptech.glide.Glide.with(this.rootView.getContext()).load(userLogoUrl).placeholder((int) R.drawable.fx_icon_user_image_default_blue).transform(new CircleCropTransformation(this.rootView.getContext())).into(this.topLogo2);
                            break;
                        case 2:
                            com.bumptech.glide.Glide.with(this.rootView.getContext()).load(userLogoUrl).placeholder((int) R.drawable.fx_icon_user_image_default_blue).transform(new CircleCropTransformation(this.rootView.getContext())).into(this.topLogo3);
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            return;
        }
        this.rankRootView.setVisibility(8);
        this.rankLineView.setVisibility(8);
    }
}
