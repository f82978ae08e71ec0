package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.FollowUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A friend list sorted by letter, with the position where each letter's group starts.
 */
public class FriendListData {

    private ArrayList<FollowUser> list;
    private HashMap<String, Integer> letterIndex;

    public ArrayList<FollowUser> getList() {
        return list;
    }

    public void setList(ArrayList<FollowUser> list) {
        this.list = list;
    }

    public HashMap<String, Integer> getLetterIndex() {
        return letterIndex;
    }

    public void setLetterIndex(HashMap<String, Integer> letterIndex) {
        this.letterIndex = letterIndex;
    }
}
