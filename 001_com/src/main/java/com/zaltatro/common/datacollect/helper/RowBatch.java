/*
 * Holds a list of rows together with a separately set row count. Each row pairs a starting row
 * number with a content id.
 */
package com.zaltatro.common.datacollect.helper;

import java.util.ArrayList;

public class RowBatch {
     ArrayList<Row> rows ;
     int rowCount;

     public ArrayList<Row> getRows() {
          return rows;
     }

     public void setRows(ArrayList<Row> rows) {
          this.rows = rows;
     }


     public void setRowCount(int rowCount) {
          this.rowCount = rowCount;
     }


     /**
      * A Row fixes its two values at construction and only exposes getters. toString formats row 3
      * with content 42 as "row:3 content:42".
      */
     public static class Row{
          int row;
          long content;
          public Row(int startRow, long contentId) {
               row = startRow;
               content = contentId;
          }

          public int getRow() {
               return row;
          }


          public long getContent() {
               return content;
          }

          @Override
          public String toString() {
               return "row:"+row+" content:"+content;
          }
     }
}
