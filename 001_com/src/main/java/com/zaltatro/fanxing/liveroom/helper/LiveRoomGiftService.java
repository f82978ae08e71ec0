/*
 * Keeps one instance that, when the class is first used, restores from FxPreferences the last gift
 * choice for the live room, the star interview and two kinds of PK room. Each choice is a species
 * (category), a gift id, a gift type and an amount, which default to 0, -1, -1 and 1 when nothing
 * is stored. The constructor also builds fixed lists of amount options.
 */
package com.zaltatro.fanxing.liveroom.helper;

import com.zaltatro.fanxing.base.FxPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

/**
 * 声明周期同应用一致,维护直播间、明星访谈、PK 房中与礼物相关的状态
 *
 */
public class LiveRoomGiftService {

    /**
     * Created while the class is first being initialised, so the preference reads in the
     * constructor run on whichever thread first touches this class.
     */
    private static final LiveRoomGiftService instance = new LiveRoomGiftService();

    // 直播赠送类礼物数目选择状态
    private LinkedList<String> liveNumberOptions;
    private LinkedList<String> starNumberOptions;
    private LinkedList<String> pkNumberOptions;
    private LinkedList<String> operationNumbers;

    private int giftSpecies = 0;// 选中礼物类别
    private int liveSelectedGiftId = -1;// 类别中选中礼物Id
    private int liveSelectedGiftType = -1;// 选中礼物Type
    private long liveSelectedAmount = 1;// 选中礼物数量
    private int starSelectedGiftId = -1;// 类别中选中礼物Id
    private int starSelectedGiftType = -1;// 选中礼物Type
    private int starSelectedAmount = 1;// 选中礼物数量
    private int starSpecies = 0;// 选中礼物类别


    private int pkNormalSpecies = 0;
    private int pkNormalSelectedId = -1;
    private int pkNormalSelectedType = -1;
    private long pkNormalSelectedAmount = 1;

    /**
     * These three fields have no initialiser, but loadPreferences always sets them, to -1, -1 and
     * 1 when nothing is stored.
     */
    private int pkLiveSelectedId;
    private int pkLiveSelectedType;
    private int pkLiveSelectedAmount;

    /**
     * Source-retention annotation with no members; the compiler drops it, so it carries nothing at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveRoomNumOperation {

    }

    /**
     * Private, so the static instance is the only object and the preferences are read once per
     * process.
     */
    private LiveRoomGiftService() {
        loadPreferences();
    }

    private void loadPreferences() {
        // 直播赠送类礼物状态
        giftSpecies = FxPreferences.getInstance().getInt("LIVEROOM_GIFT_SPECIES", 0);
        liveSelectedGiftId = FxPreferences.getInstance().getInt("LIVEROOM_GIFT_SELECTED_ID", -1);
        liveSelectedGiftType = FxPreferences.getInstance().getInt("LIVEROOM_GIFT_SELECTED_TYPE", -1);
        // The live-room amount is read with getLong, while the star interview amount is read with
        // getInt.
        liveSelectedAmount = FxPreferences.getInstance().getLong("LIVEROOM_GIFT_SELECTED_AMOUT", 1L);

        starSpecies = FxPreferences.getInstance().getInt("STARINTERVIEW_GIFT_SPECIES", 0);
        starSelectedGiftId = FxPreferences.getInstance().getInt("STARINTERVIEW_GIFT_SELECTED_ID", -1);
        starSelectedGiftType = FxPreferences.getInstance().getInt("STARINTERVIEW_GIFT_SELECTED_TYPE", -1);
        starSelectedAmount = FxPreferences.getInstance().getInt("STARINTERVIEW_GIFT_SELECTED_AMOUT", 1);

        pkNormalSpecies = FxPreferences.getInstance().getInt("PKROOM_NORMAL_GIFT_SELECTED_SPECIES", 0);
        pkNormalSelectedId = FxPreferences.getInstance().getInt("PKROOM_NORMAL_GIFT_SELECTED_ID", -1);
        pkNormalSelectedType = FxPreferences.getInstance().getInt("PKROOM_NORMAL_GIFT_SELECTED_TYPE", -1);
        // Stored and read as an int and then widened into the long field, so a stored 20 comes
        // back as 20L.
        pkNormalSelectedAmount = FxPreferences.getInstance().getInt("PKROOM_NORMAL_GIFT_SELECTED_AMOUNT", 1);

        pkLiveSelectedId = FxPreferences.getInstance().getInt("PKLIVEROOM_GIFT_SELECTED_ID", -1);
        pkLiveSelectedType = FxPreferences.getInstance().getInt("PKLIVEROOM_GIFT_SELECTED_TYPE", -1);
        pkLiveSelectedAmount = FxPreferences.getInstance().getInt("PKLIVEROOM_GIFT_SELECTED_AMOUT", 1);

        // Runs after the preference reads and only appends to the lists, so it must run once or
        // every option would appear twice.
        initNumberOptions();
    }


    /**
     * The three gift amount lists get the same five entries, 1, 10, 100, 1314 and a final text
     * label. The operation list gets 1, 5, 10, 15 and 20, with no text entry.
     */
    private void initNumberOptions() {
        if (liveNumberOptions == null) {
            liveNumberOptions = new LinkedList<>();
        }
        liveNumberOptions.add("1");
        liveNumberOptions.add("10");
        liveNumberOptions.add("100");
        liveNumberOptions.add("1314");
        // This entry is a word, not a number, so code that parses these options as amounts must
        // handle it on its own.
        liveNumberOptions.add("更多");

        if (starNumberOptions == null) {
            starNumberOptions = new LinkedList<>();
        }
        starNumberOptions.add("1");
        starNumberOptions.add("10");
        starNumberOptions.add("100");
        starNumberOptions.add("1314");
        starNumberOptions.add("更多");

        if (pkNumberOptions == null) {
            pkNumberOptions = new LinkedList<>();
        }
        pkNumberOptions.add("1");
        pkNumberOptions.add("10");
        pkNumberOptions.add("100");
        pkNumberOptions.add("1314");
        pkNumberOptions.add("更多");

        if (operationNumbers == null) {
            operationNumbers = new LinkedList<>();
        }

        operationNumbers.add("1");
        operationNumbers.add("5");
        operationNumbers.add("10");
        operationNumbers.add("15");
        operationNumbers.add("20");
    }


}
