/*
 * Checks the first screen after start: the tabs come from the categories with Favourites last, and
 * the first tab shows its channels.
 */
package com.qualator.tvpanama;

import com.google.android.material.tabs.TabLayout;
import com.qualator.tvpanama.activities.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void startShowsCategoriesAsTabsWithFavouritesLast() throws Exception {
        ActivityMain main = startMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        // Favourites comes after the categories, here at index 2 of 3.
        assertEquals(main.getString(R.string.favourite), tabs.getTabAt(2).getText().toString());
        assertEquals(6, grid(main, 0).getAdapter().getCount());
    }
}
