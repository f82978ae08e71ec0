/*
 * Holds the app id and key, plus an id and secret pair for each push channel, which the agent
 * reads. The only way to get an instance is through Builder, because the constructor is private.
 * All fields are public and mutable, and build hands back the same object the builder keeps
 * editing.
 */
package com.zaltatro.sdk.external.base.push.agent;

public class KGPushConfig {
    // KuGou
    public String KUGOU_APP_ID;
    public String KUGOU_APP_KEY;

    // Huawei
    public String KUGOU_API_KEY_HW;
    public String KUGOU_SECRET_KEY_HW;

    // OPPO
    public String KUGOU_API_KEY_OPPO;
    public String KUGOU_SECRET_KEY_OPPO;

    // vivo
    public String KUGOU_API_KEY_VIVO;
    public String KUGOU_SECRET_KEY_VIVO;

    // Mi
    public String KUGOU_API_KEY_MI;
    public String KUGOU_SECRET_KEY_MI;

    // MIPush
    public String MI_ALIAS_PUSH_KEY;
    public String MI_ALIAS_PUSH_KEY_TEST;

    //是否需要使用WebSocketWrapper 默认true 。
    public boolean isNeedKGPush = true;

    private KGPushConfig() {

    }

    public static class Builder {

        private KGPushConfig target;

        public Builder() {
            target = new KGPushConfig();
        }

        public Builder kugou(String id, String key) {
            target.KUGOU_APP_ID = id;
            target.KUGOU_APP_KEY = key;
            return this;
        }

        public Builder oppo(String id, String key) {
            target.KUGOU_API_KEY_OPPO = id;
            target.KUGOU_SECRET_KEY_OPPO = key;
            return this;
        }

        public Builder vivo(String id, String key) {
            target.KUGOU_API_KEY_VIVO = id;
            target.KUGOU_SECRET_KEY_VIVO = key;
            return this;
        }

        public Builder hw(String id, String key) {
            target.KUGOU_API_KEY_HW = id;
            target.KUGOU_SECRET_KEY_HW = key;
            return this;
        }

        public Builder mi(String id, String key) {
            target.KUGOU_API_KEY_MI = id;
            target.KUGOU_SECRET_KEY_MI = key;
            return this;
        }

        /**
         * The one-argument overloads set only the id and leave the secret as it was, which is null
         * unless a two-argument call set it earlier.
         */
        public Builder oppo(String id) {
            target.KUGOU_API_KEY_OPPO = id;
            return this;
        }

        public Builder vivo(String id) {
            target.KUGOU_API_KEY_VIVO = id;
            return this;
        }

        public Builder hw(String id) {
            target.KUGOU_API_KEY_HW = id;
            return this;
        }

        public Builder mi(String id) {
            target.KUGOU_API_KEY_MI = id;
            return this;
        }

        public Builder needKgPush(boolean needKgPush) {
            target.isNeedKGPush = needKgPush;
            return this;
        }

        public KGPushConfig build() {
            // No validation is done here, and each call returns the same instance, so later setter
            // calls change a config already handed out.
            return target;
        }
    }
}
