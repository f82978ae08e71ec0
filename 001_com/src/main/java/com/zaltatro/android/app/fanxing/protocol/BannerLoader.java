/*
 * Fetches the banner rotation list with a blocking GET and turns the JSON reply into a
 * FanxingRotationQueue. fetch builds the platform and version parameters and runs the request
 * through RequestExecutor2 with a BannerCallback. It then asks that same callback to fill the
 * queue, so execute must come before getResponseData. The URL is read from the shared config when
 * the request is built. On status 1 the queue gets page index 1 and one item per usable entry; on
 * any other status the reply's error fields are copied into the queue's page index, page count and
 * title.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.entity.FanxingRotationQueue;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner 加载器
 *
 */
public class BannerLoader {


    /**
     * Always returns a queue, never null. If the request or parsing throws, the exception is
     * printed and whatever was filled so far is returned, which may be an empty queue.
     */
    public FanxingRotationQueue fetch() {

        FanxingRotationQueue rotationQueue = new FanxingRotationQueue();

        BannerRequest request = new BannerRequest();
		ResponseCallback callback = new BannerCallback();
		Hashtable<String, Object> t = new Hashtable<String, Object>();
		t.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		t.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		request.setParams(t);
		RequestExecutor2 executor = RequestExecutor2.create();

		try {
			executor.execute(request, callback);

			// Fills the queue from the reply the callback holds after execute. If execute throws,
			// this step is skipped and the queue stays empty.
			callback.getResponseData(rotationQueue);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotationQueue;

    }


    private class BannerRequest extends BaseProtocol {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getUrl() {
            // The address is read from the config key on every call, so a changed value takes
            // effect on the next fetch.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenAdmoduleShowLink);
        }

    }

    private class BannerCallback extends AbsResponseCallback<FanxingRotationQueue> {
        @Override
        public void getResponseData(FanxingRotationQueue rotationQueue) {
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject baseObject = new JSONObject(responseString);

                    // Status 1 marks success. optInt gives 0 when status is missing, so a reply
                    // without it takes the error branch below.
                    if (baseObject.optInt("status") == 1) {
						try {
							// The page index is set before the data checks, so a success reply
							// with no usable data still yields index 1 and no items.
							rotationQueue.setPageIndex(1);

							Object data = baseObject.opt("data");
							if(data == null || !(data instanceof JSONObject)) {
								return;
							}
							Object o = ((JSONObject) data).opt("info");
							if(o == null || !(o instanceof JSONArray)) {
								return;
							}
							JSONArray arr = (JSONArray) o;
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.optJSONObject(i);
								if (object == null) continue;
								// Empty objects are skipped here; elements that are not objects
								// were already skipped, because optJSONObject returns null for
								// them.
								if (object.toString().equals("{}")) continue;
								FanxingRotationQueue.RotationItem item = new FanxingRotationQueue.RotationItem();
								item.setType(object.optInt("type"));
								item.setTitle(object.optString("content"));

								if (object.has("extra") && object.opt("extra") instanceof JSONObject) {
									JSONObject extra = object.optJSONObject("extra");
									// An empty extra object drops the whole entry, because
									// continue skips addItem. An entry with no extra key at all is
									// still added, with only its type and title set.
									if (extra == null || extra.toString().equals("{}")) continue;
									// Each key goes to the field that FanxingJumpHelper and
									// isItemInvalid read it from (jump_url is the web url, and so on).
									item.setSubtitle(extra.optString("jump_url"));
									item.setImageUrl(extra.optString("jump_title"));
									item.setLinkUrl(extra.optString("videoname"));
									item.setCount(extra.optInt("videoid"));
									item.setAuthor(extra.optString("singername"));
									item.setTag(extra.optString("mvhash"));
									item.setStatName(extra.optString("img"));
									item.setRoomName(extra.optString("remark"));
									item.setSubTag(extra.optString("username"));
									item.setDuration(extra.optLong("userId"));
									item.setUrl(extra.optString("description"));
									item.setSortIndex(extra.optInt("special_id"));
									item.setExtra(extra.optString("special_title"));
								}

								rotationQueue.addItem(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    } else {
                        // The error path reuses the queue's page fields to carry status and
                        // errcode. For example, status 0 with errcode 20 gives page index 0 and
                        // page count 20, with the error text as the title.
                        rotationQueue.setPageIndex(baseObject.optInt("status"));
                        rotationQueue.setPageCount(baseObject.optInt("errcode"));
                        rotationQueue.setTitle(baseObject.optString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
