package com.mividor.paybox.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * One fragment per TabHost tab, shown in a container: a switch detaches the old tab's fragment and
 * attaches (the first time adds) the new one, so the shown fragment builds its view again.
 */
public class FragmentTabHelper implements TabHost.OnTabChangeListener {

	public interface OnTabSelectedListener {
		void onTabSelected(String tag);
	}

	private static class TabInfo {
		String tag;
		Class<?> clss;
		Bundle args;
		Fragment fragment;
	}

	private final FragmentActivity activity;
	private final TabHost tabHost;
	private final int containerId;
	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	private TabInfo lastTab;
	private OnTabSelectedListener listener;

	public FragmentTabHelper(FragmentActivity activity, TabHost tabHost, int containerId) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.containerId = containerId;
		tabHost.setOnTabChangedListener(this);
	}

	/** Tabs inside a fragment: support-v4 r7 has no child FragmentManager, so the activity's is used. */
	public FragmentTabHelper(FragmentActivity activity, Fragment parent, TabHost tabHost, int containerId) {
		this(activity, tabHost, containerId);
	}

	public void setListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	/** The spec's tag names the fragment; one left attached from an earlier view is detached. */
	public void addTab(TabHost.TabSpec spec, Class<?> clss, Bundle args) {
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(activity);
			}
		});
		TabInfo info = new TabInfo();
		info.tag = spec.getTag();
		info.clss = clss;
		info.args = args;
		FragmentManager manager = activity.getSupportFragmentManager();
		info.fragment = manager.findFragmentByTag(info.tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			manager.beginTransaction().detach(info.fragment).commit();
		}
		tabs.put(info.tag, info);
		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = tabs.get(tabId);
		if (newTab != lastTab) {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			if (lastTab != null && lastTab.fragment != null) {
				transaction.detach(lastTab.fragment);
			}
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
				transaction.add(containerId, newTab.fragment, newTab.tag);
			} else {
				transaction.attach(newTab.fragment);
			}
			lastTab = newTab;
			transaction.commit();
		}
		if (listener != null) {
			listener.onTabSelected(tabId);
		}
	}
}
