/*
 * Hosts a web page fragment as the first page of a swipeable pager and removes pages when the user
 * swipes back to an earlier one. onCreate builds the start fragment from the intent extras and the
 * public fields, then puts it as the only entry of the shared fragments list. The adapter and the
 * page listener both read that list. The listener tracks the swipe direction through lastPosition,
 * and when a backward scroll comes to rest it calls the swipe callback, which drops the last page.
 * The back key first steps back through the WebView history, and the nested fragment subclass
 * loads once until reset and reports swipe events back through a weak activity reference.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.base.PageTransformer;
import com.zaltatro.common.useraccount.base.PageScroller;
import com.zaltatro.common.useraccount.base.ViewPager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KGFelxoWebActivity extends KGSwipeBackActivity {
	/**
	 * 是否设置透明activity标识
	 */
	public static final String KEY_IS_TRANSPARENT = "KEY_IS_TRANSPARENT";

	/**
	 * Page 0 of the pager; it also receives forwarded activity results and back-key history
	 * navigation.
	 */
	KGFelxoWebFragment2 startFragment;
	private PageScroller pageScroller = null;
	protected ViewPager viewPager;// 滚动body
	protected FragmentPageAdapter adapter;
	protected FragmentManager fragmentManager;
	protected SwipeCallback swipeCallback;
	/**
	 * Pages in pager order; the adapter takes its count and pages from here, and removeFragmentAt
	 * is the only method shown that shrinks it.
	 */
	protected List<Fragment> fragments = new ArrayList<Fragment>();
	protected PageChangeListener pageChangeListener;
	public String mData ;
	public String mUrl ;
	public String mtitle ;

	private static final String ACTIVITY_CLASS_NAME = "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity";

    /**
     * The translucent format is applied before the layout is set, and initStartFragment must run
     * before initViewPager because the pager's first page is startFragment.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() !=null && getIntent().getBooleanExtra(KEY_IS_TRANSPARENT, false)) {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
		}
		setContentView(R.layout.kg_reg_activity_layout);
		initStartFragment();
		initViewPager();
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected
		void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(startFragment!=null){
			startFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public KGFelxoWebFragment2 getStartFragment() {
		return startFragment;
	}

	public void setStartFragment(KGFelxoWebFragment2 startFragment) {
		this.startFragment = startFragment;
	}

	protected KGFelxoWebFragment2 createStartFragment() {
		return new KGFelxoWebFragment2();
	}

	/**
	 * Starts from the intent extras, or an empty bundle when there are none, and adds the
	 * user-agent flag. It also puts mUrl and mtitle when they are non-empty, and these replace
	 * extras with the same key. Any exception while filling the bundle is swallowed, so the
	 * fragment is still created with whatever the bundle holds.
	 */
	private void initStartFragment() {
		Bundle args = getIntent().getExtras();
		try {
			if (args == null)
				args = new Bundle();
			args.putBoolean("is_alter_ua", shouldAlterUserAgent());
			if (!TextUtils.isEmpty(mUrl)) {
				args.putString("web_url", mUrl);
			}
			if (!TextUtils.isEmpty(mtitle)) {
				args.putString("web_title",mtitle);
			}
		}catch(Exception e){}
		startFragment = createStartFragment();
		startFragment.setData(mData);
		startFragment.setActivity(this);
		startFragment.setArguments(args);
	}

	private void initViewPager() {
		fragments.add(startFragment);
		viewPager = (ViewPager) findViewById(R.id.kg_reg_viewPager);
		viewPager.setScanScroll(true);
		viewPager.setPageTransformer(false, new PageTransformer());
		fragmentManager = getSupportFragmentManager();
		adapter = new FragmentPageAdapter();
		viewPager.setAdapter(adapter);
		setScrollerSpeed();

		pageChangeListener = new PageChangeListener(adapter);
		// Only a backward swipe that comes to rest does anything: it removes the last page, which
		// is the one the user swiped away from.
		swipeCallback = new SwipeCallback() {
			@Override
			public void onSwipeBack(float position, float state) {
				adapter.removeFragmentAt(fragments.size() - 1);
			}
			@Override
			public void onSwipeCancel(float position, float state) {
			}
		};
		pageChangeListener.setSwipeCallback(swipeCallback);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	public interface SwipeCallback {
		void onSwipeBack(float position, float state);
		void onSwipeCancel(float position, float state);
	}
	protected void onFragmentSwipeState(boolean isSwipeState, int index) {
	}

	class PageChangeListener implements com.zaltatro.common.base.ViewPager.PageChangeListener {
		public PageChangeListener(FragmentPageAdapter adapter) {
		}

		private SwipeCallback swipeCallback;
		public void setSwipeCallback(SwipeCallback swipeCallback) {
			this.swipeCallback = swipeCallback;
		}

		boolean movingForward = true;
		private float lastPosition = 0f;
		public void onPageChanged(int position) {
		}

		/**
		 * A pixel offset of 0 means the pager has come to rest. For example, with pages 0 and 1
		 * and page 1 showing, selecting 0 sets movingForward to false; the rest event then calls
		 * onSwipeBack, which removes page 1, and direction is reset to forward.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			viewPager.setScrolling(true);
			if(positionOffsetPixels == 0) {
				viewPager.setScrolling(false);
				if(movingForward){
					swipeCallback.onSwipeCancel(lastPosition,positionOffsetPixels);
				}else{
					movingForward = true;
					swipeCallback.onSwipeBack(lastPosition,positionOffsetPixels);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			viewPager.setScrolling(false);
			int index = viewPager.getCurrentItem();
			// Null when the current index is past the list, for example right after a page was
			// removed.
			Fragment current = index < fragments.size() ? fragments.get(index) : null;
			if (current instanceof WebUrlUtils) {
				((WebUrlUtils) current).onStateChanged(state);
			}
		}
		/**
		 * The fragment at getCurrentItem() is paused and marked invisible, then the fragment at
		 * position is resumed (only if already added) and marked visible.
		 */
		@Override
		public void onPageSelected(int position,boolean smoothScroll) {
			// This guard compares the current item with fragments.size().
			if (viewPager.getCurrentItem() >= fragments.size()) {
				return;
			}
			fragments.get(viewPager.getCurrentItem()).onPause();
			if (fragments.get(viewPager.getCurrentItem()) instanceof WebUrlUtils)
				((WebUrlUtils) fragments.get(viewPager.getCurrentItem())).onPageInvisible();
			if (fragments.get(position).isAdded())
				fragments.get(position).onResume();
			if (fragments.get(position) instanceof WebUrlUtils)
				((WebUrlUtils) fragments.get(position)).onPageVisible();
			// An equal position leaves the direction unchanged; lastPosition is a float compared
			// against the int position.
			if(lastPosition < position) {
				movingForward = true;
			}else if(lastPosition > position){
				movingForward = false;
			}
			lastPosition = position;
		}

	}

	class FragmentPageAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment is added without a container ID, so the adapter attaches its view to
			// the pager itself.
			Fragment p = fragments.get(position);
			if (!p.isAdded()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(p, p.getClass().getSimpleName());
				ft.commitAllowingStateLoss();
				// Runs the add synchronously so the fragment's view exists before getView() is
				// read below.
				fragmentManager.executePendingTransactions();
			}

			// A view that already has a parent is not added again, which avoids an exception when
			// a page is instantiated twice.
			if (p.getView() != null && p.getView().getParent() == null) {
				container.addView(p.getView());
			}
			return p.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page count as gone on notifyDataSetChanged, so the pager
			// rebuilds its pages from the current list.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page keys are the fragment views that instantiateItem returns, so identity
			// comparison is enough.
			return view == object;
		}

		/**
		 * Does nothing when the fragment is not added. Otherwise the list and the pager are
		 * updated before the fragment is removed from the FragmentManager.
		 */
		public void removeFragmentAt(int pos) {
			Fragment f = fragments.get(pos);
			if (f.isAdded()) {
				fragments.remove(pos);
				notifyDataSetChanged();
				fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Web fragment used as the start page. It holds the activity only weakly, so callbacks do
	 * nothing once the activity has been collected.
	 */
	public static class KGFelxoWebFragment2 extends KGFelxoWebFragment{
		private WeakReference<KGFelxoWebActivity> activityRef;
		private String data ="";
		/**
		 * Gate so that startLoad runs the real load once; only onLoadReset opens it again.
		 */
		private boolean pendingLoad = true;

		private TitleBarDelegate.BackListener backClickListener2 = new TitleBarDelegate.BackListener() {
			@Override
			public void onBackClick(View v) {
				KGFelxoWebActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				activity.onBackPressed();
			}
		};

		/**
		 * Turns on and sets up the title bar delegate: hidden, with ACTIVITY_CLASS_NAME as its
		 * text, no search or custom view, and the default background.
		 */
		private void readFragmentArguments() {
			enableTitleDelegate();
			initDelegates();
			getTitleDelegate().setTitleVisibility(View.GONE);
			getTitleDelegate().setTitle(ACTIVITY_CLASS_NAME);
			getTitleDelegate().setSearchVisible(false);
			getTitleDelegate().setCustomVisible(false);
			getTitleDelegate().setTitleBackgroundDefaultColor();
		}

		private void resetLoadState() {
			// Fully transparent backgrounds let the translucent window of a transparent activity
			// show through.
			rootView.setBackgroundColor(0x00000000);
			webView.setBackgroundColor(0x00000000);
			getTitleDelegate().setTitleVisibility(View.GONE);
			getTitleDelegate().setBackVisibility(View.GONE);
			getTitleDelegate().setTitleBackgroundDefaultColor();
			getTitleDelegate().resetTitleAlpha();
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			getTitleDelegate().setMenuVisible(false);
			getTitleDelegate().setSearchVisible(false);
			getTitleDelegate().setLegacyFlag(false);
			getTitleDelegate().setShadowVisible(false);
			getTitleDelegate().setBackListener(backClickListener2);
			if(null!=getActivity()) {
				if(null!=getActivity().getIntent()) {
					if (getActivity().getIntent().getBooleanExtra(KEY_IS_TRANSPARENT, false)) {
						readFragmentArguments();
						resetLoadState();
					}
				}
			}
			//自定义UA
			if (getArguments().getBoolean("is_alter_ua", false)) {
				// The is_alter_ua flag comes from shouldAlterUserAgent() in initStartFragment; the
				// suffix is appended to the WebView's existing user agent.
				String userAgent =  webView.getSettings().getUserAgentString();
				String kugouUA = " /kugouandroid";

				webView.getSettings().setUserAgentString(userAgent + kugouUA);
			}
		}

        @Override
        public boolean hasPlayingBar() {
            return false;
        }

        public void setActivity(KGFelxoWebActivity activity) {
			activityRef = new WeakReference<KGFelxoWebActivity>(activity);
		}

		public void setData(String data) {
			this.data = data;
		}

		/**
		 * Repeated calls do nothing until onLoadReset sets pendingLoad back to true.
		 */
		@Override
		protected void startLoad() {
			if (pendingLoad) {
				super.startLoad();
				pendingLoad = false;
			}

		}

		@Override
		protected void refreshPage() {
			super.refreshPage();
		}

		@Override
		protected void onLoadReset() {
			super.onLoadReset();
			pendingLoad = true;
		}

		/**
		 * Passes the swipe state as the index argument with false; onSwipeStart below reports true
		 * with 0.
		 */
		@Override
		protected void onSwipeStateChanged(int state) {
			super.onSwipeStateChanged(state);
			KGFelxoWebActivity activity = activityRef.get();
			if (activity != null)
				activity.onFragmentSwipeState(false, state);
		}

		@Override
		protected void onSwipeStart() {
			super.onSwipeStart();
			KGFelxoWebActivity activity = activityRef.get();
			if (activity != null)
				activity.onFragmentSwipeState(true, 0);
		}
	}
	/**
	 * Back is consumed only when the activity is available, the WebView is visible and can go
	 * back, and the fragment allows it; otherwise the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK
				&& startFragment != null && DisplayUtils.isAvailable(context) && hasVisibleWebView()
				&& startFragment.getWebView().canGoBack() && startFragment.backEnabled) {
			startFragment.getWebView().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean hasVisibleWebView() {
		return startFragment != null && startFragment.getWebView() != null &&
				startFragment.getWebView().getVisibility() == View.VISIBLE;
	}


    private void setScrollerSpeed() {
		//找到Viewpager的Scroller属性
		try {
			Field mScroller;
			// The field is looked up on com.zaltatro.common.base.ViewPager itself, since
			// getDeclaredField sees only fields declared on that exact class. A failure is only
			// logged and leaves the pager unchanged.
			mScroller = com.zaltatro.common.base.ViewPager.class.getDeclaredField("s");
			mScroller.setAccessible(true);
			// The pager's scroller is replaced by a PageScroller with an accelerating interpolator
			// and a scroll duration of 300.
			pageScroller = new PageScroller(getBaseContext(),new AccelerateInterpolator());
			pageScroller.setScrollDuration(300);
			mScroller.set(viewPager, pageScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


	/**
	 * With several pages it scrolls smoothly back one page, so the page listener's backward-swipe
	 * path then removes the top page. With exactly one page the activity finishes, and with none
	 * nothing happens.
	 */
	public void finishTopFragment() {
		if(adapter.getCount() > 1){
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			viewPager.setOffscreenPageLimit(0);
		} else if(adapter.getCount() == 1){
			finish();
		}
	}

	/**
	 * Hook for subclasses; returning true makes the start fragment append the user-agent suffix.
	 */
	protected boolean shouldAlterUserAgent(){
		return false;
	}

}
