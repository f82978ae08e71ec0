package com.zaltatro.hw.app.fragment.record.fragment;

/**
 * 录制tab - 标签详情页 专辑二级
 */
public abstract class RecordTagDetailBaseFragment extends RecordTagDetailChildFragment {
}
