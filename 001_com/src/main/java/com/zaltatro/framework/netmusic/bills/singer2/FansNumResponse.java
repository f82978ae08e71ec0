/*
 * Collects the fan-count entries parsed from a reply, each one an id paired with a count,
 * alongside the shared status fields.
 */
package com.zaltatro.framework.netmusic.bills.singer2;

import java.util.ArrayList;

public class FansNumResponse extends ResponseBean {

    /**
     * Created on the first addFansNum call, so it stays null when a reply has no entries.
     */
    private ArrayList<FansNum> fansNums;

    public void addFansNum(int fans, int id) {
        if (fansNums == null)
            fansNums = new ArrayList<FansNum>();

        FansNum fansNum = new FansNum();
        fansNum.setId(id);
        fansNum.setNum(fans);

        fansNums.add(fansNum);
    }


    public class FansNum {
        private int id = 0;
        private int num = 0;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    public FansNum getFirstFansNum() {
        if (fansNums != null && !fansNums.isEmpty())
            return fansNums.get(0);
        else {
            // Returns null when addFansNum was never called, for example after a failed request or
            // a status other than 1.
            return null;
        }
    }
}
