/*
 * Replacement for the ViewPagerTabs library's title provider (not served by a registry).
 */
package com.astuetz.viewpagertabs;

public interface ViewPagerTabProvider {
	String getTitle(int position);
}
