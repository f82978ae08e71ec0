package com.zaltatro.dto.sing.main;

/**
 * A banner of the ktv home page: what a click opens (type with its url, data, module or theme) and
 * the image (url2); the home page also makes one from a spread (focus) item.
 */
public class KtvMainBanner {
    private int bannerId;
    private int type;
    private String title;
    private String goUrl;
    private String data;
    private String moduleId;
    private String themeType;
    private String url2;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getUrl2() {
        return url2;
    }
}
