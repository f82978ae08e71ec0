package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads one page of the device models of a brand, with the brand's total model count. */
public class ViperModelFetcher {

	/** Never returns null; status 0 and no models when the request or its data fails. */
	public ModelListResult fetchModels(ViperDevice.Brand brand, int page) {
		ModelListResult result = new ModelListResult();
		ModelListParser parser = new ModelListParser(brand);
		try {
			RequestExecutor2.create().request(new ModelListRequest(brand.getId(), page), parser);
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class ModelListResult {
		private int status;
		private int total;
		private ArrayList<ViperDevice.Model> models;

		public int getStatus() {
			return status;
		}

		public int getTotal() {
			return total;
		}

		public ArrayList<ViperDevice.Model> getModels() {
			return models;
		}
	}

	private static class ModelListRequest extends ProtocolRequest {

		ModelListRequest(int brandId, int page) {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
			params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
			params.put("brand_id", Integer.valueOf(brandId));
			params.put("page", Integer.valueOf(page));
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_EARPHONE_GET_MODEL;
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
			return "ViperCommunity";
		}
	}

	private static class ModelListParser implements ResponseCallback<ModelListResult> {

		private final ViperDevice.Brand brand;
		private String body;

		ModelListParser(ViperDevice.Brand brand) {
			this.brand = brand;
		}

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

		@Override
		public void getResponseData(ModelListResult result) {
			if (body == null) {
				return;
			}
			try {
				JSONObject root = new JSONObject(body);
				if (root.optInt("status") == 0) {
					return;
				}
				result.status = 1;
				JSONObject data = root.optJSONObject("data");
				if (data == null) {
					return;
				}
				result.total = data.optInt("total");
				JSONArray list = data.optJSONArray("list");
				result.models = new ArrayList<ViperDevice.Model>();
				for (int i = 0; list != null && i < list.length(); i++) {
					ViperDevice.Model model = ViperDevice.Model.fromJson(brand, list.getJSONObject(i));
					if (model != null) {
						result.models.add(model);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.emptyChecker;
		}
	}
}
