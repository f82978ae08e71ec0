/*
 * Picks at most one sample channel for each configured category from a large JSON-like radio
 * listing by scanning the raw text with string searches instead of a full parser. matchChannels
 * drives a fixed sequence: index each class block by its span of text, run one search task per
 * distinct keyword on a thread pool, read the header fields, then gather each provider's sampled
 * channel into the result. Providers and per-provider samplers are joined by provider name, and
 * concurrent search tasks write into the shared samplers. When caching is requested, the parsed
 * update time decides whether to reuse cached channels or persist the new text.
 */
package com.zaltatro.framework.netmusic.channelmatch;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.channel.ChannelHelper;
import com.zaltatro.android.netmusic.radio.statistics.RadioStatistics;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.radio.ChannelClassRequester;
import com.zaltatro.viper.R;
import com.zaltatro.viper.config.SafeConfigHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 流式频道匹配器（支持子字符串匹配与 Unicode 编码）
 */
public class StreamChannelMatcher {

    /**
     * Lowercase hex digits used by escapeUnicode to build each four-digit escape from a code
     * point's nibbles.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // 公开接口：频道提供者
    public interface ChannelProvider {
        String getName();
        String getDescription();
        int getIconRes();
        /**
         * Each keyword is a whole key/value fragment such as "classname": "X", written unescaped;
         * searchAndSampleChannels escapes it first and routes it by whether it contains the
         * classname or fmname key. An empty array means no search is made for that key.
         */
        String[] getClassnameKeywords();
        String[] getFmnameKeywords();
    }

    /**
     * Span of text owned by one class entry: startPos is the class object's opening brace and
     * endPos reaches just before the next indexed class, or to the end of text for the last one.
     */
    private static class ChannelRange {
        final int classId;
        final String className;
        final int startPos;
        /**
         * Not final because it is only known once indexClassRanges finds the following class.
         */
        int endPos;

        ChannelRange(int classId, String className, int startPos) {
            this.classId = classId;
            this.className = className;
            this.startPos = startPos;
        }
    }

    // 内部规则实现类
    private static class DjRule implements ChannelProvider {
        @Override public String getName() { return "即刻通电"; }
        @Override public String getDescription() { return "不蹦迪要干嘛"; }
        @Override public int getIconRes() { return R.drawable.fm_electro_icon; }
        /**
         * Searched by class, so this provider's channel is one drawn uniformly from the whole
         * class block rather than from fmname matches.
         */
        @Override public String[] getClassnameKeywords() { return new String[]{"\"classname\": \"DJ\""}; }
        @Override public String[] getFmnameKeywords() { return new String[]{}; }
    }

    private static class ChineseFeverRule implements ChannelProvider {
        @Override public String getName() { return "华语发烧"; }
        @Override public String getDescription() { return "经典永恒"; }
        @Override public int getIconRes() { return R.drawable.fm_chinese_fever_icon; }
        @Override public String[] getClassnameKeywords() { return new String[]{}; }
        @Override public String[] getFmnameKeywords() {
            return new String[]{"\"fmname\": \"怀旧粤语\"", "\"fmname\": \"怀旧华语\"", "\"fmname\": \"发烧女声\""};
        }
    }

    private static class PopularRule implements ChannelProvider {
        @Override public String getName() { return "万能流行"; }
        @Override public String getDescription() { return "永不过时"; }
        @Override public int getIconRes() { return R.drawable.fm_popular_icon; }
        @Override public String[] getClassnameKeywords() { return new String[]{}; }
        @Override public String[] getFmnameKeywords() {
            return new String[]{"\"fmname\": \"中文经典\"", "\"fmname\": \"中文\""};
        }
    }

    private static class PureMusicRule implements ChannelProvider {
        @Override public String getName() { return "HiFi纯音"; }
        @Override public String getDescription() { return "疗愈心灵"; }
        @Override public int getIconRes() { return R.drawable.fm_pure_icon; }
        /**
         * Listed under both keys, so its sampler can receive a class-wide pick and fmname offers;
         * which of these ends up held depends on the order the concurrent tasks finish.
         */
        @Override public String[] getClassnameKeywords() { return new String[]{"\"classname\": \"乐器\""}; }
        @Override public String[] getFmnameKeywords() { return new String[]{"\"fmname\": \"轻音乐\""}; }
    }

    private static class ForeignRule implements ChannelProvider {
        @Override public String getName() { return "天籁外文"; }
        @Override public String getDescription() { return "发烧无国界"; }
        @Override public int getIconRes() { return R.drawable.fm_foreign_icon; }
        @Override public String[] getClassnameKeywords() { return new String[]{}; }
        @Override public String[] getFmnameKeywords() {
            return new String[]{"\"fmname\": \"百听不厌英文歌\"", "\"fmname\": \"欧美\""};
        }
    }

    /**
     * Holds the current pick and the number of candidates seen for one provider; shared by every
     * search task that serves that provider, hence the synchronized writers.
     */
    private static class ChannelSampler {
        private Channel channel;
        private int count = 0;
        private final Random random;
        private final ChannelProvider provider;

        public ChannelSampler(ChannelProvider provider) {
            this.provider = provider;
            this.random = new Random();
        }

        // 蓄水池抽样：每个候选以 1/count 的概率替换当前结果
        public synchronized void offer(Channel channel) {
            // With three offers, the first is kept with probability 1, the second replaces it with
            // 1/2 and the third with 1/3, leaving each with a final chance of 1/3.
            count++;
            if (random.nextInt(count) == 0) {
                this.channel = channel;
            }
        }

        /**
         * Used by the class-range path, which already chose uniformly among count channels; it
         * overwrites both the pick and the tally, so later offers continue the reservoir from that
         * count.
         */
        public synchronized void setSample(Channel channel, int count) {
            this.channel = channel;
            this.count = count;
        }

        /**
         * Read without locking; callers read only after the search phase has waited for its tasks.
         */
        public Channel getChannel() {
            return channel;
        }

        public int getCount() {
            return count;
        }
    }

    private final String text;
    private final String sourceTag;
    private final int textLength;
    private final List<ChannelProvider> providers;
    private final Map<String, ChannelSampler> samplersByName;
    /**
     * Keyed by the class name exactly as it appears in the text, so names stored in escaped form
     * match the escaped keywords; a repeated name keeps only its last range.
     */
    private final ArrayMap<String, ChannelRange> classRanges = new ArrayMap<>();

    /**
     * A null text becomes empty, which makes matchChannels return at once.
     */
    public StreamChannelMatcher(List<ChannelProvider> providers, String text, String sourceTag) {
        this.providers = providers;
        this.text = text != null ? text : "";
        this.textLength = this.text.length();
        this.sourceTag = sourceTag;
        // One sampler per provider name; providers sharing a name end up sharing the sampler
        // created last.
        this.samplersByName = new HashMap<>(providers.size() * 2);
        for (ChannelProvider provider : providers) {
            this.samplersByName.put(provider.getName(), new ChannelSampler(provider));
        }
    }

    /**
     * Provider order here is the order channels appear in the result, since collectMatchedChannels
     * walks this list.
     */
    public static StreamChannelMatcher createDefault(String text, String sourceTag) {
        List<ChannelProvider> pvs = new ArrayList<>(5);
        pvs.add(new DjRule());
        pvs.add(new ChineseFeverRule());
        pvs.add(new PopularRule());
        pvs.add(new PureMusicRule());
        pvs.add(new ForeignRule());
        return new StreamChannelMatcher(pvs, text, sourceTag);
    }

    /**
     * parseHeader must run before collectMatchedChannels because it creates the result's channel
     * list that the collector appends to. Any exception in the parsing steps is logged and
     * swallowed, and the cache step below still runs with whatever was filled in.
     */
    public void matchChannels(ChannelClassResult result, boolean cacheFirst, long oldTime) {
        // Returns before touching result, so its cached flag keeps its earlier value for empty
        // input.
        if (textLength == 0) return;

        long start = System.currentTimeMillis();
        result.cached = false;
        try {
            long t1 = System.currentTimeMillis();
            indexClassRanges();
            if (DebugLog.isDebug) {
                DebugLog.debug("StreamChannelMatcher", "分类信息建立耗时: " + (System.currentTimeMillis() - t1) + "ms, 分类数: " + classRanges.size());
            }

            long t2 = System.currentTimeMillis();
            searchAndSampleChannels();
            if (DebugLog.isDebug) {
                DebugLog.debug("StreamChannelMatcher", "匹配和抽样耗时: " + (System.currentTimeMillis() - t2) + "ms");
            }

            long t3 = System.currentTimeMillis();
            parseHeader(result);
            if (DebugLog.isDebug) {
                DebugLog.debug("StreamChannelMatcher", "结构解析耗时: " + (System.currentTimeMillis() - t3) + "ms");
            }

            collectMatchedChannels(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error("StreamChannelMatcher", "解析错误: " + e.getMessage());
            }
        }

        // An unchanged, non-zero update time means the stored data is current, so channels come
        // from ChannelHelper and the method returns without persisting or logging total time.
        if (cacheFirst) {
            boolean isEqual = oldTime == result.updateTime && oldTime != 0;
            if (isEqual) {
                ChannelHelper.fetchAndCacheChannels(sourceTag, result);
                result.cached = true;
                return;
            }
            // A new update time is recorded and the raw text is written out through the cache
            // writer.
            AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(result.updateTime);
            Runnable task = new ChannelClassRequester.ClassListCacheWriter(text.getBytes(), text, true);
            // Runs the write on the shared executor when the config flag is absent and inline on
            // this thread when it is present.
            if (SafeConfigHolder.getSafeConfig().isFlagAbsent("REC_SAVE_CACHE_THREAD")) {
                TaskExecutor.execute(task);
            } else {
                task.run();
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "总耗时: " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Each classname hit yields one range whose start is its enclosing brace and whose end is set
     * when the next valid hit is found.
     */
    private void indexClassRanges() {
        classRanges.clear();
        ChannelRange lastOne = null;
        int classPos = 0;
        while (true) {
            classPos = text.indexOf("\"classname\": \"", classPos);
            if (classPos == -1) break;
            // 14 is the length of the classname marker, so nameStart is the first character of the
            // value.
            int nameStart = classPos + 14;
            int nameEnd = text.indexOf('"', nameStart);
            if (nameEnd == -1) {
                classPos = nameStart;
                continue;
            }
            String className = text.substring(nameStart, nameEnd);
            int classId = findClassId(classPos);
            int startPos = findObjectStart(classPos);
            // Hits lacking a nearby classid or an enclosing brace are skipped and do not close the
            // previous range.
            if (classId != -1 && startPos != -1) {
                if (lastOne != null) lastOne.endPos = startPos - 1;
                ChannelRange range = new ChannelRange(classId, className, startPos);
                lastOne = range;
                classRanges.put(className, range);
            }
            classPos = nameEnd;
        }
        // The last range runs to the end of the text.
        if (lastOne != null) lastOne.endPos = textLength;
    }

    /**
     * Reads the last classid marker before the classname position, e.g. text containing "classid":
     * 12, "classname" gives 12. Returns -1 when the marker is more than 500 characters back, has
     * no digits before the classname, or overflows an int.
     */
    private int findClassId(int classnamePos) {
        int array_class_length = "\"classid\": ".length();
        int searchStart = Math.max(0, classnamePos - 500);
        int idPos = text.lastIndexOf("\"classid\": ", classnamePos);
        if (idPos < searchStart) return -1;
        // Skips any non-digit characters such as a quote so both quoted and bare numbers are read.
        int valueStart = idPos + array_class_length;
        while (valueStart < classnamePos && !Character.isDigit(text.charAt(valueStart))) valueStart++;
        int valueEnd = valueStart;
        while (valueEnd < classnamePos && Character.isDigit(text.charAt(valueEnd))) valueEnd++;
        if (valueEnd > valueStart) {
            try {
                return Integer.parseInt(text.substring(valueStart, valueEnd));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Applied to a position holding '{', findObjectStart returns that same position, so this
     * yields the object starting there.
     */
    private int findFmStart(int filedOffsetPos) {
        return findObjectStart(filedOffsetPos);
    }

    /**
     * Returns the nearest '{' at or before the position without balancing braces, so it is the
     * channel object's own brace only when no nested object precedes the field.
     */
    private int findOpenBrace(int filedOffsetPos) {
        int pos = filedOffsetPos;
        while (pos >= 0) {
            char c = text.charAt(pos);
            // A '{' at index 10 or lower is never returned; the search then fails with -1.
            if (c == '{' && pos > 10) return pos;
            pos--;
        }
        return -1;
    }

    /**
     * Walks backwards counting closed objects so the result is the innermost brace that encloses
     * the position; braces inside string values are counted like any other.
     */
    private int findObjectStart(int filedOffsetPos) {
        int depth = 0;
        int pos = filedOffsetPos;
        while (pos >= 0) {
            char c = text.charAt(pos);
            if (c == '}') depth++;
            else if (c == '{') {
                if (depth == 0) return pos;
                depth--;
            }
            pos--;
        }
        return -1;
    }

    /**
     * Expects objectStartPos at a '{' and returns the index just after its matching '}', or -1 if
     * the text ends first. Braces inside quoted strings are ignored, and a backslash protects the
     * next character.
     */
    private int findObjectEnd(int objectStartPos) {
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        int pos = objectStartPos;
        while (pos < textLength) {
            char c = text.charAt(pos);
            if (inString) {
                if (escape) escape = false;
                else if (c == '\\') escape = true;
                else if (c == '"') inString = false;
            } else {
                if (c == '"') inString = true;
                else if (c == '{') depth++;
                else if (c == '}') {
                    depth--;
                    if (depth == 0) return pos + 1;
                }
            }
            pos++;
        }
        return -1;
    }

    /**
     * Keywords are grouped so each distinct escaped fragment is searched once for all providers
     * that list it.
     */
    private void searchAndSampleChannels() {
        if (classRanges.isEmpty()) return;
        int processorCount = Runtime.getRuntime().availableProcessors();
        int threadCount = Math.min(processorCount, 4);
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        CompletionService<Void> completionService = new ExecutorCompletionService<>(executor);
        try {
            Map<String, List<ChannelProvider>> keywordToProviders = new HashMap<>();
            for (ChannelProvider provider : providers) {
                for (String classnameKeyword : provider.getClassnameKeywords()) {
                    String encodedKeyword = escapeUnicode(classnameKeyword);
                    getOrCreateList(keywordToProviders, encodedKeyword).add(provider);
                }
                for (String fmnameKeyword : provider.getFmnameKeywords()) {
                    String encodedKeyword = escapeUnicode(fmnameKeyword);
                    getOrCreateList(keywordToProviders, encodedKeyword).add(provider);
                }
            }
            AtomicInteger taskCount = new AtomicInteger(0);
            for (Map.Entry<String, List<ChannelProvider>> entry : keywordToProviders.entrySet()) {
                final String keyword = entry.getKey();
                final List<ChannelProvider> keywordProviders = entry.getValue();
                completionService.submit(() -> {
                    try {
                        // Routing is by the key name inside the fragment; a keyword containing
                        // neither key does nothing.
                        if (keyword.contains("\"classname\":")) {
                            searchByClassname(keyword, keywordProviders);
                        } else if (keyword.contains("\"fmname\":")) {
                            searchByFmname(keyword, keywordProviders);
                        }
                    } catch (Exception e) {
                        if (DebugLog.isDebug) {
                            DebugLog.error("StreamChannelMatcher", "搜索任务执行错误: " + e.getMessage());
                        }
                    }
                    return null;
                });
                taskCount.incrementAndGet();
            }
            // Waits at most 5 seconds for each next task to finish; tasks still running after a
            // timeout are left to the shutdown below.
            for (int i = 0; i < taskCount.get(); i++) {
                try {
                    long s2 = System.currentTimeMillis();
                    Future<Void> future = completionService.poll(5, TimeUnit.SECONDS);
                    if (future == null) throw new TimeoutException();
                    future.get(5, TimeUnit.SECONDS);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("StreamChannelMatcher", "searchAndSampleChannels: thread cost=" + (System.currentTimeMillis() - s2) + "ms");
                    }

                } catch (TimeoutException e) {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("StreamChannelMatcher", "搜索任务超时");
                    }
                    // Stops collecting after the first timeout, so slower keywords may not
                    // contribute samples.
                    break;
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("StreamChannelMatcher", "等待任务完成时出错: " + e.getMessage());
                    }
                }
            }
        } finally {
            // Allows up to 2 seconds for remaining tasks, then interrupts them.
            executor.shutdown();
            try {
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    private List<ChannelProvider> getOrCreateList(Map<String, List<ChannelProvider>> map, String key) {
        List<ChannelProvider> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    /**
     * Finds the class block named in the keyword and samples one channel from it for each listed
     * provider; nothing happens if that class was not indexed.
     */
    private void searchByClassname(String classnameKeyword, List<ChannelProvider> providers) {
        long start = System.currentTimeMillis();
        int pos = classnameKeyword.lastIndexOf("\": \"");
        // Takes the text between the last ": " and the closing quote, e.g. "classname": "DJ" gives
        // DJ.
        String className = classnameKeyword.substring(pos + "\": \"".length(), classnameKeyword.length() - 1);
        ChannelRange range = classRanges.get(className);
        if (range == null) {
            return;
        }
        for (ChannelProvider provider : providers) {
            sampleInRange(provider, range);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "searchChannelsByClassnameOptimized: cost" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Collects every non-overlapping start index of the fragment, then builds and offers channels
     * for them in parallel.
     */
    private void searchByFmname(String fmnameKeyword, List<ChannelProvider> providers) {
        long start = System.currentTimeMillis();
        List<Integer> positions = new ArrayList<>();
        int pos = 0, foundPos;
        while ((foundPos = text.indexOf(fmnameKeyword, pos)) != -1) {
            positions.add(foundPos);
            pos = foundPos + fmnameKeyword.length();
        }
        if (positions.isEmpty()) return;
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "searchChannelsByFmnameOptimized: found " + positions.size() + " positions for keyword: " + fmnameKeyword);
        }
        searchFmnameParallel(fmnameKeyword, providers, positions);
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "searchChannelsByFmnameOptimized: key=" + fmnameKeyword + ", cost=" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Splits the hit positions into chunks, builds channels for each chunk on a small pool, and
     * offers every built channel to each listed provider's sampler.
     */
    private void searchFmnameParallel(String key, List<ChannelProvider> providers, List<Integer> positions) {
        int processorCount = Runtime.getRuntime().availableProcessors();
        int threadCount = Math.min(processorCount, 4);
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        CompletionService<List<Channel>> completionService = new ExecutorCompletionService<>(executor);
        try {
            // With 10 positions and 4 threads, chunkSize is 2, giving 5 tasks; with 3 positions it
            // is 1, giving 3 tasks.
            int chunkSize = Math.max(1, positions.size() / threadCount);
            int submittedCount = 0;
            for (int i = 0; i < positions.size(); i += chunkSize) {
                final int start = i;
                final int end = Math.min(i + chunkSize, positions.size());
                final List<Integer> chunk = positions.subList(start, end);
                // Each chunk is a view of the shared positions list, which is not modified while
                // tasks run.
                completionService.submit(() -> collectChannels(chunk, key, providers));
                submittedCount++;
            }

            for (int i = 0; i < submittedCount; i++) {
                try {
                    // take returns an already finished task, so the 3-second wait in get only
                    // applies if that completed task's result is delayed.
                    Future<List<Channel>> future = completionService.take();
                    List<Channel> channels = future.get(3, TimeUnit.SECONDS);
                    for (Channel channel : channels) {
                        // Every channel found for the keyword is offered to all providers that
                        // share it, so each keeps its own uniform pick.
                        for (ChannelProvider provider : providers) {
                            ChannelSampler sampler = samplersByName.get(provider.getName());
                            if (sampler != null) sampler.offer(channel);
                        }
                    }
                } catch (TimeoutException e) {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("StreamChannelMatcher", "fmname搜索任务超时");
                    }
                    break;
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("StreamChannelMatcher", "处理fmname搜索结果时出错: " + e.getMessage());
                    }
                }
            }
        } finally {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Positions whose object cannot be located or closed are dropped rather than failing the
     * chunk.
     */
    private List<Channel> collectChannels(List<Integer> positions, String key, List<ChannelProvider> providers) throws Exception {
        List<Channel> channels = new ArrayList<>();
        for (int pos : positions) {
            Channel channel = buildChannel(pos, key, providers);
            if (channel != null) channels.add(channel);
        }
        return channels;
    }

    /**
     * Locates the object around an fmname hit, parses its fields, then adds class information
     * found within it.
     */
    private Channel buildChannel(int fmnamePos, String key, List<ChannelProvider> providers) {
        int objectStart = findOpenBrace(fmnamePos);
        if (objectStart == -1) return null;
        int objectEnd = findObjectEnd(objectStart);
        if (objectEnd == -1) return null;
        Channel channel = parseChannel(objectStart, objectEnd);
        // Class data is read from the start of the channel object itself.
        if (channel != null) fillClassInfo(channel, objectStart);
        return channel;
    }

    /**
     * Counts the fmid markers in the class range, picks a random index below that count, then
     * steps through objects after the range's first fmlist marker to parse only the chosen one.
     */
    private void sampleInRange(ChannelProvider provider, ChannelRange range) {
        int holdValueStart = range.startPos;
        int holdValueEnd = range.endPos;

        long start = System.currentTimeMillis();
        ChannelSampler sampler = samplersByName.get(provider.getName());
        if (sampler == null) return;
        // An empty class leaves the sampler untouched.
        int totalFmCount = countFmIdsParallel(holdValueStart, holdValueEnd);
        if (totalFmCount == 0) return;
        Random random = new Random();
        // With 8 channels, targetIndex is 0 to 7; skipping proceeds object by object until count
        // equals it.
        int targetIndex = random.nextInt(totalFmCount);
        int count = 0;
        String fmlistArrayIdentifier = "\"fmlist\": [";
        // Searching from the range start finds the first channel list inside this class.
        int pos = text.indexOf(fmlistArrayIdentifier, holdValueStart);
        while (pos < holdValueEnd && count <= targetIndex) {
            int fmidPos = text.indexOf('{', pos);
            if (fmidPos == -1 || fmidPos >= holdValueEnd) break;
            // Each step takes the next '{' after the previous object's end as the next channel
            // object.
            if (count == targetIndex) {
                int objectEnd = findObjectEnd(fmidPos);
                if (objectEnd != -1) {
                    Channel targetChannel = parseChannel(fmidPos, objectEnd);
                    targetChannel.setClassId(range.classId);
                    targetChannel.setClassName(range.className);
                    // The sampler's count becomes the class size, so its log reports how many
                    // channels the pick was drawn from.
                    sampler.setSample(targetChannel, totalFmCount);
                }
                break;
            }
            // Jumps past the whole object, including nested ones, so the next brace found is the
            // following channel.
            pos = findObjectEnd(fmidPos);
            if (pos == -1) break;
            count++;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "sampleFmInRangeDirectlyOptimized: cost=" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    // 将区间一分为二，用两个线程分别统计 fmid 数量
    private int countFmIdsParallel(int holdValueStart, int holdValueEnd) {
        // Each half counts markers whose start lies in it, so a marker crossing the midpoint is
        // counted once, by the first half.
        int mid = holdValueStart + (holdValueEnd - holdValueStart) / 2;
        AtomicInteger count1 = new AtomicInteger(0);
        AtomicInteger count2 = new AtomicInteger(0);
        Thread thread1 = new Thread(() -> countFmIds(count1, holdValueStart, mid));
        Thread thread2 = new Thread(() -> countFmIds(count2, mid, holdValueEnd));
        thread1.start();
        thread2.start();
        try {
            // Waits up to 500 ms per thread; a thread still running by then has not stored its
            // count, which then reads as 0.
            thread1.join(500);
            thread2.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return count1.get() + count2.get();
    }

    /**
     * Counts non-overlapping fmid markers whose start index is below end.
     */
    private int countFmIdsInRange(int start, int end) {
        int count1 = 0;
        int pos = start;
        while (pos < end) {
            pos = text.indexOf(countFmIds, pos);
            if (pos == -1 || pos >= end) break;
            count1++;
            pos += countFmIds.length();
        }
        return count1;
    }

    /**
     * Marker has no trailing space, so it matches fmid keys whatever spacing follows the colon.
     */
    private final String countFmIds = "\"fmid\":";

    private void countFmIds(AtomicInteger count, int threadStart, int threadEnd) {
        count.set(countFmIdsInRange(threadStart, threadEnd));
    }

    /**
     * Copies the object's text and reads each field by searching for its marker, so the first
     * occurrence wins even if it sits in a nested object.
     */
    private Channel parseChannel(int fmStartPos, int fmEndPos) {
        long start = System.currentTimeMillis();
        String objectStr = text.substring(fmStartPos, fmEndPos);
        Channel channel = new Channel();
        channel.setSourceTag(sourceTag);
        extractValue(objectStr, "\"fmname\": \"", channel::setFmName);
        extractValue(objectStr, "\"imgurl\": \"", channel::setImgUrl);
        extractValue(objectStr, "\"banner\": \"", channel::setBanner);
        extractValue(objectStr, "\"addtime\": \"", channel::setAddTime);
        // Numeric fields use markers without an opening quote, which makes extractValue read a
        // bare token.
        String fmType = extractValue(objectStr, "\"fmtype\": ", null);
        if (fmType != null) {
            try {
                channel.setFmType(Integer.parseInt(fmType));
            } catch (NumberFormatException e) {
                channel.setFmType(0);
            }
        }
        // The fmid value is expected in quotes: "fmid": "123", gives the token "123" with quotes,
        // and trimming one character from each end gives 123.
        String fmIdValue = extractValue(objectStr, "\"fmid\": ", null);
        if (fmIdValue != null) {
            try {
                // A token shorter than two characters or not numeric falls back to fmid 0.
                String number = fmIdValue.substring(1, fmIdValue.length() - 1);
                channel.setFmId(Integer.parseInt(number));
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                channel.setFmId(0);
            }
        }
        String parentId = extractValue(objectStr, "\"parentId\": \"", null);
        // A missing or empty parentId is stored as "0".
        channel.setParentId(TextUtils.isEmpty(parentId) ? "0" : parentId);
        if (DebugLog.isDebug) {
            DebugLog.debug("StreamChannelMatcher", "parseFmObjectAt: channel cost=" + (System.currentTimeMillis() - start) + "ms");
        }
        return channel;
    }

    /**
     * Returns the value after the marker's first occurrence, or null without calling the setter
     * when the marker or closing quote is missing.
     */
    private String extractValue(String source, String marker, ValueSetter setter) {
        int start = source.indexOf(marker);
        if (start == -1) return null;
        start += marker.length();
        String value;
        // Markers ending in an opening quote read up to the next quote character.
        if (marker.endsWith("\": \"")) {
            int end = source.indexOf('"', start);
            if (end == -1) return null;
            value = source.substring(start, end);
        } else {
            // Other markers read a bare token ending at a comma, closing brace, space, or line
            // break.
            int end = start;
            while (end < source.length()) {
                char c = source.charAt(end);
                if (c == ',' || c == '}' || c == ' ' || c == '\n' || c == '\r') {
                    break;
                }
                end++;
            }
            value = source.substring(start, end);
        }
        // The setter receives the same value that is returned.
        if (setter != null) setter.setValue(value);
        return value;
    }

    @FunctionalInterface
    private interface ValueSetter {
        void setValue(String value);
    }

    /**
     * Replaces result's channel list with an empty one, which collectMatchedChannels later fills.
     */
    private void parseHeader(ChannelClassResult result) {
        result.channels = new ArrayList<>();
        result.status = readIntField("\"status\": ");
        // Uses the last update_time marker in the text, while status comes from the first.
        result.updateTime = readLongField("\"update_time\": ", true);
        // A status of 0, including a missing status, reports the error_code field, which is itself
        // 0 when absent.
        if (result.status == 0) {
            int error_code = readIntField("\"error_code\": ");
            RadioStatistics.getInstance().reportError(1, error_code);
        }
    }

    /**
     * Reads classid and classname only from the first 100 characters of the object; fields
     * starting later, or a name whose closing quote falls beyond the window, are not read.
     */
    private void fillClassInfo(Channel channel, int pos) {
        int fmStart = findFmStart(pos);
        if (fmStart == -1) return;
        // Clamped so the snippet never runs past the end of text.
        int length = Math.min(fmStart + 100, textLength);
        String fmSnippet = text.substring(fmStart, length);
        String classId = extractValue(fmSnippet, "\"classid\": ", null);
        if (classId != null) {
            try {
                // Cuts the token at the first quote, whitespace, comma or brace; a token that is
                // empty afterwards fails to parse and gives class id 0.
                classId = classId.replaceAll("[\"\\s,}].*", "");
                channel.setClassId(Integer.parseInt(classId));
            } catch (NumberFormatException e) {
                channel.setClassId(0);
            }
        }
        String className = extractValue(fmSnippet, "\"classname\": \"", null);
        if (className != null) {
            channel.setClassName(className);
        }
    }

    /**
     * Returns 0 when the field is missing, has no digits, or overflows an int.
     */
    private int readIntField(String fieldName) {
        int pos = text.indexOf(fieldName);
        if (pos == -1) {
            return 0;
        }
        pos += fieldName.length();
        StringBuilder numBuilder = new StringBuilder();
        while (pos < textLength) {
            char c = text.charAt(pos);
            // Digits and minus signs are kept while other characters such as quotes are skipped,
            // so "5", and 5, both give 5.
            if (Character.isDigit(c) || c == '-') {
                numBuilder.append(c);
            } else if (c == ',' || c == '}' || Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
        try {
            return Integer.parseInt(numBuilder.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * reverse picks the last occurrence instead of the first; parsing otherwise matches
     * readIntField with a long result.
     */
    private long readLongField(String fieldName, boolean reverse) {
        int pos = reverse ? text.lastIndexOf(fieldName) : text.indexOf(fieldName);
        if (pos == -1) {
            return 0;
        }
        pos += fieldName.length();
        StringBuilder numBuilder = new StringBuilder();
        while (pos < textLength) {
            char c = text.charAt(pos);
            if (Character.isDigit(c) || c == '-') {
                numBuilder.append(c);
            } else if (c == ',' || c == '}' || Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
        try {
            return Long.parseLong(numBuilder.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds at most one channel per provider, in provider order, decorated with that provider's
     * description and icon.
     */
    private void collectMatchedChannels(ChannelClassResult result) {
        List<Channel> matchedChannels = new ArrayList<>();
        // A provider whose sampler never received a channel is logged with its count but adds
        // nothing.
        for (ChannelProvider provider : providers) {
            ChannelSampler sampler = samplersByName.get(provider.getName());
            if (sampler != null) {
                Channel finalChannel = sampler.getChannel();
                if (finalChannel != null) {
                    finalChannel.setDescription(provider.getDescription());
                    finalChannel.setIconRes(provider.getIconRes());
                    matchedChannels.add(finalChannel);
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("StreamChannelMatcher", "条件 " + provider.getName() + " 匹配了 " + sampler.getCount() + " 个频道");
                }
            }
        }
        result.channels.addAll(matchedChannels);
    }

    // 将 CJK 统一汉字转成 Unicode 转义形式，以便与 JSON 中的转义文本匹配
    public static String escapeUnicode(String input) {
        // Code points are read whole so surrogate pairs are copied unchanged rather than split.
        StringBuilder b = new StringBuilder(input.length());
        int i = 0;
        while (i < input.length()) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            if (cp >= 0x4E00 && cp <= 0x9FFF) {
                b.append("\\u").append(HEX_DIGITS[(cp >> 12) & 0xF])
                        .append(HEX_DIGITS[(cp >> 8) & 0xF])
                        .append(HEX_DIGITS[(cp >> 4) & 0xF])
                        .append(HEX_DIGITS[cp & 0xF]);
            } else {
                b.appendCodePoint(cp);
            }
        }
        return b.toString();
    }
}
