// Stand-in for the IMA SDK's AdsLoader implementation, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the VAST document behind an ad tag off the main thread (following up to five wrappers)
 * and answers on the main looper: an AdsManager for the first MediaFile a video player can play,
 * or an AdErrorEvent whose number says why the tag is unusable.
 */
final class AdsLoaderImpl implements AdsLoader {
    private static final int MAX_WRAPPERS = 5;
    /**
     * A regex picks the first MediaFile whose attributes name neither VPAID nor JavaScript from
     * the raw text. IMA itself parses the VAST XML and chooses among the media files, for example
     * by bitrate.
     */
    private static final Pattern MEDIA_FILE =
            Pattern.compile("<MediaFile([^>]*)>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");
    private static final Pattern WRAPPED_TAG =
            Pattern.compile("<VASTAdTagURI[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");
    private static final Pattern AD = Pattern.compile("<Ad[\\s>]");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final VideoAdPlayer player;
    private final ViewGroup container;

    AdsLoaderImpl(VideoAdPlayer player, ViewGroup container) {
        this.player = player;
        this.container = container;
    }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    @Override
    public void requestAds(AdsRequest request) {
        // Only the tag URL is used. IMA can also take a VAST response set on the request instead
        // of fetching one.
        String tag = ((ImaSdkFactory.Request) request).adTagUrl;
        new Thread(() -> {
            Object result = resolve(tag);
            main.post(() -> deliver(result));
        }, "ads-request").start();
    }

    @Override
    public void release() {
        errorListeners.clear();
        loadedListeners.clear();
    }

    private void deliver(Object result) {
        if (result instanceof AdError.AdErrorCode) {
            AdError error = () -> (AdError.AdErrorCode) result;
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(() -> error);
            }
        } else {
            AdsManager manager = new AdsManagerImpl(player, container, (String) result);
            for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                listener.onAdsManagerLoaded(() -> manager);
            }
        }
    }

    /** The media URL (a String) or the AdError.AdErrorCode that stops the request. */
    private static Object resolve(String tag) {
        String url = tag;
        for (int hop = 0; hop <= MAX_WRAPPERS; hop++) {
            String vast;
            try {
                vast = fetch(url);
            } catch (IOException | RuntimeException e) {
                return AdError.AdErrorCode.TAG_LOAD_FAILED;
            }
            if (!vast.contains("<VAST")) {
                return AdError.AdErrorCode.MALFORMED_RESPONSE;
            }
            boolean vpaid = false;
            Matcher media = MEDIA_FILE.matcher(vast);
            while (media.find()) {
                String attributes = media.group(1).toLowerCase(Locale.ROOT);
                if (attributes.contains("vpaid") || attributes.contains("javascript")) {
                    vpaid = true;
                } else {
                    return absolute(url, media.group(2));
                }
            }
            if (vpaid) {
                return AdError.AdErrorCode.VPAID_ONLY;
            }
            Matcher wrapped = WRAPPED_TAG.matcher(vast);
            if (!wrapped.find()) {
                return AD.matcher(vast).find() ? AdError.AdErrorCode.NO_MEDIA_FILE : AdError.AdErrorCode.NO_ADS;
            }
            url = absolute(url, wrapped.group(1));
        }
        return AdError.AdErrorCode.NO_ADS;
    }

    private static String fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static String absolute(String base, String reference) {
        String decoded = reference.replace("&amp;", "&");
        try {
            return new URL(new URL(base), decoded).toString();
        } catch (IOException e) {
            return decoded;
        }
    }
}
