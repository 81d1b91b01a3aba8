/*
 * Robolectric tests that add and remove favourites from the main screen's category grid with the
 * star icon and a long press. After each change they check the favourites database, the star
 * drawable, the snackbar text and the grid on page 2, which is expected to list exactly the stored
 * favourites. Helpers open a new DatabaseHandlerFavorite on the application context for each read.
 * The cell helper asks the adapter for a new view each time, so every assertion reads what the
 * adapter binds from the item's current state.
 */
package com.qualator.tvpanama;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.database.DatabaseHandlerFavorite;
import com.qualator.tvpanama.models.Channel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavouriteTest extends AppTest {

    @Test
    public void starAndLongPressInACategoryStoreAndDropAFavouriteAndTheFavouritesTabFollows() throws Exception {
        ActivityMain main = startMain();
        GridView grid = grid(main, 0);
        // Both gestures add a favourite: the star on position 4 and a long press on position 5, so
        // two rows are expected.
        cell(grid, 4).findViewById(R.id.img_fav).performClick();
        cell(grid, 5).findViewById(R.id.layout).performLongClick();
        // Waits before reading the snackbar so the effects of both gestures have landed.
        idle(500);
        assertEquals(main.getString(R.string.favorite_added), snack(main));
        List<Channel> rows = db().getAllData();
        assertEquals(2, rows.size());
        // Row i is compared with grid item 4 + i, so the database must return rows in the order
        // they were added. Every public String field is compared, and each assertion message is
        // the field name, so a failure names the field that differs.
        for (int i = 0; i < 2; i++) {
            for (Field f : Channel.class.getFields()) {
                if (f.getType() == String.class) assertEquals(f.getName(), f.get(grid.getAdapter().getItem(4 + i)), f.get(rows.get(i)));
            }
        }
        // The cell is newly inflated, so the yellow star comes from the item's bound state and not
        // from the clicked view.
        assertEquals(R.drawable.ic_favorite_yellow, star(grid, 4));
        assertEquals(2, grid(main, 2).getAdapter().getCount());
        // Position 5, the long-pressed channel, is second on the favourites page, after position
        // 4.
        assertEquals("Referrer Stream", ((Channel) grid(main, 2).getAdapter().getItem(1)).channel_name);

        // The same two gestures on channels that are already favourites remove them again.
        cell(grid, 4).findViewById(R.id.img_fav).performClick();
        cell(grid, 5).findViewById(R.id.layout).performLongClick();
        idle(500);
        assertEquals(main.getString(R.string.favorite_removed), snack(main));
        assertEquals(0, db().getAllData().size());
        assertEquals(R.drawable.ic_favorite_outline_grey, star(grid, 4));
        assertEquals(0, grid(main, 2).getAdapter().getCount());
        // With no favourites left, the empty-state layout on the favourites page is shown.
        assertEquals(View.VISIBLE, page(main, 2).getView().findViewById(R.id.lyt_no_favorite).getVisibility());
    }

    @Test
    public void favouritesTabShowsStoredOnesUpdatesAStaleUrlAndRemovesOnes() throws Exception {
        // Seeded before the main screen starts, with a URL that the channel list no longer
        // carries.
        db().AddtoFavorite(channel("1", "http://127.0.0.1/old.m3u8", "URL"));
        db().AddtoFavorite(channel("2", "http://video.example.com/clip.mp4", "VIDEOWEB"));
        ActivityMain main = startMain();
        String url = "http://stream.example.com/live/news.m3u8";
        // Starting the main screen replaced channel 1's stored URL with the one from the category
        // list.
        assertEquals(url, db().getAllData().get(0).channel_url);
        GridView favs = grid(main, 2);
        assertEquals(2, favs.getAdapter().getCount());
        assertEquals(url, ((Channel) favs.getAdapter().getItem(0)).channel_url);
        // Category item 0 is channel 1, marked as a favourite because it was seeded.
        assertTrue(((Channel) grid(main, 0).getAdapter().getItem(0)).isFav);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        SearchView search = main.findViewById(R.id.searchViewTop);
        search.findViewById(R.id.search_button).performClick();
        search.setQuery(((Channel) favs.getAdapter().getItem(0)).channel_name, false); // hides the other one
        assertEquals(1, favs.getAdapter().getCount());
        // With the filter on, position 0 is the matching channel 1, and the star removes it.
        cell(favs, 0).findViewById(R.id.img_fav).performClick();
        idle(100);
        // After the query is cleared one item remains, so the removal holds once the filter is
        // gone.
        search.setQuery("", false);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("2", db().getAllData().get(0).channel_id);
        assertFalse(((Channel) grid(main, 0).getAdapter().getItem(0)).isFav);
        assertTrue(((Channel) grid(main, 0).getAdapter().getItem(1)).isFav);
        assertEquals(View.GONE, page(main, 2).getView().findViewById(R.id.lyt_no_favorite).getVisibility());

        // A long press on the favourites page removes the last one, and the empty state comes
        // back.
        cell(favs, 0).findViewById(R.id.layout).performLongClick();
        idle(100);
        assertEquals(0, db().getAllData().size());
        assertEquals(View.VISIBLE, page(main, 2).getView().findViewById(R.id.lyt_no_favorite).getVisibility());
    }

    @Test // a page whose view is made again stays on the bus, once
    public void pagesMadeAgainStayOnTheBus() throws Exception {
        ActivityMain main = startMain();
        GridView grid = grid(main, 0);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and attaching pages 0 and 2 makes their views again.
        for (int position : new int[]{0, 2}) {
            fragments.beginTransaction().detach(page(main, position)).commitNow();
            fragments.beginTransaction().attach(page(main, position)).commitNow();
        }
        cell(grid, 4).findViewById(R.id.img_fav).performClick();
        // A count of 1 shows the recreated favourites page still receives the star change from the
        // recreated category page.
        assertEquals(1, grid(main, 2).getAdapter().getCount());
    }

    private static DatabaseHandlerFavorite db() {
        return new DatabaseHandlerFavorite(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a seed row in which only the id, URL and type vary between calls.
     */
    private static Channel channel(String id, String url, String type) {
        return new Channel("News", id, "Old " + id, "", url, "", type, "", "", "", true);
    }

    /**
     * Passing no view to recycle makes the adapter inflate and bind a new cell for the position on
     * every call.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Returns the drawable resource the star icon was created from, as recorded by Robolectric.
     */
    private static int star(GridView grid, int position) {
        return shadowOf(((ImageView) cell(grid, position).findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null when no snackbar text view is in the window.
     */
    private static String snack(ActivityMain main) {
        TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
