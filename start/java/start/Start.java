package start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.ApiServer;

import com.qualator.tvpanama.R;
import com.qualator.tvpanama.activities.ActivityMain;
import com.qualator.tvpanama.models.Channel;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, under Robolectric: the backend stand-in on a free loopback port,
 * the providers the manifest declares, the MAIN/LAUNCHER activity, and each activity it starts.
 * Prints the tabs and the first tab's channels of the main screen and writes target/start.png.
 * Run: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What an Android VM is and has before the app starts. Retrofit and OkHttp tell Android from
     * the VM name (then Retrofit calls back on the main thread).
     */
    public static ApiServer host() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // Android's HttpURLConnection sends every header the app sets (Origin among them).
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        ApiServer server = ApiServer.start();
        System.setProperty("api.url", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        return server;
    }

    /** The launcher activity, created, started and resumed. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    /** Builds and shows the activity an intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    /** Destroys every activity opened, the newest first. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main looper and its clock, with time for other threads, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** Follows the activities started from this one until one of the given type shows. */
    public static <T extends Activity> T follow(Activity from, Class<T> type, long timeoutMs) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        Activity shown = open(next[0]);
        return type.isInstance(shown) ? type.cast(shown) : follow(shown, type, timeoutMs);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = host();
        Activity splash = launch();
        ActivityMain main = follow(splash, ActivityMain.class, 10000);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        idleUntil(() -> firstGrid(main) != null && firstGrid(main).getAdapter() != null, 10000);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        out.append("\nChannels of the first tab:");
        ListAdapter channels = firstGrid(main).getAdapter();
        for (int i = 0; i < channels.getCount(); i++) {
            out.append("\n  ").append(((Channel) channels.getItem(i)).channel_name);
        }
        System.out.println(out);
        screenshot(main, new File("target/start.png"));
        closeAll();
        server.stop();
    }

    private static GridView firstGrid(Activity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        if (pager.getAdapter() == null) return null;
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page == null ? null : page.findViewById(R.id.gridview);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
