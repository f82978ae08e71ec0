/*
 * Holds a list of string ids and a success flag; getIds returns the live list itself.
 */
package com.zaltatro.android.mv.request;

import java.util.ArrayList;
import java.util.List;

public class StringResultList
{
    private ArrayList<String> ids = new ArrayList<String>();
    
    public List<String> getIds() {
        return ids;
    }
    
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    
}
