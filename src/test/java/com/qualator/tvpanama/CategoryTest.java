/*
 * Tests the category pages and the favourite prompt. A tab loads only when it is shown, and a
 * refresh from the menu or a swipe installs a new grid adapter. With the server down, the failed
 * view appears, and retry loads the grid again. The favourite tap-target prompt appears once,
 * between 1.4 and 1.6 seconds after the grid loads, and not on a screen already closed.
 */
package com.qualator.tvpanama;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.activities.App;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import backend.ApiServer;
import start.Start;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptView;

import static org.junit.Assert.*;

public class CategoryTest extends AppTest {

    @Test
    public void tabLoadsWhenShownRefreshesAndShowsEmptyAndFailedViews() throws Exception {
        ActivityMain main = startMain();
        // The second tab has no adapter before it is shown.
        assertNull(grid(main, 1).getAdapter());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        View empty = page(main, 1).getView().findViewById(R.id.lyt_no_item_category);
        // The second tab's category has no channels, so the empty view appears with the no-post
        // message.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, grid(main, 1).getAdapter().getCount());
        assertEquals(main.getString(R.string.no_post_found), ((TextView) page(main, 1).getView().findViewById(R.id.no_item_message)).getText().toString());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        ListAdapter before = grid(main, 0).getAdapter();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // A refresh installs a new adapter, so comparing identity detects the reload.
        idleUntil(() -> grid(main, 0).getAdapter() != before);
        assertEquals(6, grid(main, 0).getAdapter().getCount());

        View root = page(main, 0).getView();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swiperefresh);
        // Reflection reaches the private listener, so a refresh can run without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With the server stopped, the refresh fails. The spinner stays on until the failure, then
        // goes off and the grid is hidden.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        View failed = root.findViewById(R.id.lyt_failed_category);
        idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, grid(main, 0).getVisibility());

        ListAdapter refreshed = grid(main, 0).getAdapter();
        // The new server may listen on a different URL, so api.url is pointed at it before
        // retrying.
        server = ApiServer.start();
        System.setProperty("api.url", server.baseUrl());
        root.findViewById(R.id.failed_retry).performClick();
        // Retry hides the failed view at once, before the answer arrives.
        assertEquals(View.GONE, failed.getVisibility());
        idleUntil(() -> grid(main, 0).getAdapter() != refreshed);
        assertEquals(View.VISIBLE, grid(main, 0).getVisibility());
        assertEquals(6, grid(main, 0).getAdapter().getCount());
    }

    @Test
    public void favouritePromptShowsOnceAfterTheGridLoads() throws Exception {
        ActivityMain main = startMain();
        // At 1400 ms there is no prompt yet; by 1600 ms there is one. The introduction flag is
        // then saved, so the next main screen shows none.
        idle(1400);
        assertEquals(0, prompts(main.getWindow().getDecorView()));
        idle(200);
        assertEquals(1, prompts(main.getWindow().getDecorView()));
        assertTrue(App.getInstance().getIsIntroduction());

        ActivityMain again = startMain();
        idle(2000);
        assertEquals(0, prompts(again.getWindow().getDecorView()));
    }

    @Test // a screen left before the prompt's time stays quiet
    public void screenLeftBeforeThePromptStaysQuiet() throws Exception {
        startMain();
        Start.closeAll();
        idle(2000);
        // The flag stays false when the screen closed before the prompt was due.
        assertFalse(App.getInstance().getIsIntroduction());
    }

    /**
     * Counts the prompt views in the tree whose primary text is the favourite string, recursing
     * through ViewGroups.
     */
    private static int prompts(View view) {
        int n = view instanceof PromptView && ((PromptView) view).getPromptOptions().getPrimaryText().toString()
                .equals(view.getContext().getString(R.string.favourite)) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += prompts(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
