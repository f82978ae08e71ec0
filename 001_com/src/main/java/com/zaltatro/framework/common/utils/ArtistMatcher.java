/*
 * Keeps one process-wide, lower-cased set of artist names and uses it to split a file name or path
 * into artist and song, or to pick the artist out of free text. getInstance builds the single
 * instance and, while the set is empty and nothing has been loaded, calls load. load fills the set
 * from a names file on external storage, falling back to a bundled raw resource, and 30 seconds
 * later copies the set into the singer-name table and clears it. After that, lookups that miss the
 * set ask that table and add each hit back to the set. disableDbLookup and enableDbLookup switch
 * between set-only matching and matching backed by the table.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.constant.CommonConstants;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <p>歌手通用——全局单例维护一份歌手名单<p/> 解析-匹配-缓存-释放-存储
 */
public class ArtistMatcher {


    //版本语码后缀列表
    public static final String[] versionSuffixes = { "网络歌曲", "影视原声", "纯音乐",
        "伴奏", "混音", "现场", "伴奏纯音乐", "album version (edited)", "single version","Instrumental"
        ,"(end credit version)"};
    /**
     * Filled lazily from versionSuffixes by initKnownSuffixes, and only used when a hinted path is
     * parsed into three fields.
     */
    private ConcurrentSkipListSet<String> knownSuffixes = new ConcurrentSkipListSet<String>();


    /**
     * Static and synchronized, so every instance and thread shares one set; bulk reads and clears
     * also lock on it so they do not interleave with loading.
     */
    private static Set<String> artistNames = Collections.synchronizedSet(new HashSet<String>());

    private boolean loaded = false; //原始名单读取完成标志
    /**
     * When true, every lookup uses only the in-memory set and never queries the singer-name table.
     */
    private boolean dbLookupDisabled;
    /**
     * Set true only at the end of a full file or resource load; cleared once the background save
     * has run. enableDbLookup clears the set when this is false.
     */
    private boolean loadDone;
    private Context mContext;
    private int singerCount;
    private SparseArray<String[]> cache = new SparseArray<String[]>();

    private static volatile ArtistMatcher instance = null;

    private ArtistMatcher() {
    }

    /**
     * Runs on every call: it creates the instance if needed, then starts a synchronous load
     * whenever the set is empty and no load has finished, so the first call can block while the
     * names file is read.
     */
    public static ArtistMatcher getInstance(Context c) {

        if (DebugLog.isDebug) {
            DebugLog.debug("ArtistMatcher", "isSupport " + KGCommonApplication.isSupportProcess());
        }
        if(KGCommonApplication.isForeProcess()){
            if (DebugLog.isDebug) {
                DebugLog.warn("ArtistMatcher is not support in foreProcess ,please call BackgroundServiceUtil.getArtistAndTrackTitle（） instead","");
            }
        }
        // initInstance repeats the null check under the class lock, so two threads arriving here
        // together still create only one instance.
        if (instance == null)
            initInstance(c);
        // Once the database already holds names, load sets loaded and leaves the set empty, so
        // later calls skip loading and lookups fall through to the table.
        if(instance.isArtistMapEmpty()){
            if(!instance.loaded){
                instance.load();
            }
        }

        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity.
     */
    private synchronized static void initInstance(Context c) {
        if(instance==null){
            ArtistMatcher created = new ArtistMatcher();
            created.mContext = c.getApplicationContext();
            instance = created;
        }
    }

    /**
     * Synchronized, so a second caller waits and then returns at the emptiness check instead of
     * reading the file twice.
     */
    private synchronized void load(){
        if (DebugLog.isDebug) {
            DebugLog.debug("ArtistMatcher", "load");
        }
        if(!instance.isArtistMapEmpty()){
            return;
        }

        //数据库中已有歌手名单则无需载入
        boolean hasSaveSingerNameToDB = com.zaltatro.framework.database.singername.SingerNameDao.count() > 0;
        DebugLog.trace("devtag","ArtistMatcher===hasSaveSingerNameToDB:"+hasSaveSingerNameToDB);
        // If the table is already populated, nothing is read into memory and no save is scheduled.
        if (hasSaveSingerNameToDB) {
            loaded = true;
            return;
        }

        //再从sdcard载入
        boolean flag = loadFromSdcard();
        //若未获取到，再从raw中载入兜底
        if (!flag || artistNames.size() < 1000) {
            // The bundled list is also added when the external file gave fewer than 1000 names;
            // both feed the same set, so duplicates collapse.
            loadFromRaw();
        }
        loaded = true;
        loadDone = true;
        scheduleDelayedSave(); //延时保存歌手名单到数据库
        if (DebugLog.isDebug) {
            DebugLog.debug("ArtistMatcher", "load.end");
        }

    }

    /**
     * 30秒后将歌手名单保存到数据库
     */
    private void scheduleDelayedSave(){
        // The save runs on the shared executor, so the caller of load does not wait the 30
        // seconds.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the save still
                    // runs at once.
                    Thread.sleep(1000 * 30); //延迟保存数据库
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                saveArtistsToDb();
            }
        });
    }


    /**
     * Returns false when the file is absent or reading it fails; the stream is closed in every
     * case.
     */
    private boolean loadFromSdcard(){
        if (DebugLog.isDebug) {
            DebugLog.debug("ArtistMatcher", "loadFromSdcard");
        }
        if (FileUtils.exists(CommonConstants.SINGERS_FILE_PATH)) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(new FileHelper2(CommonConstants.SINGERS_FILE_PATH));

                boolean result = readArtists(is);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                CursorUtils.closeQuietly(is);
            }
        }
        return false;
    }


    /**
     * 从raw文件夹中读取歌手名单
     */
    private boolean loadFromRaw() {

        if (DebugLog.isDebug)
            DebugLog.debug("ArtistMatcher", "loadFromRaw");


        try {
            InputStream is = mContext.getResources().openRawResource(com.zaltatro.common.R.raw.singers);
            return readArtists(is);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Expects a first line holding a number, then one name per line. Each name is lower-cased
     * before it is stored, to match the lower-cased lookups.
     */
    private boolean readArtists(InputStream is){

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String line = br.readLine();
            // A missing or non-numeric first line throws here and the method returns false before
            // any name is added.
            singerCount = Integer.valueOf(line);
            int count = 0;

            synchronized (artistNames) {
                // Reads at most 20000 names per source; later lines are ignored.
                while ((line = br.readLine()) != null && count < 20000) {
                    artistNames.add(line.toLowerCase());
                    count++;
                }


            }

            if (DebugLog.isDebug)
                DebugLog.debug("ArtistMatcher", "count:" + count + " map_size:" + artistNames.size());

            br.close();
            is.close();
            return true;
        } catch (NumberFormatException | IOException | ArrayIndexOutOfBoundsException e) {
            // On a read error mid-file, the names added so far stay in the set, but false is
            // returned.
            return false;
        }

    }


    /**
     * 保存歌手到数据库
     */
    public void saveArtistsToDb() {
        // Returns without saving when the current process is not the supporting process.
        if(!KGCommonApplication.isSupportProcess()){
            return;
        }

        synchronized (artistNames) {
            if (null != artistNames && artistNames.size() > 0) {
                // Copies the set into an array while holding its lock, so the background insert
                // works on a fixed snapshot while the set keeps changing or is cleared.
                final String[] names = new String[artistNames.size()];
                artistNames.toArray(names);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugLog.isDebug)
                            DebugLog.info("ArtistDbUpdate", "saveSingerToDBStart");

                        DebugLog.trace("devtag","start bulkInsert singerName");
                        boolean success = bulkInsert(names);
                        DebugLog.trace("devtag","end bulkInsert singerName result:"+success);

                        // From here on, enableDbLookup will treat the set as disposable and clear
                        // it.
                        loadDone = false;

                        // The set is cleared only when the table now holds the names and table
                        // lookups are still allowed; with lookups disabled the set is the only
                        // source, so it is kept.
                        if(success && !dbLookupDisabled){

                            releaseArtistMap();
                        }

                        if (DebugLog.isDebug)
                            DebugLog.info("ArtistDbUpdate", "saveSingerToDBEnd release: " + " success: " + success);
                    }
                });
            }
        }
    }

    private boolean bulkInsert(String[] names){

        return com.zaltatro.framework.database.singername.SingerNameDao.bulkInsertSingerName(names);


    }

    /**
     * 不带提示路径解析歌手与歌名
     */
    public String[] parseArtistAndSong(String source) {
        // An empty hint makes parseWithSeparators skip hinted parsing and go straight to separator
        // rules.
        return parseWithHint(source, "");
    }

    /**
     * 提示路径：若文件存在多种标注格式（例如 歌手-歌曲 和歌曲-歌手），因提示路径
     * 指明格式，因此应以提示路径为准，优先解析。提示路径为空或解析为空，再常规解析。
     */
    public String[] parseWithHint(String name, String path) {
        long begin = System.currentTimeMillis();
        String[] arrayName = parseWithSeparators(name, path);
        return arrayName;
    }

    /**
     * Tries splits in order, " - " then "-" then the last "_", and accepts the first one where
     * either side is a known artist. If none matches, it falls back to the first split that
     * exists. Example: "Jay - Song" splits at index 3 into "Jay" and "Song"; if "jay" is known,
     * the result is {"Jay","Song"}.
     */
    private String[] parseWithSeparators(String path, String hintPath){

        String[] names = new String[2];

        if(TextUtils.isEmpty(path)) {
            names[0] = "未知歌手";
            names[1] = "";
            return names;
        }
        // A hinted parse wins only when it yields at least two fields; otherwise the generic rules
        // below run.
        if(!TextUtils.isEmpty(hintPath)){
            //存在提示路径，就指出了路径分隔符类型，只管截取路径之后的字符串即可。
            String[] parse = parseByPathSource(path, hintPath);
            if (parse != null && parse.length >= 2) {
                return parse;
            }
        }
        int pos = path.indexOf(" - "); //优先按 " - " 分割
        boolean isSuc = false;
        if(pos>0) {
            isSuc = assignIfKnown(names, path.substring(0, pos), path.substring(pos + 3));
        }else {
            pos = path.indexOf("-");
            if (pos > 0)
                isSuc = assignIfKnown(names, path.substring(0, pos), path.substring(pos + 1));
        }
        // Runs only when the dash split found no known artist, or when there was no dash at all.
        if(!isSuc){
            pos = path.lastIndexOf("_");
            if(pos>0)
                isSuc = assignIfKnown(names, path.substring(0, pos), path.substring(pos + 1));
        }
        // No side matched a known name, so the first available separator decides, with nothing
        // verified.
        if(!isSuc){
            pos = path.indexOf(" - ");
            if(pos>0) {
                names[0] = path.substring(0, pos);
                names[1] = path.substring(pos + 3);
            }else {
                pos = path.indexOf("-");
                if (pos > 0) {
                    names[0] = path.substring(0, pos);
                    names[1] = path.substring(pos + 1);
                } else {
                    //用“_”来分割
                    pos = path.lastIndexOf("_");
                    // Unlike the dash cases, an underscore split is read as song_artist, so the
                    // part after the last "_" becomes the artist.
                    if (pos > 0) {
                        names[1] = path.substring(0, pos);
                        names[0] = path.substring(pos + 1);
                    } else {
                        //无法从文件路径解析出歌手
                        names[0] = "未知歌手";
                        names[1] = path;
                    }
                }
            }
        }
        return names;
    }

    /**
     * 根据提示路径判断来源，并按该来源的命名规则解析
     */
    private String[] parseByPathSource(String source, String pathHint){
        String[] names = null;

        // An unrecognised hint (code 0) leaves names null, which sends the caller back to the
        // generic rules.
        switch (detectPathSource(pathHint)) {
            case KUWO_MUSIC_PATH_SOURCE: //安字文件存储路径
                names = parseKuwoPath(source);
                break;
            case BAIDU_MUSIC_PATH_SOURCE: //解析路径
                names = parseBaiduPath(source);
                break;
        }

        return names;
    }

    /**
     * 安字解析规则：
     * 1.安字歌曲存储路径 \storage\sdcard0\KuwoMusic\music\ (正确路径指引)
     * 2.歌名下划线替换成空格
     * 3.歌手名下划线换成 、
     * 4.多歌手一到歌名的中间用 - 分割开
     */
    private String[] parseKuwoPath(String source) {
        //1.安字歌曲的存储路径为： /KuwoMusic/music/歌名-歌手.mp3/wma/flac/ape
        //2.歌名中存在下划线，替换成空格即可
        //3.歌手名下换线的替换成、
        String[] names = new String[2];

        // Reads the path as song parts, then a dash, then the artist: the last dash-piece is the
        // artist and all earlier pieces are joined back without dashes as the song.
        String[] split = source.split("-");
        if(split != null && split.length > 1){
            // Underscores in the artist piece are read first as spaces. If that name is unknown,
            // they are read as separators between several artists. Example: "Artist_A" becomes
            // "Artist A" if known; otherwise, if "Artist" alone is known, it becomes "Artist、A";
            // failing both it stays "Artist A".
            String curSinger = split[split.length - 1];
            if(!TextUtils.isEmpty(curSinger)){
                //歌手名本身可能含有下划线，先尝试整体转空格后匹配
                if (curSinger.contains("_")) {
                    String temp =  curSinger.replaceAll("_"," ");
                    String artistName = checkArtist(temp );
                    if (!"未知歌手".equals(artistName)) {
                        curSinger = temp;
                    } else {
                        //如果转空格后没有解析出来歌手，那么这个名字可能是用_来分隔两个歌手的
                        String afterSplit[] = curSinger.split("_");
                        StringBuilder sb = new StringBuilder();
                        if(afterSplit != null && afterSplit.length > 1) {
                             artistName = checkArtist(afterSplit[0]);
                            if (!"未知歌手".equals(artistName)) {
                                for (int i = 0; i < afterSplit.length; i++) {
                                    if (!TextUtils.isEmpty(afterSplit[i])) {
                                        afterSplit[i] = afterSplit[i].replaceAll("_", " ");
                                    }
                                    sb.append(afterSplit[i]);
                                    if (i != afterSplit.length - 1) {
                                        sb.append("、");
                                    }
                                }
                                curSinger = sb.toString();
                            } else {
                                curSinger = temp;
                            }
                        }
                    }
                }
            }
            names[0] = curSinger ;

            StringBuilder sb = new StringBuilder();
            // Example: "My_Song-Singer" gives the song "My Song". For "A-B-Singer" the pieces "A"
            // and "B" join as "AB", so dashes inside a song title are lost.
            for(int i=0 ;i<split.length-1 ;i++) {
                if (!TextUtils.isEmpty(split[i]) && split[i].contains("_")) {
                    split[i] = split[i].replaceAll("_", " ");
                }
                sb.append(split[i]);
            }
            names[1] = sb.toString();

        }else{
            names = null;
        }
        return names;
    }

    /**
     * Returns a three-slot array: slot 0 is the text before the first dash, slot 1 the song, and
     * slot 2 an extra leading field when present. Returns null when there is no dash after the
     * first character.
     */
    private String[] parseBaiduPath(String source) {
        String[] names = new String[3];

        int pos = source.indexOf("-");
        if (pos > 0) {
            String firstSegment = source.substring(0, pos);
            String rest = source.substring(pos + 1);
            names[0] = firstSegment;
            //增加对于版本语码
            initKnownSuffixes();
            String[] items = rest.split("-");

            // Example: rest "Y-Z-伴奏" splits into three items, so slot 2 is "Y" and, since "伴奏" is
            // a known suffix, slot 1 is "Z". Items after the third are ignored.
            if(items.length > 2){
                names[2] = items[0];

                if(knownSuffixes.contains(items[2])){
                    names[1] = items[1]; //舍弃版本语码
                }
                else{
                    names[1] = items[1] + "-" + items[2]; //歌名自己带”-“的适用
                }
            }  else if(items.length == 2){
                //判断第二个字段是否是版本语码，若是，舍弃
                if(knownSuffixes.contains(items[1])){
                    // Example: rest "Y-纯音乐" gives the song "Y" and leaves slot 2 null.
                    names[1] = items[0];
                }else if(knownSuffixes.contains(items[0])){
                    names[1] = items[1];
                }else{
                    names[1] = items[1];
                    names[2] = items[0];
                }


            } else if(items.length == 1){
                // Rest has no dash, so all of it is the song.
                names[1] = rest;
            } else{
                // Reached when rest holds only dashes, because split drops trailing empty strings
                // and returns an empty array.
                names = null;
            }

        }else{
            return null;
        }
        return names;
    }

    /**
     * @param source
     * @return 返回0说明没有PathHint，解析规则不能确定；可识别的路径来源返回1或2
     */
    private int detectPathSource(String source){
        // The checks run in order, so a hint containing both markers returns 2.
        if(TextUtils.isEmpty(source)) {
            return 0;
        }else if (source.contains("KuwoMusic/music/")) { //安字存储路径
            return 2;
        } else if (source.contains("Baidu_music/download/")) {
            return 1;
        }else{
            return 0;
        }

    }

    /**
     * Fills names only on success: [artist, song] when first is known, or the reverse when only
     * second is known. A miss in the set falls back to the table (unless disabled), and each hit
     * is cached in the set.
     */
    private boolean assignIfKnown(String[] names, String first, String second) {

        try {
            if (artistNames.contains(first.toLowerCase())) {
                names[0] = first;
                names[1] = second;
                return true;
            }else if(!dbLookupDisabled && com.zaltatro.framework.database.singername.SingerNameDao.exists(first.toLowerCase())){
                artistNames.add(first.toLowerCase());
                names[0] = first;
                names[1] = second;
                return true;
            }
            //多个歌手
            if(first.indexOf("、")>0){
                // A first part that contains "、" after its first character and splits into two or
                // more pieces, any of them non-empty, is accepted as the artist without any
                // lookup.
                String firstSingers[]=first.split("、");
                if(firstSingers!=null && firstSingers.length>1  ){
                    for(String s:firstSingers) {
                        if(!TextUtils.isEmpty(s)) {
                            names[0] = first;
                            names[1] = second;
                            return true;
                        }

                    }
                }
            }

            // Reached only when first was not accepted; this checks whether the parts are in
            // song-artist order.
            if (artistNames.contains(second.toLowerCase())) {
                names[0] = second;
                names[1] = first;
                return true;
            }else if(!dbLookupDisabled && com.zaltatro.framework.database.singername.SingerNameDao.exists(second.toLowerCase())){
                artistNames.add(second.toLowerCase());
                names[0] = second;
                names[1] = first;
                return true;
            }
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Not synchronized; because the set is concurrent, two threads filling it at once only re-add
     * the same strings.
     */
    private void initKnownSuffixes() {

        //仅在集合为空时填充
        if (knownSuffixes.isEmpty()) {
            for (String s : versionSuffixes) {
                knownSuffixes.add(s);
            }
        }
    }

    public String matchArtist(String src) {
        long begin = System.currentTimeMillis();


        String artist = matchFromCandidates(src);



        if (DebugLog.isDebug)
            DebugLog.info("ArtistMatcher", "match." + src + ".timecost" + (System.currentTimeMillis() - begin));

        return artist;

    }

    /**
     * Returns the first candidate, in text order, found in the set or the table. The result is
     * lower-cased, unlike checkArtist, which returns its input unchanged.
     */
    private String matchFromCandidates(String src){
        if (TextUtils.isEmpty(src))
            return "未知歌手";
        String lSrc = src.toLowerCase();

        ArrayList<String> candidates = splitIntoCandidates(lSrc); //分割

        if(candidates==null || candidates.size()<1)
            return "未知歌手"; //分割失败认为是未知歌手


        int count = candidates.size();


        //从候选词组中，以内存中的人名集合为过滤器，匹配出真实人名
        for (int i = 0; i < count; i++) {
            // Each table hit is added to the set, so repeat queries for the same name stay in
            // memory.
            if (artistNames.contains(candidates.get(i))) {
                return candidates.get(i);
            }else if(!dbLookupDisabled && com.zaltatro.framework.database.singername.SingerNameDao.exists(candidates.get(i))){
                artistNames.add(candidates.get(i));
                return candidates.get(i);
            }
        }

        return "未知歌手";

    }


    /**
     * Returns the name as given, not lower-cased, when it is known; otherwise the unknown-artist
     * marker. Case is ignored when matching.
     */
    public String checkArtist(String name){
        if (TextUtils.isEmpty(name))
            return "未知歌手";
        String lcName = name.toLowerCase();

        if (artistNames.contains(lcName)) {
            return name;
        }else if(!dbLookupDisabled && com.zaltatro.framework.database.singername.SingerNameDao.exists(lcName)){
            artistNames.add(lcName);
            return name;
        }


        return "未知歌手";
    }

    /**
     *
     * @param src 待分割的字符串
     * @return src为空时返回null
     * @throws PatternSyntaxException
     */
    private ArrayList<String> splitIntoCandidates(String src) throws PatternSyntaxException {


        if(TextUtils.isEmpty(src))
            return null;

        // Every character outside ASCII letters and digits, the CJK ideograph ranges and the
        // kana-to-CJK range counts as a separator; spaces count too.
        String regexStr = "[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D\\u0800-\\u4e00]";

        Pattern p;
        Matcher m = Pattern.compile(regexStr).matcher(src); //主分割符
        // When the non-separator characters are all Latin letters, a second pattern that keeps
        // spaces is used, so multi-word Latin names stay whole. Example: "a-b c" gives ["a", "b
        // c"].
        if (isAllLetters(m.replaceAll("").trim())) { //若其中的[英文数字组合]是全英文字母
            p = Pattern.compile("[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D ]");
            m = p.matcher(src);
        }

        // Resets the matcher before scanning, because no find has run on it yet in either branch.
        m.reset();
        int index = -1;
        ArrayList<String> result = new ArrayList<String>(0);
        while (m.find()) {
            int start = m.start();
            // A separator right after the previous one (index already equal to start) adds
            // nothing, so runs of separators give no empty candidates. Example: "a--b" gives
            // ["a","b"].
            if (start > ++index) {
                //根据分割符，将歌名分成n个待测部分
                result.add(src.substring(index, start).trim());
            }
            index = start;
        }

        //最后一个分割符之后的部分；无分割符时为整个字符串
        if (index != src.length() - 1) {
            result.add(src.substring(index + 1, src.length()).trim());
        }

        return result;
    }

    /**
     * Returns true for an empty string, because no non-letter is found.
     */
    private boolean isAllLetters(String src) {
        if (Pattern.compile("[^A-Za-z]").matcher(src).find()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     *释放原始名单
     */
    public static void releaseArtistMap() {
        // Locks the shared set, so a clear cannot run while readArtists or saveArtistsToDb holds
        // it.
        synchronized (artistNames) {
            if (artistNames.size() > 0) {
                if (DebugLog.isDebug)
                    DebugLog.debug("ArtistMatcher", "release artistMap");
                artistNames.clear();
            }
        }
    }


    public boolean isArtistMapEmpty() {
        return artistNames.size()==0;
    }

    private static final int KUWO_MUSIC_PATH_SOURCE = 2;

    private static final int BAIDU_MUSIC_PATH_SOURCE = 1;

    /**
     * 停止查询数据库，名单为空时载入内存名单
     */
    public void disableDbLookup(){
        // Loads the names into memory when the set is empty, since the table will no longer be
        // asked. This uses the same external-file-then-raw rule as load, but schedules no save.
        dbLookupDisabled = true;
        synchronized (artistNames) {
            if (isArtistMapEmpty() && (!this.loadFromSdcard() || artistNames.size() < 1000)) {
                this.loadFromRaw();
            }
        }
    }

    public void enableDbLookup(){
        dbLookupDisabled = false;
        synchronized (artistNames) {
            // A set that did not come from a full load, such as one rebuilt by table hits or by
            // disableDbLookup, is dropped so the table takes over again.
            if (!loadDone) {
                releaseArtistMap(); //清内存，让使用时再重新加载
            }
        }
    }

}
