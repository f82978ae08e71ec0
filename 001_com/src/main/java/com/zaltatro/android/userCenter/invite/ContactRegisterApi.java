/*
 * Asks the server which of the user's phone contacts are registered users and returns them as
 * UserContact records. registerContacts runs synchronously on the calling thread: it builds a
 * request, creates a response handler with that request's key and iv, executes the request, then
 * has the handler parse the decrypted JSON into a ContactRegisterResult. Any exception along the
 * way makes it return null, while an empty or unreadable response gives a result with default
 * fields and no contacts.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.database.contact.UserContact;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRegisterApi {

    /**
     * 检查通讯录好友
     */
    public ContactRegisterResult registerContacts(long localUserId) {
        // Blocking network call; ContactInviteManager runs it on the io thread. Each parsed
        // contact is stamped with localUserId so it can be filed under the logged-in user.
        try {
            ContactRegisterResult result = new ContactRegisterResult();
            ContactRegisterRequest request = new ContactRegisterRequest();
            ResponseCallback responseHandler = new ContactRegisterResponseHandler(request.getEncryptKey(),
                request.getEncryptIv(), localUserId);
            RequestExecutor2.create().execute(request, responseHandler);
            responseHandler.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to the address held under the contact-register config key and sends no request body.
     */
    private class ContactRegisterRequest extends CloudRequest {

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_ADDR_CONTACT_REGISTER);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "ContactRegisterUser";
        }
    }

    /**
     * Decrypts the body as soon as content arrives; if decryption throws, responseBody stays null
     * and getResponseData leaves the result at its defaults.
     */
    private class ContactRegisterResponseHandler extends DecryptingRequest<ContactRegisterResult> {
        private String responseBody;
        private long localUserId;

        public ContactRegisterResponseHandler(String publicKey,
                                              String publicKeyVer, long localUserId) {
            super(publicKey, publicKeyVer);
            this.localUserId = localUserId;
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
        public void getResponseData(ContactRegisterResult result) {
            if (!StringUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    // org.json returns 0 for a missing key, so an absent status counts as 0 and
                    // ends parsing with an empty contact list.
                    result.status = jsonObj.optInt("status");
                    if (result.status == 0) {
                        return;
                    }
                    result.errorCode = jsonObj.optInt("error_code");
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        result.version = data.optInt("ver");
                        result.totalCount = data.optInt("ctotal");
                        JSONArray array = data.optJSONArray("info");

                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws when an element is not an object; the catch
                                // below keeps the contacts added so far and drops the rest.
                                JSONObject contactItemObj = array.getJSONObject(i);

                                UserContact contact = new UserContact();
                                contact.setLocalUserId(localUserId);
                                contact.setContactId(contactItemObj.optString("id"));
                                contact.setAddrName(contactItemObj.optString("addr_name"));
                                contact.setUserId(contactItemObj.optLong("userid"));
                                contact.setNickName(contactItemObj.optString("nick_name"));
                                contact.setPic(contactItemObj.optString("pic"));

                                result.addContact(contact);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * contacts starts as an empty list and is never null, so callers can test it without a null
     * check; isSuccess means status 1.
     */
    public class ContactRegisterResult {
        public int status;
        public int errorCode;
        public int version;
        public int totalCount;
        public List<UserContact> contacts;

        public boolean isSuccess() {
            return status == 1;
        }

        public ContactRegisterResult() {
            super();
            this.contacts = new ArrayList<UserContact>();
        }

        public void addContact(UserContact contact) {
            contacts.add(contact);
        }
    }
}
