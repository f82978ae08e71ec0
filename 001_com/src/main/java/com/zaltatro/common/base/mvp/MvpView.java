package com.zaltatro.common.base.mvp;

/**
 * Marks a view that an MvpPresenter drives.
 */
public interface MvpView {
}
