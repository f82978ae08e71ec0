// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.constants;

public enum LoginType {
	WeiXin, QQ
}
