/*
 * Shows fragments inside a tab host, where each tab owns an ordered list of fragment classes.
 * Index 0 is the tab's main fragment, and higher indexes are detail fragments that replace it in
 * the same container. A tab switch reaches onTabChanged either through the host listener or
 * straight from changeTab when there is no host. onTabChanged detaches the previous tab's
 * fragments and attaches the new tab's current fragment in one transaction. Per-tab state lives in
 * TabInfo objects keyed by tag, and lastTab records the displayed tab. The animation overloads
 * store one pending enter/exit pair, which the next transaction built here or in
 * showFragmentInCurrentTab consumes and resets.
 */
package com.pelrivo.android.library.widget.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.library.widget.IIndicatorFactory;

import java.util.HashMap;
import java.util.Map;

public class TabsAndDetailsManager implements TabHost.OnTabChangeListener {
	private static final String TAG = TabsAndDetailsManager.class.getSimpleName();

	private FragmentActivity activity = null;
	private ConfigurableTabHost tabHost = null;
	private int containerId;
	private IIndicatorFactory indicatorFactory = null;
	/**
	 * When set, hitting the already selected tab returns that tab to its fragment at index 0.
	 */
	private boolean closeDetailsOnTabHit = false;

	/**
	 * Keyed by tab tag; registering the same tag again replaces the earlier TabInfo.
	 */
	private HashMap<String, TabInfo> mTabs = null;
	private TabInfo lastTab = null;

	/**
	 * Set by setCustomAnimation and cleared by the first transaction that applies it, so a pending
	 * animation affects exactly one transition.
	 */
	private boolean isCustomAnimation;
	private int enterAnimation;
	private int exitAnimation;
	
	public TabsAndDetailsManager(FragmentActivity activity, ConfigurableTabHost tabHost, int containerId, IIndicatorFactory indicatorFactory, boolean closeDetailsOnTabHit) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.containerId = containerId;
		this.indicatorFactory = indicatorFactory;
		this.closeDetailsOnTabHit = closeDetailsOnTabHit;
		this.mTabs = new HashMap<String, TabInfo>();

		// Without a host, tabs can only be registered through addTabInfo and switched through
		// changeTab, which then calls onTabChanged directly.
		if (tabHost != null) {
			tabHost.setOnTabChangedListener(this);
		} else {
			Log.i(TAG, "created TabsAndDetailsManager without tab host => only addTabInfoAvailable");
		}
		// Reselecting the current tab must still reach onTabChanged for closeDetailsOnTabHit to do
		// anything, so a host that is not reclickable is rejected.
		if (closeDetailsOnTabHit && tabHost != null && !tabHost.isReclickable()) {
			throw new IllegalStateException("can't use closeDetailsOnTabHit if tab host is not set to be recklickable");
		}
	}

	private void setCustomAnimation(int enterAnimation, int exitAnimation)
	{
		this.isCustomAnimation = true;
		this.enterAnimation = enterAnimation;
		this.exitAnimation = exitAnimation;
	}
	
	/**
	 * The indicator comes from the factory built from values, falling back to an empty view. Tab
	 * content is always an empty placeholder because the fragments are placed into containerId
	 * instead. The host receives true exactly when the tab has no fragment classes.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Map<String, Object> values, Class<?>[] fragments, Bundle args, RefreshOn refreshOn) {
		DummyTabFactory tabFactory = new DummyTabFactory(activity);
		String tag = tabSpec.getTag();

		View indicatorView = indicatorFactory.getIndicatorView(values);
		if (indicatorView == null)
			indicatorView = tabFactory.createTabContent(tag);
		tabSpec.setIndicator(indicatorView);
		tabSpec.setContent(tabFactory);
		
		TabInfo info = new TabInfo(tag, fragments, args, refreshOn);
		mTabs.put(tag, info);

		this.tabHost.addTab(tabSpec, (fragments == null) ? true : false);
	}

	public void addTabInfo(String tag, Class<?>[] fragments, Bundle args, RefreshOn refreshOn) {
		TabInfo info = new TabInfo(tag, fragments, args, refreshOn);
		mTabs.put(tag, info);
	}

	/**
	 * With a host, the switch is made on the host, whose listener set in the constructor delivers
	 * it to onTabChanged.
	 */
	public void changeTab(String tag) { 
		if (this.tabHost == null) {
			onTabChanged(tag);
			return;
		}

		this.tabHost.setCurrentTabByTag(tag);
	}	

	public void clearAllTabs() {
		for (Map.Entry<String, TabInfo> entry: this.mTabs.entrySet()) {
			TabInfo t = entry.getValue();
		}
		if (this.tabHost != null)
			this.tabHost.clearAllTabs();
	}

	public void closeDetails() {
		if (lastTab.inDetailView()) {
			lastTab.closeDetails();
		}
	}
	
	public Fragment getCurrentFragment() {
		return (lastTab == null) ? null : lastTab.getCurrentFragment();
	}
	
	public int getCurrentFragmentIndex() {
		return (lastTab == null) ? 0 : lastTab.getCurrentFragmentIndex();
	}
	
	public int getCurrentTabIndex() {
		return this.tabHost.getCurrentTab();
	}

	public String getCurrentTabTag() {
		return (lastTab == null) ? null : lastTab.tag;
	}

	public IIndicatorFactory getIndicatorFactory() {
		return indicatorFactory;
	}

	public int getTabIndex() {
		return this.tabHost.getCurrentTab();
	}	

	public boolean inDetailView() {
		return (this.lastTab != null) && lastTab.inDetailView();
	}

	@Override
	public void onTabChanged(String tag) {
		// An unknown tag is only logged, so the activity's own tab listener is not notified
		// either.
		TabInfo newTab = mTabs.get(tag);
		if (newTab == null) {
			Log.w(TAG, "can't found tab with tag '" + tag + "'. this can occur, if customer data contains wrong tab targets");
			return;
		}

		// The activity can veto a selection by returning true; nothing changes and its
		// OnTabChangeListener is skipped.
		if (activity instanceof OnTabSelectListener) {
			if (((OnTabSelectListener) activity).onTabSelected(tag)) {
				Log.w(TAG, "OnTabSelected returned true so ignoring tab selection");
				return;
			}
		}

		// Selecting the same tab builds no transaction; with closeDetailsOnTabHit, closeDetails(0)
		// returns to the main fragment only when a detail fragment is showing.
		if (lastTab != newTab) {
			// A tab without fragment classes leaves lastTab unchanged, so the previous tab's
			// fragments stay attached.
			if (newTab.fragmentClasses != null) {
				FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
				if (isCustomAnimation)
				{
					ft.setCustomAnimations(this.enterAnimation, this.exitAnimation);
					isCustomAnimation = false;
					enterAnimation = 0;
					exitAnimation = 0;
				}	
								                 
				// detachFragments resets the old tab's index to 0, so coming back to it shows its
				// main fragment. attachFragment is passed null data with newTab false, so an
				// IFragmentData fragment receives setData(null).
				if (lastTab != null) { lastTab.detachFragments(ft); }
				if (newTab != null) { newTab.attachFragment(ft, null, false); }
				
				lastTab = newTab;
				ft.commit();
				// Running the transaction immediately means getCurrentFragment already returns the
				// new fragment when the activity's listener is called.
				activity.getSupportFragmentManager().executePendingTransactions();
			}
		} else if (closeDetailsOnTabHit) {
			closeDetails(0);
		}
		
		if (activity instanceof TabHost.OnTabChangeListener) { ((TabHost.OnTabChangeListener)activity).onTabChanged(tag); }
	}

	/**
	 * index is a position in the current tab's fragmentClasses. For classes [List, Detail],
	 * showDetails(1, item) detaches List, creates Detail with the tab's args on first use, passes
	 * item through setData and adds it under the tag's name plus "1".
	 */
	public void showDetails(int index, BaseDataObject data) {
		Log.v(TAG, "enter showDetails(" + index + "|" + data + ")");
		if (lastTab.hasDetailView()) {
			lastTab.showFragmentInCurrentTab(index, data, false);
		} else {
			Log.w(TAG, "showDetails called for \"" + lastTab.tag + "\" but has now detail view");
		}
	}

	public void closeDetails(int enterAnimation, int exitAnimation)
	{
		setCustomAnimation(enterAnimation, exitAnimation);
		closeDetails();
	}

	public void changeTab(String tabTag, int enterAnimation, int exitAnimation)
	{
		setCustomAnimation(enterAnimation, exitAnimation);
		changeTab(tabTag);
	}

	/**
	 * Jumps straight to index regardless of depth; for example, 0 from index 2 returns to the main
	 * fragment. It acts only while a detail fragment is showing.
	 */
	public void closeDetails(int index) {
		if (lastTab.inDetailView()) {
			lastTab.closeDetails(index);
		}
	}

	public void closeDetails(int index, int enterAnimation, int exitAnimation)
	{
		setCustomAnimation(enterAnimation, exitAnimation);
		closeDetails(index);
	}

	public void showDetails(int index, BaseDataObject data, int enterAnimation, int exitAnimation)
	{
		setCustomAnimation(enterAnimation, exitAnimation);
		showDetails(index, data);
	}

	public enum RefreshOn {
		ALL_FRAGMENTS,
		ONLY_LOAD,
		MAIN_FRAGMENT,
		NONE,
	}

	public interface IFragmentData {
		void setData(BaseDataObject data);
	}

	public interface IFragmentTag {
		void setTag(String tag);
	}

	public interface OnTabSelectListener {
		public boolean onTabSelected(String tag); // true = consumed, don't change tab
	}

	/**
	 * Produces zero-size views, used both as tab content and as the default indicator.
	 */
	class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}	

	/**
	 * fragments parallels fragmentClasses and is filled lazily; fragmentsIndex is the slot
	 * currently displayed in the tab.
	 */
	class TabInfo {
		private String tag;
		private Class<?>[] fragmentClasses = null;
		private Fragment[] fragments = null;
		private Bundle args = null;
		private RefreshOn refreshOn = RefreshOn.NONE;

		private int fragmentsIndex = 0;

		public TabInfo(String tag, Class<?>[] fragmentClasses, Bundle args, RefreshOn refreshOn) {
			this.tag = tag;
			this.fragmentClasses = fragmentClasses;
			this.args = args;
			this.refreshOn = refreshOn;
			this.fragmentsIndex = 0;

			// reuse fragments restored by the fragment manager, detached until their tab is shown
			if (this.fragmentClasses != null) {
				this.fragments = new Fragment[this.fragmentClasses.length];
				for (int i = 0; i < this.fragmentClasses.length; i++) {
					// Fragment tags are the tab tag followed by the index, for example "home0" and
					// "home1", matching what attachFragment adds. Fragments kept by the fragment
					// manager are therefore found again here, and each attached one is detached in
					// its own transaction.
					this.fragments[i] = TabsAndDetailsManager.this.activity.getSupportFragmentManager().findFragmentByTag(tag + i);
					if ((this.fragments[i] != null) && (!this.fragments[i].isDetached())) {
						FragmentTransaction ft = TabsAndDetailsManager.this.activity.getSupportFragmentManager().beginTransaction();
						ft.detach(this.fragments[i]);
						ft.commitAllowingStateLoss();
					}
				}
			}
		}

		private void detachFragments(FragmentTransaction ft) {
			// lastTab is only ever assigned tabs that have fragment classes, so fragments is
			// non-null when onTabChanged calls this.
			for (int i = 0; i < this.fragments.length; i++) {
				if ((this.fragments[i] != null) && (!this.fragments[i].isDetached())) {
					ft.detach(this.fragments[i]);
				}
			}
			this.fragmentsIndex = 0;
		}

		private boolean hasDetailView() {
			// More than one class means the tab has at least one detail fragment after its main
			// one.
			return (fragmentClasses.length > 1);
		}

		/**
		 * Detaches the displayed fragment and attaches the one at index. The close paths pass
		 * newTab true so setData is skipped and the returning fragment keeps its data.
		 */
		private void showFragmentInCurrentTab(int index, BaseDataObject data, boolean newTab) {
			Log.d(TAG, "show view " + this.fragmentClasses[index].getName());

			FragmentTransaction ft = TabsAndDetailsManager.this.activity.getSupportFragmentManager().beginTransaction();
			if(TabsAndDetailsManager.this.isCustomAnimation) {
				ft.setCustomAnimations(TabsAndDetailsManager.this.enterAnimation, TabsAndDetailsManager.this.exitAnimation);
				TabsAndDetailsManager.this.isCustomAnimation = false;
				TabsAndDetailsManager.this.enterAnimation = 0;
				TabsAndDetailsManager.this.exitAnimation = 0;
			}	

			if (this.fragments[fragmentsIndex] != null) {
				ft.detach(this.fragments[fragmentsIndex]);
			}
			// Must be updated before attachFragment, which works on fragmentsIndex.
			this.fragmentsIndex = index;

			attachFragment(ft, data, newTab);

			ft.commit();
			TabsAndDetailsManager.this.activity.getSupportFragmentManager().executePendingTransactions();
		}

		/**
		 * First use of a slot instantiates the class with the tab's args and adds it under the
		 * tag's name plus the index; later uses reattach the same instance. setData runs whenever
		 * newTab is false, even with null data.
		 */
		public void attachFragment(FragmentTransaction ft, BaseDataObject data, boolean newTab) {
			boolean newFragment = false;
			if (this.fragments[fragmentsIndex] == null) {
				newFragment = true;
			}

			if(newFragment) {
				this.fragments[fragmentsIndex] = Fragment.instantiate(TabsAndDetailsManager.this.activity, this.fragmentClasses[this.fragmentsIndex].getName(), args);
			}
			if (!newTab) {	
				if (this.fragments[fragmentsIndex] instanceof IFragmentData) {
					((IFragmentData)this.fragments[fragmentsIndex]).setData(data);
				}
			}
			if (this.fragments[fragmentsIndex] instanceof IFragmentTag) {
				((IFragmentTag)this.fragments[fragmentsIndex]).setTag(tag);
			}
			if (newFragment) {
				ft.add(TabsAndDetailsManager.this.containerId, this.fragments[this.fragmentsIndex], tag+this.fragmentsIndex);
			} else {
				ft.attach(this.fragments[this.fragmentsIndex]);
			}
		}

		public void closeDetails() {
			// Steps back one level, for example from index 2 to 1.
			showFragmentInCurrentTab(fragmentsIndex - 1, null, true);
		}

		public Fragment getCurrentFragment() { return fragments[fragmentsIndex]; }
		
		public int getCurrentFragmentIndex() { return fragmentsIndex; }
		
		public boolean inDetailView() {
			return (this.fragmentsIndex != 0);
		}

		public void closeDetails(int index) {
			showFragmentInCurrentTab(index, null, true);
		}

	}

}
