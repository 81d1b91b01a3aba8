/*
 * Shared Robolectric base for the tests. Before each test it puts every public Config field back
 * to its recorded value, disconnects the cast session and starts the backend host. After each test
 * it closes the activities and stops the server. Helpers wait on the main looper with a 10-second
 * limit and reach the grid of a pager page by its position.
 */
package com.qualator.tvpanama;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.adapter.ViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.ApiServer;
import pl.droidsonroids.casty.CastReset;
import start.Start;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the host as the start sets it up, and Config back at its defaults. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so the values recorded at the first setUp in this JVM are the ones every later test
     * restores.
     */
    private static final Map<Field, Object> CONFIG_DEFAULTS = new HashMap<>();
    protected ApiServer server;

    @Before
    public void setUpHost() throws Exception {
        for (Field field : Config.class.getFields()) {
            // A field is recorded only the first time it is seen. Later runs write that value
            // back, undoing changes such as the ad settings a test sets.
            if (!CONFIG_DEFAULTS.containsKey(field)) CONFIG_DEFAULTS.put(field, field.get(null));
            field.set(null, CONFIG_DEFAULTS.get(field));
        }
        CastReset.disconnect();
        server = Start.host();
    }

    @After
    public void tearDownHost() {
        Start.closeAll();
        server.stop();
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Passes a 10000 ms limit to Start.idleUntil.
        Start.idleUntil(condition, 10000);
    }

    /** Runs the main looper and its clock for the given time. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        return Start.follow(from, type, 10000);
    }

    /** From the launcher to the main screen with the first tab's channels shown. */
    protected ActivityMain startMain() throws Exception {
        ActivityMain main = follow(Start.launch(), ActivityMain.class);
        idleUntil(() -> grid(main, 0) != null && grid(main, 0).getAdapter() != null);
        return main;
    }

    protected static Fragment page(ActivityMain main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Returns null until the pager has an adapter, so callers can poll it inside idleUntil.
        return pager.getAdapter() == null ? null : ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    protected static GridView grid(ActivityMain main, int position) {
        Fragment page = page(main, position);
        View view = page == null ? null : page.getView();
        // Returns null until the page fragment exists and has a view.
        return view == null ? null : view.findViewById(R.id.gridview);
    }
}
