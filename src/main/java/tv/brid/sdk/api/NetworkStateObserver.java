/*
 * Receives connectivity changes, stores each new state on the player and tells the player's engine
 * when the network is lost or restored.
 */
package tv.brid.sdk.api;

import androidx.lifecycle.Observer;

import tv.brid.sdk.SdkUtils;

class NetworkStateObserver implements Observer<Boolean> {
    final NetworkLifecycleCallback callback;
    NetworkStateObserver(NetworkLifecycleCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onChanged(Boolean networkState) {
        SdkUtils.log(this.getClass(), "NetworkConnection onChanged", new String[]{networkState.toString()});
        // A value equal to the stored state returns early, so the engine hears of each change
        // once.
        if (networkState == callback.impl.networkState) {
            return;
        }
        callback.impl.networkState = networkState;
        callback.impl.hasInternet = networkState;
        if (!networkState) {
            // The state is stored before this check, so it is kept even when no engine exists to
            // notify.
            if (callback.impl.bridPlayerEngine != null)
                callback.impl.bridPlayerEngine.onNetworkLost();
        } else {
            if (callback.impl.bridPlayerEngine != null)
                callback.impl.bridPlayerEngine.onNetworkRestored();
        }
    }
}
