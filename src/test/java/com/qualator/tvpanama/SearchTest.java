/*
 * Checks that the top search view filters only the tab in view, matching a case-insensitive part
 * of each channel name. The grid is filtered as the query text changes. An empty result shows that
 * tab's no-item layout and hides the grid. Clearing the query, closing the search or moving to
 * another tab and back restores the full list. Opening the search hides the logo, and closing it
 * shows the logo again. names() turns an adapter into a comma-joined string so a whole result fits
 * in one assertion.
 */
package com.qualator.tvpanama;

import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.database.DatabaseHandlerFavorite;
import com.qualator.tvpanama.models.Channel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class SearchTest extends AppTest {

    @Test
    public void searchFiltersTheTabInViewAndClosingRestores() throws Exception {
        ActivityMain main = startMain();
        SearchView search = main.findViewById(R.id.searchViewTop);
        View logo = main.findViewById(R.id.logo);
        // The empty layout is looked up before the search opens, so page 0's fragment must already
        // have its view once startMain returns.
        View empty = page(main, 0).getView().findViewById(R.id.lyt_no_item_category);
        search.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, logo.getVisibility());

        // The query is not submitted, so the asserts right after each setQuery show that filtering
        // follows the text alone.
        search.setQuery("live", false);
        assertEquals("HLS Live", names(grid(main, 0).getAdapter()));
        search.setQuery("zzz", false);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, grid(main, 0).getVisibility());
        // An empty query is a full match: all 6 channels of the first tab come back, and the empty
        // layout hides again.
        search.setQuery("", false);
        assertEquals(6, grid(main, 0).getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The close button is pressed while a no-match query is active, so closing must undo the
        // filter as well as collapse the view.
        search.setQuery("zzz", false);
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(6, grid(main, 0).getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void filterIsACaseInsensitiveSubstringOfTheTabInViewAndLeavingTheTabRestoresIt() throws Exception {
        // The favourites are stored before the main screen starts, so the favourites page (tab 2)
        // has these two channels when it is built.
        DatabaseHandlerFavorite db = new DatabaseHandlerFavorite(RuntimeEnvironment.getApplication());
        db.AddtoFavorite(new Channel("News", "2", "MP4 Video", "", "http://video.example.com/clip.mp4", "", "VIDEOWEB", "", "", "", true));
        db.AddtoFavorite(new Channel("News", "3", "Web Page", "", "https://www.example.com/live", "", "WEB", "", "", "", true));
        ActivityMain main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        SearchView search = main.findViewById(R.id.searchViewTop);
        search.findViewById(R.id.search_button).performClick();
        // Mixed case still matches both channels whose names contain "Stream", so the match
        // ignores case.
        search.setQuery("sTREAm", false);
        assertEquals("DRM Stream,Referrer Stream", names(grid(main, 0).getAdapter()));
        // Tab 0 is left holding a no-match filter, to check further down that coming back to it
        // restores the list.
        search.setQuery("zzz", false);

        pager.setCurrentItem(2, false);
        idle(100);
        // Moving to another tab collapses the search and shows the logo again, so it has to be
        // opened anew.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("DEO", false);
        // "DEO" matches "MP4 Video" but not "Web Page", so only that favourite is left.
        assertEquals("MP4 Video", names(grid(main, 2).getAdapter()));
        // Tab 0 is not back to its six channels while another tab is in view. The restore is
        // checked after returning to it.
        assertEquals(0, grid(main, 0).getAdapter().getCount());
        search.setQuery("zzz", false);
        // The favourites page has its own empty layout, lyt_no_favorite, not lyt_no_item_category.
        assertEquals(View.VISIBLE, page(main, 2).getView().findViewById(R.id.lyt_no_favorite).getVisibility());
        search.findViewById(R.id.search_close_btn).performClick();

        pager.setCurrentItem(0, false);
        idle(100);
        assertEquals(6, grid(main, 0).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid(main, 0).getVisibility());
        assertEquals(View.GONE, page(main, 0).getView().findViewById(R.id.lyt_no_item_category).getVisibility());
    }

    /**
     * Items are joined in adapter order with no trailing comma, so an empty adapter gives "".
     * Every item must be a Channel, or the cast throws.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i > 0 ? "," : "").append(((Channel) adapter.getItem(i)).channel_name);
        }
        return names.toString();
    }
}
