package app.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import tv.brid.sdk.SdkUtils;
import viewability.ViewVisibilityKt;

/**
 * Static checks of the device the player runs on: TV, tablet, large screen, Wi-Fi, and how much
 * of a view is on screen.
 */
public final class DeviceUtil {

    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DeviceUtil() {
    }

    /**
     * A TV is a device whose UI mode type is television.
     */
    public static boolean isTv(Context context) {
        // A null context counts as not a TV; onControllerHidden relies on this.
        if (context == null) return false;
        // uiMode packs the type and the night bits together; the mask keeps the type only.
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTvDevice(Context context) {
        return isTv(context);
    }

    /**
     * A tablet has a smallest screen width of at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a phone stays a phone in
        // landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /**
     * A large screen is one whose screen size class is large or extra large.
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants are ordered small, normal, large, xlarge, so the comparison admits
        // large and xlarge.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the active network goes over Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // On API 23 and up the active network's capabilities decide. Without them the check falls
        // through to the older NetworkInfo test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The percentage of the view's height that is on screen, from 0 to 100.
     */
    public static int getVisiblePercent(View view) {
        // measureVisibility returns a pair; only its first part is used here.
        return ViewVisibilityKt.measureVisibility(view).getFirst();
    }

    /**
     * Called each time the player's controller is hidden. Nothing depends on it beyond the log
     * line; the context may be null when the view was built without attributes.
     */
    public static void onControllerHidden(Context context) {
        SdkUtils.log(DeviceUtil.class, "onControllerHidden", String.valueOf(isTv(context)));
    }
}
