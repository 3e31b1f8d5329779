/*
 * Turns ConnectivityManager callbacks into a LiveData of connectivity. When the first observer
 * arrives, onActive seeds the value from the active network and then registers the one callback
 * object. When the last observer leaves, onInactive unregisters it, so registration and removal
 * always come in pairs.
 */
package tv.brid.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

/**
 * Connectivity as a LiveData: true while a network is connected, false otherwise. The state is
 * followed only while the LiveData has active observers.
 */
public class NetworkConnection extends LiveData<Boolean> {

    private final ConnectivityManager connectivityManager;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            // The system can run this callback off the main thread, so postValue is used instead
            // of setValue.
            postValue(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            // From N on, the callback follows the default network only, so losing it posts false.
            // Before N it follows any network with internet, and another may still be connected,
            // so the active network is checked again.
            postValue(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? false : isConnected());
        }
    };

    public NetworkConnection(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        setValue(isConnected());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @SuppressWarnings("deprecation")
    private boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
