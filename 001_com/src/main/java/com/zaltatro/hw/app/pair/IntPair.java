/*
 * Holds two int values, first and second, set once in the constructor and read through getters.
 */
package com.zaltatro.hw.app.pair;

public class IntPair {
      private int first;
      private int second;
 
      public IntPair(int first, int second) {
          this.first = first;
          this.second = second;
      }
 
      public int getSecond() {
          return second;
      }
 
     public int getFirst() {
         return first;
     }
 
  }
