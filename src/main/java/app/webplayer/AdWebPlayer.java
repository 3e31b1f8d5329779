/*
 * Drives ad playback inside a WebView through a JavaScript bridge page. The constructor enables
 * scripting and media playback without a user gesture, and exposes this object to the page as
 * Android. It also installs clients so that the first finished page load pushes partner and player
 * configuration and plays any ad tags given at construction. Later commands such as muting,
 * playing ads and destroying the player are sent as javascript: URLs. Events from the page arrive
 * through bridgeEvent and are handed to BridPlayer on the main thread, and isReady reports whether
 * the first configuration push has happened.
 */
package app.webplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adplayer.AdPlayerController;

import ads.AdAnalyticData;

import java.util.ArrayList;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.network.NetworkModuleProxy;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;

public class AdWebPlayer extends AdPlayerController {

    private WebView webView;
    private BridPlayer bridPlayer;
    private Partner partner;
    private Player player;
    private AdAnalyticData adAnalyticData;
    private ArrayList<AdTagVO> adTags;
    private boolean pageLoaded = false;
    private Context context;
    private WebSettings webSettings;
    private boolean muted = false;
    private String adUrl = "";

    /**
     * Creates and initializes webView for ADs
     */
    @SuppressLint("JavascriptInterface")
    public AdWebPlayer(final WebView webView, final Partner partner, final Player player, final BridPlayer bridPlayer,final AdAnalyticData adAnalyticData, final ArrayList<AdTagVO> adTags) {
        this.partner = partner;
        this.player = player;
        this.adAnalyticData = adAnalyticData;
        this.adTags = adTags;
        this.bridPlayer = bridPlayer;
        this.webView = webView;
        this.context = webView.getContext();

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media start without a tap in the page.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Exposes bridgeEvent and the other JavascriptInterface methods to page scripts under the
        // name Android.
        webView.addJavascriptInterface(this, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A new 10 by 10 bitmap is fully transparent, so no default poster appears before
                // a video plays.
                return Bitmap.createBitmap(10,10, Bitmap.Config.ARGB_8888);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Configuration runs only on the first finished load; a missing partner returns
                // before pageLoaded is set, so the next finished load tries again.
                if(!pageLoaded) {
                    if(AdWebPlayer.this.partner == null) return;
                    webView.loadUrl("javascript:setPartnerConfig("+ AdWebPlayer.this.partner.getJsonObject()+");");
                    webView.loadUrl("javascript:setPlayerConfig("+AdWebPlayer.this.player.getJsonObject()+");");
                    pageLoaded = true;
                    if(AdWebPlayer.this.adTags != null && adAnalyticData != null) {
                        playAds(AdWebPlayer.this.adTags,adAnalyticData);
                        // Clearing the constructor's tags ensures they are played at most once.
                        AdWebPlayer.this.adTags = null;
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose scheme does not start with http stay in the WebView; http and https
                // links open in an external app and are blocked here.
                if(!url.toLowerCase().startsWith("http")) return false;
                openExternalUrl(url);
                return true;
            }
        });
    }

    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    public void loadWebUrl() {
        SdkUtils.log(getClass(), "loadWebUrl");
        webView.loadUrl(NetworkModuleProxy.resolve("https://services.videoplatform.example/webbridge.html"));
    }

    @JavascriptInterface
    public void bridgeEvent(final String event) {
        SdkUtils.log(this.getClass(), "bridgeEvent", event);
        // Page calls arrive off the main thread, so the event is posted to the main looper before
        // BridPlayer sees it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleBridgeEvent(event);
            }
        });
    }

    void handleBridgeEvent(String event) {
        SdkUtils.log(this.getClass(), "parseBridgeEvent", event);
        bridPlayer.handleWebBridgeEvent(event);
    }

    /**
     * Removes the web player
     */
    public void destroyAdPlayer() {
        SdkUtils.log(getClass(), "killAdPlayer");
        webView.loadUrl("javascript:destroyPlayer();");
    }

    /**
     * Mutes/Unmutes player
     */
    public void applyMute(boolean mute) {
        SdkUtils.log(getClass(), "muteWebPlayer");

        muted = mute;
        webView.loadUrl("javascript:setMuted(" + mute + ");");
    }

    /**
     * Plays an ad in the web player
     */
    public void showAd(String adUrl) {
        SdkUtils.log(getClass(), "setAd");
        this.adUrl = adUrl;
        // adUrl is inserted as raw script text, so it must already be a valid JavaScript
        // expression, such as the JSON array built by playAds; adAnalyticData must also be set
        // first.
        webView.loadUrl("javascript:playAd("+adUrl+","+adAnalyticData.getAdType()+");");
    }

    /**
     * Plays these ad tags, as the JSON array of {"id", "url"} objects that loadAd is given
     */
    public void playAds(@NonNull ArrayList<AdTagVO> adTags, final @NonNull AdAnalyticData adAnalyticData) {
        SdkUtils.log(getClass(), "playAd");
        JSONArray tags = new JSONArray();
        for (AdTagVO adTag : adTags) {
            // A tag whose JSON cannot be built is skipped while the rest are still sent; each URL
            // is encoded before it goes into the array.
            try {
                tags.put(new JSONObject().put("id", adTag.getId()).put("url", SdkUtils.encodeUrlComponent(adTag.getUrl())));
            } catch (JSONException ignored) {
            }
        }
        showAd(tags.toString());
    }

    @Override
    public void releaseAdPlayer() {
        SdkUtils.log(getClass(), "releaseAdPlayer");
        destroyAdPlayer();
    }

    /**
     * Updates the player object
     */
    public void setPlayer(Player player) {
        this.player = player;
    }
    /**
     * Updates the partner object
     */
    public void setPartner(Partner partner) {
        this.partner = partner;
    }
    @Override
    public void setMuted(Boolean muted) {
        // Routes through applyMute so the stored flag and the page stay in step.
        applyMute(muted);
    }

    @Override
    public void start() {

    }

    @Override
    public void init(@NonNull Player player, @NonNull Partner partner) {
        setPlayer(player);
        setPartner(partner);
    }

    @Override
    public void destroy() {
        // Reloading the bridge page leaves pageLoaded true, so the reload does not resend
        // configuration or replay tags.
        loadWebUrl();
    }

    @Override
    public boolean isReady() {
        return pageLoaded ;
    }

    @Override
    public void setAdAnalyticData(@NonNull AdAnalyticData analytic) {
        this.adAnalyticData = analytic;
    }

    @Override
    public void loadAd(@NonNull String url) {
        showAd(url);
    }
}
