/*
 * View and presenter contract for the short-video home screen. The view shows loading, an operate
 * entry, a page of items with a has-next flag, or an error code and message. It also exposes its
 * Activity, from which HomePresenter builds its operate request.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.home;

import android.app.Activity;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

public interface HomeContract {

    interface View2 extends BaseView<Presenter> {

        void showOperate(ShortVideoOperateEntity shortVideoOperateEntity);

        void showList(boolean hasNext, List<PtcBaseEntity> data, int page);

        void showError(int error_code, String msg);

        void showLoading();

        Activity getActivity2();
    }

    interface Presenter extends BasePresenter<View2> {
    }
}
