package com.zaltatro.android.netmusic.discovery.adapter.card;

//轮播接口封装
public interface Carousel {
    void showNext();

    boolean hasData();

    boolean hasNext();

    boolean isEmpty();

    /** True while a finger is down on the carousel, which then keeps its item. */
    boolean isTouching();

    boolean isAutoScrolling();
}
