/*
 * Data holder for one MV ad's counters, whose toString gives a form such as
 * "[ID:7,TITLE:x,OFFLINE:2,ONLINE:1]" for logging.
 */
package com.zaltatro.android.mv.request;

public class MvAdStatistic {

    public long id;
    public String title;
    public int offline;
    public int online;
    
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("ID:");builder.append(id);builder.append(",");
        builder.append("TITLE:");builder.append(title);builder.append(",");
        builder.append("OFFLINE:");builder.append(offline);builder.append(",");
        builder.append("ONLINE:");builder.append(online);
        builder.append("]");
        
        return builder.toString();
    }
}
