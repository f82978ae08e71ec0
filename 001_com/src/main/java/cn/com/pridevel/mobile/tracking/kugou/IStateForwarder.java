package cn.com.pridevel.mobile.tracking.kugou;

/** What the host app hands KgSandBoxInfo to receive the monitor's state changes. */
public interface IStateForwarder {
}
