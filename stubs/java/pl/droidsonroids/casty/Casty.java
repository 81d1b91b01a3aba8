// Stand-in for the Casty library's entry point; connects to the in-process CastReceiver instead of Play services.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Casty {

    // Every Casty whose activity is still alive; pruned when its activity is destroyed.
    private static final List<Casty> sInstances = new ArrayList<>();

    private final WeakReference<Activity> activityRef;
    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener onConnectChangeListener;

    private Casty(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** The stand-in receiver accepts any app id, so there is nothing to keep. */
    public static void configure(String receiverAppId) {
    }

    public static Casty create(Activity activity) {
        Casty casty = new Casty(activity);
        synchronized (sInstances) {
            pruneDeadInstances();
            sInstances.add(casty);
        }
        return casty;
    }

    /** The real library adds a mini controller fragment; this stand-in shows nothing. */
    public Casty withMiniController() {
        return this;
    }

    /** Adds the cast button (id casty_media_route_menu_item from the app's resources). */
    public void addMediaRouteMenuItem(Menu menu) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int id = activity.getResources().getIdentifier(
                "casty_media_route_menu_item", "id", activity.getPackageName());
        ImageButton button = new ImageButton(activity);
        button.setContentDescription("Cast");
        button.setOnClickListener(v -> toggleConnection());
        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, "Cast");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setActionView(button);
    }

    public boolean isConnected() {
        return CastReceiver.isConnected();
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener = listener;
    }

    // Connects when disconnected and the other way round, then tells every live Casty.
    private static void toggleConnection() {
        final boolean connected = !CastReceiver.isConnected();
        if (connected) {
            CastReceiver.connect();
        } else {
            CastReceiver.disconnect();
        }
        List<Casty> live;
        synchronized (sInstances) {
            pruneDeadInstances();
            live = new ArrayList<>(sInstances);
        }
        for (Casty casty : live) {
            OnConnectChangeListener listener = casty.onConnectChangeListener;
            if (listener == null) {
                continue;
            }
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    private static void pruneDeadInstances() {
        for (int i = sInstances.size() - 1; i >= 0; i--) {
            Activity activity = sInstances.get(i).activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                sInstances.remove(i);
            }
        }
    }

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }
}
