/*
 * Abstract base for the record page fragments that adds no members to ViperRecordChildFragment.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

abstract public class RecordBaseFragment extends ViperRecordChildFragment {
}
