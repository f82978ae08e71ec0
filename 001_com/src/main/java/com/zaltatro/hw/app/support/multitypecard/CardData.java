package com.zaltatro.hw.app.support.multitypecard;

/**
 * UI Card的数据接口，始终是通过CardType对ViewHolder进行绑定，所以这个接口实际上是类型标识
 */
public interface CardData {
}
