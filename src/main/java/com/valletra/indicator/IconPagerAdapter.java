package com.valletra.indicator;

/**
 * A pager adapter that gives each page a tab icon, and a pressed icon for the current tab.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getPressedIconResId(int index);

	int getCount();
}
