/*
 * Tracks in-flight avatar photo load measurements and feeds their times and result codes to the
 * shared ApmReporter. A startXX call trims older entries of its type, creates an AvatarApmData
 * under an int key and starts the reporter timer. addKeyValue and updateTimes use that key to
 * forward values to the reporter. endData removes the entry and every other entry of the same
 * type, writes tab, para1, state and fs, and ends the reporter data. The static lock guards
 * lookups and changes of the static map, while the data objects it returns are modified outside
 * the lock.
 */
package com.zaltatro.common.apm;

import android.text.TextUtils;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AvatarFullScreenApm {

    private AvatarFullScreenApm() {

    }

    /**
     * release sets this back to null, and the next getInstance then builds a new object that
     * shares the same static map.
     */
    private volatile static AvatarFullScreenApm instance;

    /**
     * These are public and non-final; the tab values 16 to 18 also serve as "fs" codes in endData.
     */
    public static int typeAlbum = 1000182;
    public static int typeFullscreen = 1000184;
    public static int typeLocal = 1200013;
    public static int typeCache = 1200014;
    public static int typeStream = 1200015;
    public static int typeDefault = 1200004;
    public static int stateLocal = 1;
    public static int stateNetwork = 2;
    public static int tabSingle = 18;
    public static int tabMixed = 17;
    public static int tabFull = 16;

    public static AvatarFullScreenApm getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AvatarFullScreenApm();
                }
            }
        }
        return instance;
    }

    /**
     * Clears every pending measurement of both types and drops the singleton reference.
     */
    public void release() {
        if (instance != null) {
            synchronized (lock) {
                dataMap.clear();
                instance = null;
            }
        }
    }

    /**
     * Keys are the hash codes of the data objects made in startData. Entries leave through
     * endData, removeByType, removeExcessByType and release.
     */
    private static final HashMap<Integer, AvatarApmData> dataMap = new HashMap<>();

    private static final Object lock = new Object();


    /**
     * @param instanceKey  通过AvatarFullScreenApm.startXX()方法获得的返回值instanceKey
     * @param key          上报key
     * @param value        上报value
     */
    public AvatarApmData addKeyValue(int instanceKey, String key, String value) {
        // An empty or null key or value is rejected with null and nothing is reported; an unknown
        // instanceKey also returns null without reporting.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (DebugLog.isDebug) {
                DebugLog.error("vz-apm-AvatarFullScreenApm", "addKeyValue failed key " + key + ", value " + value);
            }
            return null;
        }
        AvatarApmData data;
        synchronized (lock) {
            data = dataMap.get(instanceKey);
        }
        if (data != null) {
            ApmReporter.getInstance().addKeyValue(data.type, key, value);
            // An "fs" value is also stored on the data object for endData. It must be decimal
            // integer text, because Integer.valueOf throws NumberFormatException otherwise.
            if ("fs".equals(key)) {
                data.setFs(Integer.valueOf(value));
            }
        }
        return data;
    }

    private int startData(long startTime, ApmDataEnum type, int statusValue) {
        // Creation, insertion and starting the reporter timer happen under one lock, so a lookup
        // of this key under the same lock cannot happen before the reporter's startData.
        synchronized (lock) {
            AvatarApmData data = new AvatarApmData(startTime, statusValue, type);
            int instanceKey = data.hashCode();
            dataMap.put(instanceKey, data);
            ApmReporter.getInstance().startData(type, startTime);
            if (DebugLog.isDebug) {
                DebugLog.verbose("vz-apm-AvatarFullScreenApm", "start data:" + data + "; key " + instanceKey);
            }
            return instanceKey;
        }
    }

    /**
     * 更新apm数据
     *
     * @param instanceKey           通过AvatarFullScreenApm.startXX()方法获得的返回值apmKey
     * @param localEndTime          本地数据结束时间
     * @param networkEndTime        网络数据结束时间
     */
    public AvatarApmData updateTimes(int instanceKey, long localEndTime, long networkEndTime) {
        AvatarApmData data;
        synchronized (lock) {
            data = dataMap.get(instanceKey);
        }
        if (data != null) {
            ApmReporter.getInstance().setLocalEndTime(data.type, localEndTime);
            ApmReporter.getInstance().setNetworkEndTime(data.type, networkEndTime);
            // Marks state 3 when the local data finished before the network data, for example
            // local 120 and network 300. Equal times or a later local time leave the start state
            // unchanged.
            if (localEndTime < networkEndTime) {
                data.state = 3;
            }
        }
        return data;
    }

    /**
     * 结束apm监听
     * @param instanceKey           通过AvatarFullScreenApm.startXX()方法获得的返回值apmKey
     * @param endTime               整个请求结束时间
     * @param tab                   显示头像菜单栏类型，可选值 tabMixed、tabSingle
     * @param type                  头像类型
     * @param state                 按位组合的加载状态
     */
    public void endData(int instanceKey, long endTime, int tab, ApmDataEnum type, int state) {
        AvatarApmData data;
        synchronized (lock) {
            // The entry is removed before any check, so a wrong tab or type still uses up the key.
            data = dataMap.remove(instanceKey);
        }
        if (data != null) {
            // Other pending measurements of the same type are also discarded, so their later
            // endData calls find no data.
            removeByType(data.type);
            // Only tabMixed (17) and tabSingle (18) are accepted; any other tab, including
            // tabFull, ends here without reporting.
            if (tab != 17 && tab != 18) {
                if (DebugLog.isDebug) {
                    DebugLog.error("vz-apm-AvatarFullScreenApm", "end failed tab is error " + tab);
                }
                return;
            }
            data.tab = tab;
            // The type passed in must be the same constant the entry was started with; otherwise
            // nothing is reported.
            if (type != null && type == data.type) {
                ApmReporter.getInstance().addKeyValue(data.type, "tab", String.valueOf(data.tab));

                String fromAutoDownloadAvatar = (AudioSettingsPreferences.getInstance().isAutoDownloadAvatar()) ? "1" : "2";
                ApmReporter.getInstance().addKeyValue(data.type, "para1", fromAutoDownloadAvatar);
                // In state 1 both the local and network end times are set to endTime, so the
                // network part is reported as zero length.
                if (data.state == 1) {
                    ApmReporter.getInstance().setLocalEndTime(data.type, endTime);
                    ApmReporter.getInstance().setNetworkEndTime(data.type, endTime);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("vz-apm-AvatarFullScreenApm", "end 本地文件，网络请求时长为0");
                    }
                }
                ApmReporter.getInstance().addKeyValue(data.type, "state_2", String.valueOf(data.state));

                // state is a bit set: 1 means local, 2 network and 4 cache. For example, 6 means
                // network and cache but not local.
                boolean isLoadLocal = (state & 1) > 0;
                boolean isLoadNetwork = (state & 2) > 0;
                boolean isLoadCache = (state & 4) > 0;

                ApmReporter.getInstance().reportFlag(data.type, isLoadLocal);

                // In state 1, the local bit gives fs 16. Network without local gives fs 17, unless
                // the cache bit is set, in which case the flag is reported true instead. No local
                // and no network gives 18. So state 2 gives "17", and state 6 sets the flag true.
                if (data.state == 1) {                  //状态为：本地
                    if (isLoadLocal) {                  //本地显示
                        ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabFull));
                    } else {                            //网络显示
                        if (isLoadNetwork) {
                            if (isLoadCache) {
                                ApmReporter.getInstance().reportFlag(data.type, true);
                            } else {
                                ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabMixed));
                            }
                        } else {
                            ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabSingle));
                        }
                    }
                } else if (data.state == 3) {
                    // Both if-chains can call addKeyValue for "fs". For example, with data.fs 3 and
                    // the local bit set, it is called with 3 and then with tabFull.
                    if (data.fs > 0) {
                        ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(data.fs));
                    } else if (!isLoadLocal && isLoadNetwork) {
                        ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabMixed));
                    }
                    if (isLoadLocal) {
                        ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabFull));
                    } else if (!isLoadNetwork) {
                        ApmReporter.getInstance().addKeyValue(data.type, "fs", String.valueOf(tabSingle));
                    }
                }
                // The reporter data is ended last, after every key-value for this measurement has
                // been added.
                ApmReporter.getInstance().endData(data.type, endTime);
                if (DebugLog.isDebug) {
                    DebugLog.verbose("vz-apm-AvatarFullScreenApm", "end successed currentAvatarType " + type.getValue() + ", apmKey " + instanceKey + ",tab " + tab);
                }
            } else if (DebugLog.isDebug) {
                DebugLog.error("vz-apm-AvatarFullScreenApm", "end failed currentAvatarType " + type + ", data.e " + data.type);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.error("vz-apm-AvatarFullScreenApm", "end failed apmKey " + instanceKey + ", data is null");
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.verbose("vz-apm-AvatarFullScreenApm", "end apmKey " + instanceKey + ", data:" + data);
        }
    }

    /**
     * Collects matching keys first and removes them after the loop, because removing during
     * iteration over entrySet would throw ConcurrentModificationException.
     */
    private void removeByType(ApmDataEnum type) {
        synchronized (lock) {
            ArrayList<Integer> arrayList = new ArrayList<Integer>();
            for (HashMap.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData v = entry.getValue();
                Integer k = entry.getKey();
                if (v.type == type) {
                    arrayList.add(k);
                    if (DebugLog.isDebug) {
                        DebugLog.error("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + k + ", v = " + v);
                    }
                }
            }

            for (Integer key : arrayList) {
                dataMap.remove(key);
            }
            if (arrayList.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.printStack("vz-apm-AvatarFullScreenApm");
                }
            }
        }
    }

    /**
     * Keeps at most five entries of the type, so after the following startData there are at most
     * six.
     */
    private void removeExcessByType(ApmDataEnum type) {
        synchronized (lock) {
            ArrayList<Integer> arrayList = new ArrayList<Integer>();
            for (HashMap.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData v = entry.getValue();
                Integer k = entry.getKey();
                if (v.type == type) {
                    arrayList.add(k);
                    if (DebugLog.isDebug) {
                        DebugLog.error("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + k + ", v = " + v);
                    }
                }
            }
            // 按开始时间从新到旧排序，只保留最新的5条
            if (arrayList.size() > 5) {
                // The raw Comparator's Object method casts and calls the Integer overload, which
                // orders keys by their entry's startTime, newest first.
                Collections.sort(arrayList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compare((Integer) o1, (Integer) o2);
                    }

                    public int compare(Integer o1, Integer o2) {
                        if (dataMap.get(o1).startTime > dataMap.get(o2).startTime) {
                            return -1;
                        } else if (dataMap.get(o1).startTime < dataMap.get(o2).startTime) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // After sorting, indices 5 and above hold the oldest entries. With seven entries,
                // for example, the two with the smallest start times are removed, and ties keep
                // their map iteration order because the sort is stable.
                for (int i = 5; i < arrayList.size(); i++) {
                    dataMap.remove(arrayList.get(i));
                }
            }
            if (arrayList.size() > 0) {
                if (DebugLog.isDebug) {
                    DebugLog.printStack("vz-apm-AvatarFullScreenApm");
                }
            }
        }
    }

    /**
     * @param startTime    开始时间
     * @return             数据key，用于addKeyValue()、updateTimes()和endData()
     */
    public int startAlbumPhoto(long startTime, int statusValue) {
        // Trimming before startData bounds how many unfinished album measurements can pile up.
        removeExcessByType(ApmDataEnum.APM_TING_ALUM_PHOTO);
        return startData(startTime, ApmDataEnum.APM_TING_ALUM_PHOTO, statusValue);
    }

    /**
     * @param startTime    开始时间
     * @return             数据key，用于addKeyValue()、updateTimes()和endData()
     */
    public int startFullscreenPhoto(long startTime, int statusValue) {
        // Same flow as startAlbumPhoto for the fullscreen type; both types share one map but are
        // trimmed separately.
        removeExcessByType(ApmDataEnum.APM_TING_FULLSCREEN_PHOTO);
        return startData(startTime, ApmDataEnum.APM_TING_FULLSCREEN_PHOTO, statusValue);
    }
}
