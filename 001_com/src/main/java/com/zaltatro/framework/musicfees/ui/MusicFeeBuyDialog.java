/*
 * Buy dialog that passes a buy tap to the registered listener when no user is logged in, and
 * otherwise opens the payment screen directly. It records funnel statistics in one lazily created
 * KpiEntity that show, updateStatEntity and openPayment all share.
 */
package com.zaltatro.framework.musicfees.ui;

import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

public class MusicFeeBuyDialog extends MusicFeeDialog {

	KpiEntity statEntity;

	protected MusicFeeBuyDialog() {
		super(null, 0, 0);
	}

	KGMusic currentMusic;

	@Override
	protected void onBuyClicked() {
		// With no listener, or with a logged-in user, the tap goes to openPayment with paySuccess
		// false and payState 4000.
		if (actionListener != null) {
			if (!UserVipHelper.hasLoginUser()) {
				actionListener.onPayRequested();
			} else {
				KpiEntity entity = updateStatEntity(false, 4000);
				openPayment(entity);
			}
		} else {
			KpiEntity entity = updateStatEntity(false, 4000);
			openPayment(entity);
		}
	}

	@Override
	public void show() {
		super.show();
		// Because paySuccess is true, the -1 is never stored and payState keeps any earlier value.
		reportStat(true, -1);
	}

	/**
	 * The music key is read only when the entity is first built, so a currentMusic set later is
	 * not reflected.
	 */
	private KpiEntity getStatEntity() {
		if (statEntity == null) {
			statEntity = new KpiEntity();
			if (currentMusic != null)
				statEntity.setMusicKey(currentMusic.getMusicKey());
			statEntity.setFlag(3000);
			statEntity.setSource(2008);
		}
		return statEntity;
	}

	public KpiEntity updateStatEntity(boolean isPaySuccess, int payState) {
		getStatEntity().setPaySuccess(isPaySuccess);
		if (!isPaySuccess)
			getStatEntity().setPayState(payState);
		return getStatEntity();
	}

	private void reportStat(boolean isPaySuccess, int payState) {
		getStatEntity().setPaySuccess(isPaySuccess);
		if (!isPaySuccess)
			getStatEntity().setPayState(payState);
		FunnelStatTask funnelStatTask = new FunnelStatTask(getStatEntity());
		CsccStatisticsSender.sendOrderStat(funnelStatTask);
	}

	@Override
	protected int getIconResId(int quality) {
		int id = R.drawable.common_viper_default_icon;
		return id;
	}

	@Override
	protected void onCloseClicked(View view) {
		super.onCloseClicked(view);
	}

	/**
	 * A null entity sends no statistic and launches the VIP screen with a null pay key hash.
	 */
	public void openPayment(KpiEntity entity) {
		String payKeyHash = null;
		if (entity != null) {
			CsccStatisticsSender.sendOrderStat(new FunnelStatTask(entity));
			payKeyHash = entity.getPayKeyHash();
		}
		VipInfoLauncher.startVipInfoForMusic(context, 0, 0, payKeyHash, 2008);
	}

}
