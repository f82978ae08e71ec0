package com.zaltatro.dto.sing.main;

/**
 * A spread (focus) item rotating on the ktv home page: head picture, text (mtxt) and image, and what
 * a click opens, the same fields as a banner.
 */
public class KtvMainSpread {
    private int id;
    private int type;
    private String mtxt;
    private String pic;
    private String img;
    private String goUrl;
    private String data;
    private String moduleId;
    private String themeType;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMtxt() {
        return mtxt;
    }

    public String getPic() {
        return pic;
    }

    public String getImg() {
        return img;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public String getData() {
        return data;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getThemeType() {
        return themeType;
    }
}
