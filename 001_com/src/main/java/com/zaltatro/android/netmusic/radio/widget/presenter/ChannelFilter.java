/*
 * Reshapes a channel class result in place. Classes are reordered to follow primaryTags, with
 * unlisted classes and the 儿童 and 综艺 classes dropped. The channel list is then rebuilt, grouped in
 * that class order, without channels whose id appears in excludedChannelIds. filterChannels also
 * stores the incoming channel list, before exclusion, in a static field; getRecommendChannels
 * reads that field, so it returns channels only after filterChannels has seen a result with
 * channels. Recommended entries are clones of channels whose names match secondaryTags, relabelled
 * as the 推荐 class.
 */
package com.zaltatro.android.netmusic.radio.widget.presenter;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelFilter {

    private static List<String> primaryTags = Arrays.asList("最近", "推荐", "语言", "风格", "DJ", "场景", "心情", "主题", "乐器", "人群", "运动", "儿童", "综艺");
    private static List<String> secondaryTags = Arrays.asList("古典音乐", "中文经典", "发烧女声", "百听不厌英文歌", "安静", "轻音乐", "世界级热门单曲", "爵士");
    private static List<String> languageTags = Arrays.asList("怀旧粤语", "怀旧华语", "欧美", "闽南语", "粤语", "百听不厌英文歌");
    /**
     * Set only by filterChannels and shared by every caller through static state.
     */
    private static ArrayList<Channel> cachedChannels = null;

    private static List<Integer> excludedChannelIds = Arrays.asList(22, 18, 21, 193, 40, 1040, 1038, 1036, 1032,
                                                                    1030, 1028, 594, 579, 578, 576, 577, 575, 574,
                                                                    573, 572, 118, 551, 550, 724, 804, 854, 483, 482,
                                                                    456, 455, 454, 546, 484, 459, 458, 457, 175, 615, 505,
                                                                    504, 503, 502, 4, 467, 466, 465, 464, 463, 991, 975,
                                                                    99, 782, 227, 372, 377, 378, 379, 963, 38, 1064, 1046, 1034,

                                                                    1003, 996, 997, 979, 997, 976, 977, 978, 971, 964, 969, 953,
                                                                    962, 933, 935, 928, 913, 124, 891, 911, 627, 877, 386, 858,
                                                                    327, 772, 500, 499, 498, 497, 542, 541, 344, 46, 601, 561, 560,
                                                                    559, 897, 293, 47, 567, 566, 343, 533, 532, 531, 620, 619, 618, 617, 616,
                                                                    367, 496, 495, 494, 128, 391, 394);

    /**
     * 通过排除指定电台来重新布局分类。
     * @param classResult
     */
    public static ChannelClassResult filterChannels(ChannelClassResult classResult) {
        if (classResult == null || classResult.classes == null) {
            return classResult;
        }

        // PART 1: 调整channelClasses
        List<RadioChannel> channelClasses = classResult.classes;
        // Keyed by class name; if two classes share a name, the later one wins.
        Map<String, RadioChannel> sortedChannelClasses = new HashMap<String, RadioChannel>();
        for (int i = 0; i < channelClasses.size(); i++) {
            RadioChannel radioChannel = channelClasses.get(i);
            if (radioChannel != null && radioChannel.getClassName() != null) {
                sortedChannelClasses.put(radioChannel.getClassName(), radioChannel);
            }
        }

        // 重新排列分类顺序，并去掉儿童和综艺
        ArrayList<RadioChannel> updatedChannelClasses = new ArrayList<RadioChannel>();
        // Iterating primaryTags fixes the output order and drops any class whose name is not
        // listed.
        for (int i = 0; i < primaryTags.size(); i++) {
            RadioChannel radioChannel = sortedChannelClasses.get(primaryTags.get(i));
            // 儿童 and 综艺 appear in primaryTags but are removed here explicitly.
            if (radioChannel != null && !"儿童".equals(radioChannel.getClassName()) && !"综艺".equals(radioChannel.getClassName())) {
                updatedChannelClasses.add(radioChannel);
            }
        }

        if (updatedChannelClasses.size() > 0) {
            // classTotal is kept in step with the new list.
            classResult.classTotal = updatedChannelClasses.size();
            classResult.classes = updatedChannelClasses;
        } else {
            // 如果重新排列后得到的updatedChannelClasses长度为0，保持原样，直接返回。
            return classResult;
        }

        // PART 2: 调整channels
        if (classResult != null && classResult.channels != null) {
            ArrayList<Channel> channels = classResult.channels;
            // The cached list is the one received, before exclusion, so getRecommendChannels can
            // also find channels that are filtered out below.
            cachedChannels = channels;

            ArrayList<Channel> modifiedChannels = new ArrayList<Channel>();
            // Looping over classes on the outside and channels on the inside groups the output by
            // class in primaryTags order, while keeping the original channel order inside each
            // class; a channel whose class was dropped never reaches the output.
            for (int i = 0; i < updatedChannelClasses.size(); i++) {
                RadioChannel radioChannel = updatedChannelClasses.get(i);
                for (int j = 0; j < channels.size(); j++) {
                    Channel channel = channels.get(j);
                    // A class reporting zero channels contributes none, even if some channels name
                    // it.
                    if (radioChannel.getChannelCount() != 0) {
                        if (channel.getClassName() != null && channel.getClassName().equals(radioChannel.getClassName())) {
                            // For example, a channel with id 22 in a kept class is logged and left
                            // out.
                            if (!excludedChannelIds.contains(channel.getId())) {
                                modifiedChannels.add(channel);
                            } else {
                                DebugLog.log("过滤电台===" + channel.getId() + "," + channel.getName());
                            }
                        }
                    }
                }
            }

            classResult.channels = modifiedChannels;
            return classResult;
        }
        // Reached when channels is null; the reordered classes are still kept.
        return classResult;
    }

    /**
     * 获取推荐电台列表
     */
    public static ArrayList<Channel> getRecommendChannels() {
        ArrayList<Channel> channels = cachedChannels;
        ArrayList<Channel> recommendChannels = new ArrayList<Channel>();
        if (channels != null && channels.size() > 0) {
            // Keyed by name; a repeated name keeps the last channel.
            Map<String, Channel> sortedChannels = new HashMap<String, Channel>();
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel != null && channel.getName() != null) {
                    sortedChannels.put(channel.getName(), channel);
                }
            }

            // Output follows secondaryTags order; names with no matching channel are skipped.
            for (int i = 0; i < secondaryTags.size(); i++) {
                String channelName = secondaryTags.get(i);
                Channel channel = sortedChannels.get(channelName);
                if (channel != null) {
                    // The sort index and class name are set on the clone rather than on the cached
                    // channel.
                    Channel theChannel = (Channel) channel.clone();
                    theChannel.setSortIndex(0);
                    theChannel.setClassName("推荐");
                    recommendChannels.add(theChannel);
                }
            }

            return recommendChannels;
        }
        // Returns the cached reference itself: null if filterChannels has not stored a list, or
        // else that same empty list.
        return channels;
    }

}
