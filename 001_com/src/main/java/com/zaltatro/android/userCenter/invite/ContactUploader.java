package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the login user's address book (NewContactDataManager): all of it, or only the contacts
 * not uploaded before. Sent encrypted like FollowAllContactApi; ContactRegisterApi then reads which
 * of them are registered, under the same id and addr_name.
 */
public class ContactUploader {

    /** The answer, or null when the request failed. */
    public UploadResult upload(boolean fullUpload, List<ContactItem> contacts) {
        try {
            UploadResult result = new UploadResult();
            UploadRequest request = new UploadRequest(fullUpload, contacts);
            ResponseCallback responseHandler = new UploadResponseHandler(request.getEncryptKey(),
                    request.getEncryptIv());
            RequestExecutor2.create().execute(request, responseHandler);
            responseHandler.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class UploadRequest extends CloudRequest {
        private final boolean fullUpload;
        private final List<ContactItem> contacts;

        UploadRequest(boolean fullUpload, List<ContactItem> contacts) {
            this.fullUpload = fullUpload;
            this.contacts = contacts;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("full", fullUpload ? 1 : 0);
                JSONArray list = new JSONArray();
                if (contacts != null) {
                    for (ContactItem contact : contacts) {
                        JSONObject item = new JSONObject();
                        item.put("id", contact.getContactKey());
                        item.put("addr_name", contact.getContactName());
                        item.put("mobile", contact.getNormalizedPhone());
                        list.put(item);
                    }
                }
                jsonObj.put("list", list);
                byte[] data = RequestEncryptor.encrypt(jsonObj.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                return new ByteArrayEntity(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_ADDR_CONTACT_UPLOAD);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "ContactUpload";
        }
    }

    private class UploadResponseHandler extends DecryptingRequest<UploadResult> {
        private String responseBody;

        UploadResponseHandler(String publicKey, String publicKeyVer) {
            super(publicKey, publicKeyVer);
        }

        @Override
        public void setContent(byte[] content) {
            super.setContent(content);
            try {
                responseBody = decrypt(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(UploadResult result) {
            if (StringUtils.isEmpty(responseBody)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(responseBody);
                result.status = jsonObj.optInt("status");
                result.errorCode = jsonObj.optInt("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class UploadResult {
        public int status;
        public int errorCode;

        public boolean isSuccess() {
            return status == 1;
        }
    }
}
