package com.zaltatro.fanxing.ums.model;

/**
 * The serving GSM cell as DeviceInfo2.getCellInfo reads it: country and network codes, both
 * together (mccMnc), the location area code and the cell id.
 */
public class CellInfo2 {
	public int mcc;
	public int mnc;
	public int mccMnc;
	public int lac;
	public int cellId;
}
