// Stand-in for the IMA SDK type ImaSdkFactory, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/** Creates the ad objects; the plain ones are small value holders kept here. */
public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new DisplayContainer(container, player);
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new Settings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        // The context and settings arguments are ignored here, and a container not made by
        // createAdDisplayContainer fails the cast with ClassCastException; the real IMA SDK uses
        // the context and settings to set up its ad loading.
        return new AdsLoaderImpl(((DisplayContainer) container).player, ((DisplayContainer) container).container);
    }

    public FriendlyObstruction createFriendlyObstruction(View view, FriendlyObstructionPurpose purpose,
                                                         String reason) {
        return new Obstruction(view, purpose, reason);
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new RenderingSettings();
    }

    public AdsRequest createAdsRequest() {
        return new Request();
    }

    static final class DisplayContainer implements AdDisplayContainer {
        final ViewGroup container;
        final VideoAdPlayer player;
        final List<FriendlyObstruction> obstructions = new ArrayList<>();

        DisplayContainer(ViewGroup container, VideoAdPlayer player) {
            this.container = container;
            this.player = player;
        }

        @Override
        public void registerFriendlyObstruction(FriendlyObstruction obstruction) {
            // This stub only keeps the obstruction in a list, while the real SDK passes it on to
            // viewability measurement.
            obstructions.add(obstruction);
        }

        @Override
        public void unregisterAllFriendlyObstructions() {
            obstructions.clear();
        }
    }

    static final class Obstruction implements FriendlyObstruction {
        final View view;
        final FriendlyObstructionPurpose purpose;
        final String reason;

        Obstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
            this.view = view;
            this.purpose = purpose;
            this.reason = reason;
        }
    }

    static final class Settings implements ImaSdkSettings {
        String language;

        @Override
        public void setLanguage(String language) {
            this.language = language;
        }
    }

    static final class RenderingSettings implements AdsRenderingSettings {
        double playAdsAfterTime;
        boolean enablePreloading;

        @Override
        public void setPlayAdsAfterTime(double seconds) {
            playAdsAfterTime = seconds;
        }

        @Override
        public void setEnablePreloading(boolean enablePreloading) {
            this.enablePreloading = enablePreloading;
        }
    }

    static final class Request implements AdsRequest {
        String adTagUrl;
        ContentProgressProvider contentProgressProvider;

        @Override
        public void setAdTagUrl(String adTagUrl) {
            this.adTagUrl = adTagUrl;
        }

        @Override
        public void setContentProgressProvider(ContentProgressProvider provider) {
            contentProgressProvider = provider;
        }
    }
}
