/*
 * Ties network monitoring to a lifecycle owner: bind records the owner on the player and starts a
 * NetworkConnection observation for it, whose changes go to a NetworkStateObserver.
 */
package tv.brid.sdk.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import lifecycle.LifecycleBinder;

import tv.brid.network.NetworkConnection;

class NetworkLifecycleCallback implements LifecycleBinder {

    final BridPlayerImpl impl;
    final Context context;

    NetworkLifecycleCallback(BridPlayerImpl impl, Context context) {
        this.impl = impl;
        this.context = context;
    }

    @Override
    public void bind(@NonNull LifecycleOwner owner) {
        // Binding the same owner again returns early, so no second observer is added for it.
        if (impl.lifecycleOwner == owner) {
            return;
        }
        impl.lifecycleOwner = owner;

        @NonNull NetworkConnection networkConnection = new NetworkConnection(context.getApplicationContext());
        networkConnection.observe(owner, new NetworkStateObserver(this));
    }

}
