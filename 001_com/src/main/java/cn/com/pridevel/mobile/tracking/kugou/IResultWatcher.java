package cn.com.pridevel.mobile.tracking.kugou;

/** What the host app hands KgSandBoxInfo to watch the monitor's results. */
public interface IResultWatcher {
}
