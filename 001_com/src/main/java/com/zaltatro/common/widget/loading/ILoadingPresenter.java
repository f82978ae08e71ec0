package com.zaltatro.common.widget.loading;

/**
 * Drives a loading indicator: its animation and the kind of loading it shows.
 */
public interface ILoadingPresenter {

    void startLoading();

    void stopLoading();

    /**
     * One of LoadingManager's loading types; it picks the tip shown under the indicator.
     */
    void setLoadingType(int type);
}
