/*
 * Plain holder pairing a row title with an icon resource id.
 */
package com.zaltatro.android.app.personalfm.add;

public class MenuItem2 {

    public String title;
    public int iconRes;

    public MenuItem2(String t,int icon){
        title=t;
        iconRes=icon;
    }
}
