package com.zaltatro.common.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skin.SkinChangeListener;
import com.zaltatro.common.skin.SkinChangedReceiver;
import com.zaltatro.common.skinpro.engine.SkinInflaterFactory;

/**
 * Skin layer of the fragment framework. Views that this fragment inflates with the skin_enable
 * flag are built and registered by its own SkinInflaterFactory. While the fragment exists it
 * listens for the skin manager's skin-changed broadcast; when one arrives and the fragment has a
 * view, the registered views take the new skin and onSkinAllChanged runs.
 */
public abstract class AbsSkinFragment extends Fragment {

	private final SkinInflaterFactory skinInflaterFactory = new SkinInflaterFactory();

	private SkinChangedReceiver skinChangedReceiver;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skinChangedReceiver = new SkinChangedReceiver(new SkinChangeListener() {
			@Override
			public void onSkinChanged() {
				if (getView() != null) {
					onSkinAllChanged();
				}
			}
		});
		BroadcastUtils.registerLocal(skinChangedReceiver,
				new IntentFilter(SkinChangedReceiver.ACTION_SKIN_CHANGED));
	}

	@Override
	public void onDestroy() {
		if (skinChangedReceiver != null) {
			BroadcastUtils.unregisterReceiver(skinChangedReceiver);
			skinChangedReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The inflater that the fragment's views come from asks the skin factory first; views without
	 * the skin_enable flag fall through to the fragment manager's own factory.
	 */
	@Override
	public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
		LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
		LayoutInflater inflater = base.cloneInContext(base.getContext());
		inflater.setFactory(skinInflaterFactory);
		return inflater;
	}

	/**
	 * The view is no longer reskinned by this fragment, so colours set on it by hand stay.
	 */
	public void removeViewFromSkinEngine(View view) {
		if (view != null) {
			skinInflaterFactory.unregisterView(view);
		}
	}

	/**
	 * Reapplies the current skin to the views this fragment's skin factory registered. A host
	 * fragment calls it on the pages it holds.
	 */
	public void onSkinUpdate() {
		skinInflaterFactory.refreshAll();
	}

	/**
	 * A new skin is in force: the registered views take it, then the colour hook runs. Subclasses
	 * that draw skin resources themselves redraw them here and call super.
	 */
	protected void onSkinAllChanged() {
		skinInflaterFactory.refreshAll();
		onSkinColorChanged();
	}

	/**
	 * The skin colours changed. Subclasses recolour their own views here and call super.
	 */
	protected void onSkinColorChanged() {
	}
}
