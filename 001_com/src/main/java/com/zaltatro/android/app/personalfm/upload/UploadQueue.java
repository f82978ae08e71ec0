/*
 * Splits upload candidates into three queues by validity period, plus a catch-all list for models
 * whose source type does not qualify, and builds the list to upload. Limits come from a JSON
 * config read once in the constructor, with defaults for absent keys. For users whose id ends with
 * a configured suffix, getUploadList takes a capped number from each queue, topping up from the
 * others, and hands every model left over, oldest first, to UploadManager2 as its pending models.
 * Other users get every model and an empty pending list. On the filtered path the buckets poll
 * models out of the queues.
 */
package com.zaltatro.android.app.personalfm.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.model.newmodel.NewUploadDataModel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadQueue {
    private Context context;
    private int collectedCount = 0;
    private int collectLimit = 50;
    private int downloadedCount = 0;
    private int downloadLimit = 50;
    private int playedCount = 0;
    private int playLimit = 50;
    /**
     * Caps for the three buckets in getUploadList, with defaults of 40, 40 and 20.
     */
    private int firstPartLimit = 40;
    private int secondPartLimit = 40;
    private int thirdPartLimit = 20;
    /**
     * Stays null if the config does not parse; an empty UserIDList splits into one empty entry,
     * which matchesUserFilter skips.
     */
    private String[] userIdFilters;

    private LinkedList<NewUploadDataModel> collectQueue = new LinkedList();
    private LinkedList<NewUploadDataModel> downloadQueue = new LinkedList();
    private LinkedList<NewUploadDataModel> playQueue = new LinkedList();
    private List<NewUploadDataModel> otherQueue = new ArrayList();

    /**
     * Each lock guards additions to its matching queue in enqueue.
     */
    private Object collectLock = new Object();
    private Object downloadLock = new Object();
    private Object playLock = new Object();

    public UploadQueue(Context context) {
        this.context = context;
        loadConfig();
    }

    private void loadConfig() {
        String configString = ConfigManager2.getInstance().getString(ListenConfigKeys.listenOtherparamPersonalFmReportProfile);
        try {
            // A malformed config string throws here, which leaves all limits at their defaults and
            // userIdFilters null.
            JSONObject configJson = new JSONObject(configString);
            collectLimit = configJson.optInt("CollectLimit", 50);
            downloadLimit = configJson.optInt("DownloadLimit", 50);
            playLimit = configJson.optInt("PlayLimit", 50);
            firstPartLimit = configJson.optInt("FirstPartLimit", 40);
            secondPartLimit = configJson.optInt("SecondPartLimit", 40);
            thirdPartLimit = configJson.optInt("ThirdPartLimit", 20);
            userIdFilters = configJson.optString("UserIDList", "").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the logged-in user id ends with any non-empty entry; for example, id 12345 with
     * UserIDList "45,7" matches on "45".
     */
    public boolean matchesUserFilter() {
        if (userIdFilters == null || userIdFilters.length == 0) {
            return false;
        }
        String userId = String.valueOf(UserVipHelper.getLoginUserId());
        for (String filter : userIdFilters) {
            if (!TextUtils.isEmpty(filter) && userId.endsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Source types 1 and 2 always qualify, and type 3 only with a positive subType; every other
     * model goes to otherQueue.
     */
    private boolean shouldUpload(NewUploadDataModel model) {
        switch (model.sourceType) {
            case 1:
            case 2:
                return true;
            case 3:
                if (model.subType > 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    public void enqueue(Collection<NewUploadDataModel> src) {
        for (NewUploadDataModel model : src) {
            if (!shouldUpload(model)) {
                otherQueue.add(model);
                continue;
            }
            // The period picks the queue; a qualifying model with any period other than 1, 2 or 3
            // is put in no queue at all.
            int type = PersonalFmUtils.getValidityPeriod(model.addTime).periodDays;
            switch (type) {
                case 1:
                    synchronized (collectLock) {
                        collectQueue.add(model);
                    }
                    break;
                case 2:
                    synchronized (downloadLock) {
                        downloadQueue.add(model);
                    }
                    break;
                case 3:
                    synchronized (playLock) {
                        playQueue.add(model);
                    }
                    break;
            }
        }
    }

    /**
     * getUploadList does not call this itself, so the order of each bucket follows whatever order
     * the queues hold at that time.
     */
    public void sortQueues() {
        try {
            Collections.sort(collectQueue, NewUploadDataModel.sourceTypeComparator());
            Collections.sort(downloadQueue, NewUploadDataModel.sourceTypeComparator());
            Collections.sort(playQueue, NewUploadDataModel.sourceTypeComparator());
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            DebugLog.printException(e);
        }
    }

    public List<NewUploadDataModel> getUploadList() {
        List<NewUploadDataModel> returnList = new ArrayList();
        LinkedList<NewUploadDataModel> checkList = new LinkedList();
        if (matchesUserFilter()) {
            ArrayList<NewUploadDataModel> l1 = new ArrayList();
            ArrayList<NewUploadDataModel> l2 = new ArrayList();
            ArrayList<NewUploadDataModel> l3 = new ArrayList();
            // Buckets are filled in order, and each one tops up from collectQueue first. Example
            // with the defaults and 10 collect, 50 download and 5 play models: l1 gets 10 collect
            // plus 30 download, l2 gets 20 download plus 5 play, and l3 stays empty.
            fillBucket(l1, collectQueue, firstPartLimit);
            fillBucket(l2, downloadQueue, secondPartLimit);
            fillBucket(l3, playQueue, thirdPartLimit);
            returnList.addAll(l1);
            returnList.addAll(l2);
            returnList.addAll(l3);
            // Models not polled into a bucket, together with otherQueue, become the pending list,
            // oldest first.
            checkList.addAll(collectQueue);
            checkList.addAll(downloadQueue);
            checkList.addAll(playQueue);
            checkList.addAll(otherQueue);
            Collections.sort(checkList, NewUploadDataModel.addTimeAscComparator());
        } else {
            // Every model is returned and the queues are left intact, while checkList stays empty.
            returnList.addAll(collectQueue);
            returnList.addAll(downloadQueue);
            returnList.addAll(playQueue);
            returnList.addAll(otherQueue);
        }
        // Called on both paths, so the manager's song cache is rebuilt every time; on the
        // unfiltered path it is rebuilt empty but still switched on.
        UploadManager2.getInstance(context).setPendingModels(checkList);
        // Whatever bucket a model came from, the returned list is ordered newest first.
        Collections.sort(returnList, NewUploadDataModel.addTimeDescComparator());
        return returnList;
    }

    /**
     * Same list as the unfiltered path of getUploadList, but the queues and UploadManager2 are
     * left untouched.
     */
    public List<NewUploadDataModel> getAllSorted() {
        List<NewUploadDataModel> returnList = new ArrayList();
        returnList.addAll(collectQueue);
        returnList.addAll(downloadQueue);
        returnList.addAll(playQueue);
        returnList.addAll(otherQueue);
        Collections.sort(returnList, NewUploadDataModel.addTimeDescComparator());
        return returnList;
    }

    // Takes from the given queue first, then tops up from the other queues until the limit is reached.
    private void fillBucket(List<NewUploadDataModel> target, LinkedList<NewUploadDataModel> source, int limit) {
        // Each loop checks size before polling, so poll never adds null.
        while (target.size() < limit && source.size() > 0) {
            target.add(source.poll());
        }
        // When source is collectQueue, this loop finds it already empty or the target already
        // full.
        while (target.size() < limit && collectQueue.size() > 0) {
            target.add(collectQueue.poll());
        }
        while (target.size() < limit && downloadQueue.size() > 0) {
            target.add(downloadQueue.poll());
        }
        while (target.size() < limit && playQueue.size() > 0) {
            target.add(playQueue.poll());
        }
    }
}
