/*
 * Draws one icon tab per pager page and keeps the tabs in step with the pager as its page-change
 * listener. setViewPager must be called after the pager has an adapter, and it builds the tabs.
 * setLeftAndRightArrow and setManager are optional. Without a manager, page changes only restyle
 * the tabs. onPageSelected tells the page being left and the page being shown, using the old value
 * of selected.
 */
package com.valletra.indicator;

import android.app.LocalActivityManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valletra.activity.BaseActivity;

import valletra.ValleTra;

/**
 * The tab strip above the pager: one icon a page, the pressed icon on the current one. A tap on a
 * tab, an arrow or a swipe changes the page; the page left gets onInvisible() and the page shown
 * onVisible().
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * The strip holds one ImageView per page, and child i belongs to pager page i.
	 */
	private final LinearLayout tabLayout;
	private ViewPager mViewPager;
	private IconPagerAdapter adapter;
	private ImageView left, right;
	private LocalActivityManager manager;
	/**
	 * selected is the pager position last selected and starts at page 0.
	 */
	private int selected = 0;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// The tabs sit in an inner LinearLayout because a HorizontalScrollView holds only one
		// child.
		addView(tabLayout);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager must already have an adapter, and that adapter must implement
		// IconPagerAdapter.
		adapter = (IconPagerAdapter) view.getAdapter();
		view.setOnPageChangeListener(this);
		tabLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The index is copied to a final variable so each listener keeps its own tab's index.
			final int index = i;
			ImageView tab = new ImageView(getContext());
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab);
		}
		showTabs();
	}

	public void setLeftAndRightArrow(ImageView left, ImageView right) {
		this.left = left;
		this.right = right;
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first or last page the index goes out of range, and ViewPager clamps it
				// to a valid page.
				setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});
		showTabs();
	}

	public void setManager(LocalActivityManager manager) {
		this.manager = manager;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
	}

	@Override
	public void onPageSelected(int position) {
		// selected still holds the old position, so the page being left is told first.
		BaseActivity page = getPage(selected);
		if (page != null) {
			page.onInvisible();
		}
		selected = position;
		showTabs();
		page = getPage(position);
		if (page != null) {
			page.onVisible();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private BaseActivity getPage(int position) {
		// Pages are looked up by name in ValleTra.ContentActivityname at the same index as the
		// pager position. Before setManager the result is null.
		return manager == null ? null : (BaseActivity) manager.getActivity(ValleTra.ContentActivityname[position]);
	}

	/**
	 * Puts the pressed icon on the current tab and scrolls it into view; an arrow shows only while
	 * there is a tab on its side.
	 */
	private void showTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			((ImageView) tabLayout.getChildAt(i)).setImageResource(
					i == selected ? adapter.getPressedIconResId(i) : adapter.getIconResId(i));
		}
		// The tab is null until tabs exist, for example when only the arrows have been set.
		final View tab = tabLayout.getChildAt(selected);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. A 100 px tab at left 400 in a 300 px strip scrolls to 400 -
					// (300 - 100) / 2 = 300. The scroll is posted so the widths have been
					// measured.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		// The right arrow is set together with the left one, so one check covers both.
		if (left != null) {
			left.setVisibility(selected > 0 ? View.VISIBLE : View.INVISIBLE);
			right.setVisibility(selected < tabLayout.getChildCount() - 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
