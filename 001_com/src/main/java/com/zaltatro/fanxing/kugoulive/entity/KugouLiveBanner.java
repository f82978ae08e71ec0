package com.zaltatro.fanxing.kugoulive.entity;

/**
 * One home banner as Gson reads it: the picture plus a jump description ("jsonStr") that names
 * the target page and its parameters. Field names are the JSON keys.
 */
public class KugouLiveBanner {
    private String pic_url;
    private JsonObj jsonStr;

    public String getPic_url() {
        return pic_url;
    }

    public JsonObj getJsonStr() {
        return jsonStr;
    }

    /** Where the banner leads: a page type (1002 room, 1017 mv, 1018 concert, ...) or a URL. */
    public static class JsonObj {
        private int pageType;
        private int subPageId;
        private String redirectUrl;
        private ParamsObj params;

        public int getPageType() {
            return pageType;
        }

        public int getSubPageId() {
            return subPageId;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public ParamsObj getParams() {
            return params;
        }

        /** Page parameters. starNum and startTime arrive as strings and are parsed by the caller. */
        public static class ParamsObj {
            private String mvId;
            private String roomId;
            private String tag;
            private String typeName;
            private int typeId;
            private String fxUserId;
            private String concertId;
            private int concertType;
            private String enterRoomCondition;
            private String isPushToHome;
            private String starNum;
            private String startTime;
            private String summaryContent;
            private String coverImg;
            private String launcherInfo;

            public String getMvId() {
                return mvId;
            }

            public String getRoomId() {
                return roomId;
            }

            public String getTag() {
                return tag;
            }

            public String getTypeName() {
                return typeName;
            }

            public int getTypeId() {
                return typeId;
            }

            public String getFxUserId() {
                return fxUserId;
            }

            public String getConcertId() {
                return concertId;
            }

            public int getConcertType() {
                return concertType;
            }

            public String getEnterRoomCondition() {
                return enterRoomCondition;
            }

            public String getIsPushToHome() {
                return isPushToHome;
            }

            public String getStarNum() {
                return starNum;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getSummaryContent() {
                return summaryContent;
            }

            public String getCoverImg() {
                return coverImg;
            }

            public String getLauncherInfo() {
                return launcherInfo;
            }
        }
    }
}
