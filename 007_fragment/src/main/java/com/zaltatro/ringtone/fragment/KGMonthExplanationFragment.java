/*
 * Shows a monthly colour-ringtone plan explanation screen and marks its title when the user's
 * phone number is already subscribed. On creation it inflates a layout, fills it with one
 * title-and-text block per section, then configures the title bar. It sends a message to the
 * background handler to query the subscription status for the stored phone number. The resulting
 * title string comes back through the UI handler and replaces the title-bar text.
 */
package com.zaltatro.ringtone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.resource.R;
import com.zaltatro.ringtone.model.ColorRingtoneResult;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.util.RingtonePrefs;

public class KGMonthExplanationFragment extends RingtoneBaseFragment {
    private LinearLayout mainLayout;
    private ExplanationItem explanationAdapter;
    private ScrollView scrollView;
    private RingtoneLoader orderManager;
    private String[] titles;
    private String[] contents;
    /**
     * Message code for the background status query; handleBackgroundMessage switches on it.
     */
    private final int loadWhat = 16;
    /**
     * Message code for the UI-side title update; handleMessage switches on it.
     */
    private final int updateWhat = 256;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ring_activity_month_explanation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be bound before populateItems adds children to mainLayout.
        // populateItems must create orderManager before setupToolbar posts loadWhat, whose handler
        // calls it.
        bindViews();
        populateItems();
        setupToolbar();
    }

    private void bindViews() {
        mainLayout = (LinearLayout) findViewById(R.id.month_explanation_main_layout);
        scrollView = (ScrollView) findViewById(R.id.month_explanation_scroll_view);
    }

    private void setupToolbar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("炫铃包月");
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        // Starts the status query; until it answers, the plain title set above stays visible.
        sendEmptyBackgroundMessage(loadWhat);
        // tapping the title bar scrolls back to the top
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the ScrollView that wraps mainLayout, so long sections can be left by
                // one tap.
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void populateItems() {
        orderManager = new RingtoneLoader();
        explanationAdapter = new ExplanationItem(getActivity());
        // titles and contents are paired by index and must be the same length. The loop below
        // indexes titles by contents.length, so a shorter titles array would throw.
        titles = new String[]{"业务介绍", "服务须知", "联系方式", "常见问题"};
        contents = new String[]{" “声悦炫铃5元包月”是中国联通与声悦音乐联合推出的炫铃包月业务，旨在为联通用户和声悦音乐用户提供更自由，更个性，更方便的炫铃订购业务，具备以下特点：\n" +
                "•    4G用户和2、3G免功能费的4个省（广东、上海、甘肃、吉林）免收炫铃基础功能费；\n" +
                "•    庞大的炫铃库供支持；\n" +
                "•    免费无限量的订购，想换就换；",
                "•   “声悦炫铃”包月资费：5元/月。\n" +
                "•    用户订购业务当天生效，包月权益按自然月为用户提供服务；\n" +
                "•    订购用户月末如不退订，次月1日系统自动扣除包月费用；\n" +
                "•    用户当月重复开通、退订，只收取一次费用；\n" +
                "•    包月产品退订，从次月起不再计费；\n" +
                "•    当月退订成功后，将不再享受业务内免费购买炫铃特权。\n" +
                "•    退订方法：发送短信“TDKGXL”到10655158按照短信提示操作即可退订。或拨打10010转人工进行增值业务退订。或登陆10010官网进行自助业务退订。退订成功后，不再享受业务内免费购买炫铃特权。",
                "用户在使用声悦炫铃包月业务过程中有任何意见或建议，可选择以下反馈途径：\n" +
                        "电话：000-55550123\n" +
                        "qq：100000001\n" +
                        "客服邮箱：support@ringtone.example",
                "1、什么是声悦炫铃5元包月？\n" +
                        "答：“声悦炫铃5元包月”是中国联通与声悦音乐联合推出的炫铃包月业务，旨在为联通用户和声悦音乐用户提供更自由，更个性，更方便的炫铃订购业务。订购后每个月可以免费无限量订购炫铃。\n" +
                        " \n" +
                        "2、声悦炫铃5元包月”如何收费？\n" +
                        "答：“声悦炫铃5元包月”为包月计费，资费为5元/月，用户订购即扣费。订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。当月退订成功后，不再享受业务内免费购买炫铃特权。\n" +
                        " \n" +
                        "3、什么是“炫铃基础功能”\n" +
                        "答：只有开通了炫铃功能，才能设置炫铃。（炫铃服务为包月收费业务，参考资费5元/月）\n" +
                        " \n" +
                        "4、单独设置炫铃的资费是多少\n" +
                        "答：开通炫铃包月后，设置炫铃不再收取费用，并且不限次数。\n" +
                        " \n" +
                        "5、如何查看是否订购成功？\n" +
                        "答：您若已订购“声悦炫铃5元包月”，再下次订购的时候提示中单首炫铃资费价格会显示“免费”。您还可以在查看自己手机号订购业务中看是否已订购。\n" +
                        " \n" +
                        "6、如何退订？\n" +
                        "答：您可以发送短信“TDKGXL”到10655158按照短信提示操作即可退订。或拨打10010转人工进行增值业务退订。或登陆10010官网进行自助业务退订。退订成功后，则不再享受业务内免费购买炫铃特权。\n" +
                        " \n" +
                        "7、如果已经开通“声悦炫铃5元包月”，却无法正常使用怎么办？\n" +
                        "答：您可以拨打我们的客服热线000-55550123 (工作日9:30~18:30)，QQ联系客服（QQ号：100000001），或发送您的情况客服邮箱support@ringtone.example，我们会及时为您核实处理。\n" +
                        " \n" +
                        "8、开通“声悦炫铃5元包月”后，可以赠送炫铃吗？\n" +
                        "答：开通“声悦炫铃5元包月”后，无法赠送炫铃。\n" +
                        " \n" +
                        "9、如果关闭了炫铃基础业务，是否会导致炫铃包月无法使用？\n" +
                        "答：是的。"};

        // Each pass inflates a fresh view and appends it, so sections appear in array order, top
        // to bottom.
        for (int i = 0; i < contents.length; i++) {
            // Full-width punctuation and spaces are normalised before display, e.g. a full-width
            // colon becomes ':'.
            String content = toHalfWidth(contents[i]);
            mainLayout.addView(explanationAdapter.createItem(titles[i], content));
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case loadWhat:
                // A null result, or any open status other than SUCCESS, leaves the default title
                // unchanged.
                ColorRingtoneResult ordinary = orderManager.queryMonthlyStatus(getActivity(),
                        RingtonePrefs.getPhoneNumber(getActivity()));
                String title = "炫铃包月";
                if (ordinary != null && ordinary.getOpenStatus() == ColorRingtoneResult.SUCCESS) {
                    title = "炫铃包月（已订购）";
                }
                // The title string is carried in message.obj to the UI handler, which changes the
                // title bar in handleMessage.
                Message message = uiHandler.obtainMessage(updateWhat);
                message.obj = title;
                sendUiMessage(message);
                break;

        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case updateWhat:
                // The cast relies on updateWhat messages always carrying the String built in
                // handleBackgroundMessage.
                String name = (String) msg.obj;
                getTitleDelegate().setTitle(name);
                break;
        }
    }

    /** Converts full-width characters (and the ideographic space) to their half-width forms. */
    public static String toHalfWidth(String src) {
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space (12288) maps to an ordinary space (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // The full-width block 65281..65374 maps to ASCII 33..126 by subtracting 65248. For
            // example, full-width '１' (65297) becomes '1' (49). Characters outside the block, such
            // as Chinese text, are left as they are.
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Builds one section view per call. Its fields hold only the most recently created item, so
     * callers must use the returned layout.
     */
    class ExplanationItem {
        private Context context;
        private LinearLayout itemLayout;
        private TextView titleView;
        private TextView contentView;

        public ExplanationItem(Context context) {
            this.context = context;
        }

        public LinearLayout createItem(String title, String content) {
            // A new layout is inflated on every call, so the returned views are never shared
            // between sections.
            itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ring_activity_month_explanation_text, null, false);
            titleView = (TextView) itemLayout.findViewById(R.id.month_explanation_title);
            contentView = (TextView) itemLayout.findViewById(R.id.month_explanation_content);
            titleView.setText(title);
            contentView.setText(content);
            return itemLayout;
        }

    }
}
