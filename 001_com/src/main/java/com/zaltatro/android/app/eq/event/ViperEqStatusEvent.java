/*
 * Reports an int category and operate code and, optionally, the irs and vpf paths plus a singer id
 * and name. Both constructors set category and operate; only the six-argument one sets the rest.
 * toString prints every field.
 */
package com.zaltatro.android.app.eq.event;

public class ViperEqStatusEvent {

    private int category;//类别
    private int operate;//状态

    private  String irsPath;//irs地址
    private  String vpfPath;//vpf地址
    private int singerId;//歌手id
    private String singerName;//歌手名字

    /**
     * Short form: for events built this way, getIrsPath, getVpfPath and getSingerName return null
     * and getSingerId returns 0.
     */
    public ViperEqStatusEvent(int category,int operate){
        this.category = category;
        this.operate = operate;
    }

    public ViperEqStatusEvent(int category, int operate,String irsPath, String vpfPath, int singerId, String singerName) {
        this.category = category;
        this.operate = operate;
        this.irsPath = irsPath;
        this.vpfPath = vpfPath;
        this.singerId = singerId;
        this.singerName = singerName;
    }

    public int getCategory() {
        return category;
    }

    public int getOperate() {
        return operate;
    }

    public String getIrsPath() {
        return irsPath;
    }

    public String getVpfPath() {
        return vpfPath;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    @Override
    public String toString() {
        // The label here spells EQ in capitals and prints the singer before the paths, so log
        // searches must match this exact text and order.
        return "ViperEQStatusEvent{" +
                "category=" + category +
                ", operate=" + operate +
                ", singerId=" + singerId +
                ", singerName='" + singerName + '\'' +
                ", irsPath='" + irsPath + '\'' +
                ", vpfPath='" + vpfPath + '\'' +
                '}';
    }
}
