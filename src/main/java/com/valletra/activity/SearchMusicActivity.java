/*
 * Builds the search tab. It clears the factory's pages, then shows four pager pages made by
 * SearchFragmentFactory. The search button moves to page 1, gives the box's text to that page's
 * search listener, and sends message 10086 to the main window's handler. The page switch comes
 * before the query, so the results appear on the page being shown.
 */
package com.valletra.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.valletra.R;
import com.valletra.fragment.SearchFragment;
import com.valletra.fragment.SearchFragmentFactory;

/**
 * The search tab: the pages of SearchFragmentFactory and a search box whose button searches online
 * and shows the search page.
 */
public class SearchMusicActivity extends BaseActivity {

	/**
	 * This one index chooses both the pager page to show and the factory fragment that receives
	 * the query.
	 */
	private static final int SEARCH_PAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_music);
		// A new search tab starts with new pages.
		SearchFragmentFactory.cleanHashMap();
		final ViewPager pager = (ViewPager) findViewById(R.id.search_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SearchFragmentFactory.createFragment(position);
			}

			@Override
			public int getCount() {
				// getPageTitle indexes R.array.search_tabs, so that array needs at least four
				// entries.
				return 4;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getResources().getStringArray(R.array.search_tabs)[position];
			}
		});
		final EditText box = (EditText) findViewById(R.id.search_box);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(SEARCH_PAGE);
				((SearchFragment) SearchFragmentFactory.createFragment(SEARCH_PAGE)).getSearchListener()
						.onSearching(box.getText().toString());
				// This runs after the query has been handed to the search page.
				getMainHandler().sendEmptyMessage(10086);
			}
		});
	}

	@Override
	protected void onInitEnd() {
	}

	@Override
	public void onVisible() {
	}

	@Override
	public void onInvisible() {
	}
}
