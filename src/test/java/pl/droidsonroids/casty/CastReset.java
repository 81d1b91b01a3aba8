package pl.droidsonroids.casty;

/** Tests start with the receiver disconnected. */
public class CastReset {
    public static void disconnect() {
        CastReceiver.disconnect();
    }
}
