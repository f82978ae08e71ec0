/*
 * Keeps at most one pending order per user in AudioSettingsPreferences, stored as the Gson JSON of
 * an OrderInfo under the user id. saveOrder writes under the logged-in user's id and
 * loadCurrentOrder reads it back for that user. clearOrder writes an empty string, which
 * loadCurrentOrder treats as no order. Failures while saving or loading are swallowed, so callers
 * see no stored order rather than an exception.
 */
package com.zaltatro.android.useraccount.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;

/**
 * @description 订单工具类
 *
 */
public class OrderUtils {

	/**
	 * 订单
	 *
	 */
	public static class OrderInfo {



		/**
		 * 默认状态
		 */
		public static int DEFAULT_STATE = 0;
		/**
		 * 默认标记
		 */
		public static int DEFAULT_FLAG = 1;

		/**
		 * 订单号
		 */
		private String orderNo;

		/**
		 * 创建时间
		 */
		private long createTime;

		/**
		 * 订单类型
		 */
		private int orderType;

		/**
		 * 商品名称
		 */
		private String productName;

		/**
		 * 商品类型
		 */
		private int productType;

		/**
		 * 支付方式
		 */
		private int payMode;

		/**
		 * 购买渠道
		 */
		private int channel;

		/**
		 * 实际金额
		 */
		private int amount;

		/**
		 * 折扣价
		 */
		private int discount;

		/**
		 * 数量
		 */
		private int quantity;

		/**
		 * 等级
		 */
		private int level;

		/**
		 * 周期
		 */
		private int period;

		/**
		 * 套餐名称
		 */
		private String packageName;

		/**
		 * 状态
		 */
		private int state = DEFAULT_STATE;

		/**
		 * 标记
		 */
		private int flag;

		/**
		 * 备注
		 */
		private String remark;

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public int getDiscount() {
			return discount;
		}

		public void setDiscount(int discount) {
			this.discount = discount;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public int getOrderType() {
			return orderType;
		}

		public void setOrderType(int orderType) {
			this.orderType = orderType;
		}

		public int getProductType() {
			return productType;
		}

		public void setProductType(int productType) {
			this.productType = productType;
		}

		public int getPayMode() {
			return payMode;
		}

		public void setPayMode(int payMode) {
			this.payMode = payMode;
		}

		public int getChannel() {
			return channel;
		}

		public void setChannel(int channel) {
			this.channel = channel;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getPeriod() {
			return period;
		}

		public void setPeriod(int period) {
			this.period = period;
		}

		/**
		 * A new OrderInfo starts at DEFAULT_STATE as it reads when the instance is built; a state
		 * value in loaded JSON replaces it.
		 */
		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

	}

	/**
	 * 保存订单
	 *
	 * @param order
	 */
	public static void saveOrder(OrderInfo order) {
		// A null order is ignored and leaves any stored order in place.
		if (null == order)
			return;

		// 保存订单
		try {
			Gson gson = new Gson();
			// Gson writes only the instance fields; the static DEFAULT_STATE and DEFAULT_FLAG are
			// not part of the JSON.
			String value = gson.toJson(order);
			if (TextUtils.isEmpty(value))
				return;

			// There is one slot per user, so this replaces whatever order was stored for the same
			// user id; any exception means nothing is saved.
			AudioSettingsPreferences.getInstance().setPreviousOrderRetrieve(
					value, UserVipHelper.getLoginUserId());
		} catch (Exception e) {
		}

	}

	/**
	 * 删除缓存的订单
	 */
	public static void clearCurrentOrder() {
		// Uses the id of the user logged in at call time, so another user's stored order is
		// untouched.
		clearOrder(UserVipHelper.getLoginUserId());
	}

	/**
	 * 删除订单
	 *
	 * @param userId
	 */
	public static void clearOrder(long userId) {
		// An empty string, not a removal, marks the slot as cleared, and loadCurrentOrder's
		// isEmpty check maps it to null.
		AudioSettingsPreferences.getInstance().setPreviousOrderRetrieve("",
				userId);
		if (DebugLog.DEBUG) {
			DebugLog.e("OrderUtils", "删除订单");
		}
	}

	/**
	 * 获取订单
	 *
	 * @return
	 */
	public static OrderInfo loadCurrentOrder() {
		try {
			// 读取订单
			String value = AudioSettingsPreferences.getInstance()
					.getPreviousOrderRetrieve(UserVipHelper.getLoginUserId());
			// A user with nothing saved, or with an order cleared by clearOrder, gets null.
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			Gson gson = new Gson();
			// Fields absent from the JSON keep the values from OrderInfo's implicit constructor
			// and field initializers, so a missing state comes back as DEFAULT_STATE.
			return gson.fromJson(value, OrderInfo.class);
		} catch (Exception e) {// 解析异常
		}

		// Reached only when reading or parsing threw, for example on malformed JSON.
		return null;
	}
}
