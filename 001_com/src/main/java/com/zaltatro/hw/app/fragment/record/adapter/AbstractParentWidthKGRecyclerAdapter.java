package com.zaltatro.hw.app.fragment.record.adapter;

import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

/**
 * 适用于RV计算item宽为父容器的子类
 */
public abstract class AbstractParentWidthKGRecyclerAdapter<T> extends AbstractKGRecyclerAdapter<T> {

}
