/*
 * Hands out one fragment per tab position and caches each one in a static map, so later calls
 * return the same instance.
 */
package com.valletra.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * fragment创建工厂，根据代表不同fragment对象的ｉｎｔ值进行判断，如果是四个页签的fragment对象未开辟则新开辟
 */
public class SearchFragmentFactory {
	private static HashMap<Integer,Fragment> cacheFragment =new HashMap<Integer, Fragment>();

	public static Fragment createFragment(int position){

		if(cacheFragment==null){
			cacheFragment=new HashMap<Integer, Fragment>();
		}
		// A cached null fails this check, so a position outside 0 to 3 goes through the switch
		// again and gets null each time.
		Fragment fragment =cacheFragment.get(position);

		if(fragment!= null){
			
		}else {
			switch (position) {
			case 0:
				fragment = new RecentlyPlayedFragment();
				break;
			case 1:
				fragment = new SearchFragment();
				break;
			case 2:
				fragment = new StarFragment();
				break;
			case 3:
				fragment = new TopChartsFragment();
				break;
			}

			cacheFragment.put(position, fragment);
		}
		return fragment;
	}
	public static void cleanHashMap(){
		// The next createFragment builds a fresh map, so every tab gets a new fragment. Until
		// then, getHashMap returns null.
		cacheFragment=null;	
	}
	public static HashMap<Integer,Fragment> getHashMap(){
		return cacheFragment;
	}

}
