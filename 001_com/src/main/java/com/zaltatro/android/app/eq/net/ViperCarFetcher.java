package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads the car brands: the hot ones and all of them grouped by initial letter. */
public class ViperCarFetcher {

	/** Never returns null; the status stays 0 when the request or its data fails. */
	public CarListResult getCarList() {
		CarListResult result = new CarListResult();
		CarListParser parser = new CarListParser();
		try {
			RequestExecutor2.create().request(new CarListRequest(), parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class CarListResult {
		private int status;
		private List<ViperCarEntity.Brand> hotBrands;
		private Map<String, List<ViperCarEntity.Brand>> brandsByLetter;

		public int getStatus() {
			return status;
		}

		public List<ViperCarEntity.Brand> getHotBrands() {
			return hotBrands;
		}

		public Map<String, List<ViperCarEntity.Brand>> getBrandsByLetter() {
			return brandsByLetter;
		}
	}

	private static class CarListRequest extends ProtocolRequest {

		CarListRequest() {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
			params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_CAR_SOUND_GET_BRAND;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "viper_car";
		}
	}

	private static class CarListParser implements ResponseCallback<CarListResult> {

		private String body;

		@Override
		public void setContent(byte[] data) {
			if (data != null && data.length > 0) {
				body = new String(data);
			}
		}

		@Override
		public void onResponseBody(int statusCode, String errorMessage, int expression, byte[] bodyBuffer) {
		}

		@Override
		public void onResponseHeaders(int statusCode, String errorMessage, int expression, Header[] headers) {
		}

		/** Data: "hot" holds brands, "letters" holds {"letter", "brands"} groups. */
		@Override
		public void getResponseData(CarListResult result) {
			if (body == null) {
				return;
			}
			try {
				JSONObject root = new JSONObject(body);
				JSONObject data = root.optJSONObject("data");
				if (root.optInt("status") != 1 || data == null) {
					return;
				}
				result.hotBrands = parseBrands(data.optJSONArray("hot"));
				result.brandsByLetter = new HashMap<String, List<ViperCarEntity.Brand>>();
				JSONArray letters = data.optJSONArray("letters");
				for (int i = 0; letters != null && i < letters.length(); i++) {
					JSONObject group = letters.getJSONObject(i);
					result.brandsByLetter.put(group.optString("letter"), parseBrands(group.optJSONArray("brands")));
				}
				result.status = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private List<ViperCarEntity.Brand> parseBrands(JSONArray array) throws JSONException {
			List<ViperCarEntity.Brand> brands = new ArrayList<ViperCarEntity.Brand>();
			for (int i = 0; array != null && i < array.length(); i++) {
				brands.add(ViperCarEntity.Brand.fromJson(array.getJSONObject(i)));
			}
			return brands;
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
	}
}
