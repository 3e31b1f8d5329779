/*
 * Static helpers shared across the SDK: substituting bracketed macros in a URL with app, device,
 * player, video and location values, encoding URL components, converting dp by screen density,
 * formatting second counts as clock text, turning an SVG string into a drawable, looking up
 * localized strings by a language suffix, checking an age entered in a DatePicker, and animating
 * the play/pause icon. buildMacroUrl sends each known macro through replaceMacro, so caller map
 * entries override computed values, then writes any remaining map entries. The only shared state
 * is the SUPPORTED_LANGUAGES table read by toSupportedLanguage.
 */
package tv.brid.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.location.Location;

public class SdkUtils {

    /**
     * Codes are matched exactly and case-sensitively by toSupportedLanguage; getLocalizedString
     * does not consult this list, so it will look up any suffix it is given.
     */
    public static final String[] SUPPORTED_LANGUAGES = {
            "en", "es", "de", "fr", "it", "ru", "pt", "sr", "me", "hr", "bs", "sl"
    };


    /**
     * Replaces every occurrence of "[macro]" in url. A non-null map entry for macro wins over
     * value, and a null value becomes "". For example, url "a?t=[timestamp]" with value "123" and
     * no map entry gives "a?t=123"; with map entry "999" it gives "a?t=999".
     */
    public static String replaceMacro(String url, String macro, String value, HashMap<String, String> map) {
        String replacement = map.get(macro);
        if (value == null) {
            value = "";
        }

        char openBracket = '[';
        char closeBracket = ']';

        // Prefer the value from the map, falling back to the given value
        replacement = (replacement != null) ? replacement : value;

        return url.replace(openBracket + macro + closeBracket, replacement);
    }


    /**
     * context, apiPlayer and currentReVidulateVideo are dereferenced unconditionally; only
     * location may be null, in which case latitude and longitude resolve to "". The result is the
     * fully substituted string.
     */
    public static String buildMacroUrl(Context context,
                                       String url,
                                       HashMap<String, String> macroMap,
                                       long timestamp,
                                       int parentWidth,
                                       int parentHeight,
                                       Video currentReVidulateVideo,
                                       Player apiPlayer,
                                       Location location) {

        ApplicationInfo info = context
                .getApplicationContext()
                .getApplicationInfo();

        String appName;
        // A label resource id of 0 means the label is stored as plain text, so nonLocalizedLabel
        // is used; otherwise the label is resolved as a string resource.
        if (info.labelRes == 0)
            appName = info.nonLocalizedLabel.toString();
        else
            appName = context.getApplicationContext().getString(info.labelRes);

        // App bundle
        String appBundle = context.getApplicationContext().getPackageName();


        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(context
                .getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);


        // Page and referrer URLs both take the package name. Video and player fields are turned
        // into strings here, before any substitution.
        String valPageUrl = context.getApplicationContext().getPackageName(),
                valReferrerUrl = context.getApplicationContext().getPackageName(),
                valvpmute = String.valueOf(apiPlayer.getForce_muted()),
                valVideoTitle = currentReVidulateVideo.getName(),
                valVideoDescription = currentReVidulateVideo.getDescription(),
                valVideoDuration = String.valueOf(currentReVidulateVideo.getDuration()),
                valVideoId = String.valueOf(currentReVidulateVideo.getId()),
                valVideoOrigin = currentReVidulateVideo.getOrigin_video(),
                valPlayerId = String.valueOf(apiPlayer.getId()),
                valAutoplay = String.valueOf(apiPlayer.getAutoplay()),
                valLongitude = "",
                valLatitude = "";

        if (location != null)
            valLongitude = String.valueOf(location.getLongitude());

        if (location != null)
            valLatitude = String.valueOf(location.getLatitude());


        String data = url;

        System.out.println("macro before replace url: " + data);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        // Each call rewrites the whole string in turn. So a substituted value that itself contains
        // a later macro name, such as a title holding "[video_id]", is expanded again by the later
        // step.
        data = replaceMacro(data, "timestamp", String.valueOf(timestamp), macroMap);
        data = replaceMacro(data, "page_url", valPageUrl, macroMap);
        data = replaceMacro(data, "referrer_url", valReferrerUrl, macroMap);


        data = replaceMacro(data, "user_agent", appBundle, macroMap);
        data = replaceMacro(data, "app_bundle", appBundle, macroMap);
        data = replaceMacro(data, "app_name", appName, macroMap);
        data = replaceMacro(data, "app_store_url", "", macroMap);
        data = replaceMacro(data, "device_make", Build.MANUFACTURER, macroMap);
        data = replaceMacro(data, "device_model", Build.MODEL, macroMap);
        data = replaceMacro(data, "player_width", String.valueOf(parentWidth), macroMap);
        data = replaceMacro(data, "player_height", String.valueOf(parentHeight), macroMap);
        data = replaceMacro(data, "device_id", deviceId, macroMap);
        data = replaceMacro(data, "user_ip", ip, macroMap);
        data = replaceMacro(data, "latitude", valLatitude, macroMap);
        data = replaceMacro(data, "longitude", valLongitude, macroMap);
        data = replaceMacro(data, "video_title", valVideoTitle, macroMap);
        data = replaceMacro(data, "description", valVideoDescription, macroMap);
        data = replaceMacro(data, "video_duration", valVideoDuration, macroMap);
        data = replaceMacro(data, "vpmute", valvpmute, macroMap);


        data = replaceMacro(data, "video_id", valVideoId, macroMap);
        data = replaceMacro(data, "player_id", valPlayerId, macroMap);
        data = replaceMacro(data, "autoplay", valAutoplay, macroMap);
        data = replaceMacro(data, "video_origin", valVideoOrigin, macroMap);


        // Second pass for caller-defined macros not in the fixed list. Here the map value is used
        // as is, so a null value makes String.replace throw NullPointerException, unlike in
        // replaceMacro.
        for (Map.Entry<String, String> e : macroMap.entrySet()) {
            data = data.replace("[" + e.getKey() + "]", e.getValue());
        }


        System.out.println("macro replace url: " + data);

        return data;
    }


    /**
     * Encode the value as a part of an ampersand-delimited parameter.
     *
     * @param value The value to encode.
     * @return Encoded URL value.
     */
    public static String encodeUrlComponent(String value) {
        // A null value yields an empty parameter rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so the chain rewrites its output: "+" becomes %20,
            // "*" (left raw by URLEncoder) becomes %2A, and %7E goes back to "~". For example, "a
            // b*~" becomes "a%20b%2A~". UTF-8 is always available, so the catch is not expected to
            // run.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static void logTagged(final String tag, final Class source, final String message, String... insets) {
    }

    public static void log(final Class source, final String message, String... insets) {
        logTagged("BridPlayer - Log", source, message, insets);
    }

    /**
     * Multiplies dp by densityDpi/160 without rounding, for example 10 dp at 480 dpi gives 30.0.
     * dpToPx is the rounded integer variant.
     */
    public static float scaleByDensity(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        return ((float) densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * dp;
    }

    public static String formatDuration(String durationSec) {
        try {

            String durationTotal = "0", durationSeconds, durationMin, durationHour;


            // Non-numeric input throws NumberFormatException, which is caught below and yields
            // "0".
            int totalSeconds = Integer.parseInt(durationSec);
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;

            // Under a minute the result is plain seconds, for example 45 gives "45 sec".
            if (hours == 0 && minutes == 0) {
                durationSeconds = "" + seconds + " sec";
                durationTotal = durationSeconds;
            } else {
                // Without hours, both fields are zero-padded to two digits, for example 125 s
                // gives 2 min 5 s, which is "02:05".
                if (hours == 0) {

                    if (minutes >= 10 && seconds >= 10) {
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationMin + ":" + durationSeconds;
                    } else if (minutes >= 10 && seconds < 10) {
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationMin + ":" + "0" + durationSeconds;
                    } else if (minutes < 10 && seconds >= 10) {
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = "0" + durationMin + ":" + durationSeconds;
                    } else {
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = "0" + durationMin + ":" + "0" + durationSeconds;
                    }


                } else {

                    // With hours present, the hours stay unpadded and minutes and seconds are
                    // padded, for example 3725 s gives "1:02:05".
                    if (minutes >= 10 && seconds >= 10) {
                        durationHour = "" + (hours);
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationHour + ":" + durationMin + ":" + durationSeconds;
                    } else if (minutes >= 10 && seconds < 10) {
                        durationHour = "" + (hours);
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationHour + ":" + durationMin + ":" + "0" + durationSeconds;
                    } else if (minutes < 10 && seconds >= 10) {
                        durationHour = "" + (hours);
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationHour + ":" + "0" + durationMin + ":" + durationSeconds;
                    } else {
                        durationHour = "" + (hours);
                        durationMin = "" + (minutes);
                        durationSeconds = "" + (seconds);
                        durationTotal = durationHour + ":" + "0" + durationMin + ":" + "0" + durationSeconds;
                    }


                }
            }


            return durationTotal;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Only reached after a parse failure.
        return "0";
    }


    /**
     * Keeps only the inner markup (what follows the first "><", less the root's closing tag when
     * the text has one) and wraps it in a new root that is 24 dp
     * square, with a 0 0 24 24 viewBox. The source must therefore use a 24-unit coordinate space.
     * It returns null on a parse error. A string without "><" throws
     * ArrayIndexOutOfBoundsException, which is not caught.
     */
    public static Drawable svgToDrawable(String svgStr, Context context) {


        try {
            // The limit of 2 keeps everything after the first "><" intact in splitRegion[1]. The
            // opening fragment must also contain a space, because index 1 of splitSvgProps is
            // read.
            String[] splitRegion = svgStr.split("\\><", 2);
            String[] splitSvgProps = splitRegion[0].split(" ");
            String svgRegion = splitSvgProps[0];
            String svgWidth = splitSvgProps[1];

            // Fixes the output at 24 dp in pixels, whatever size the source root declares.
            int pxSize = dpToPx(24, context);

            int width = pxSize;
            int height = pxSize;

            // The new root carries only xmlns, width and height, so any other attributes on the
            // source root are discarded. replaceFirst strips one trailing "</svg>" plus
            // whitespace, so the closing tag is not doubled.
            SVG svg = com.caverock.androidsvg.SVG.getFromString("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\"><" + splitRegion[1].replaceFirst("</svg>\\s*$", "") + "</svg>");
            svg.setDocumentViewBox(0, 0, 24, 24);
            // The picture is recorded at width × height pixels, so the drawable's intrinsic size
            // is that of 24 dp.
            Picture picture = svg.renderToPicture();
            return new PictureDrawable(picture);
        } catch (SVGParseException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same scale as scaleByDensity, rounded to the nearest pixel, for example 24 dp at 420 dpi is
     * 24 × 2.625 = 63.
     */
    public static int dpToPx(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        return Math.round(dp * (((float) densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)));
    }

    /**
     * Resource names are built as key_language. For example, "confirm" with "de" tries confirm_de,
     * then network_error_de, and finally returns "confirm".
     */
    public static String getLocalizedString(Context context, String messageKey, String language) {
        try {
            // Define the dynamic string resource key for the selected language
            String dynamicKey = messageKey + "_" + language;

            // Get the ID for the dynamic string resource
            int resId = context.getResources().getIdentifier(dynamicKey, "string", context.getPackageName());

            // If the dynamic resource exists, return it
            if (resId != 0) {
                return context.getString(resId);
            }

            // Fall back to the generic network error string for the language
            String networkErrorKey = "network_error_" + language;
            resId = context.getResources().getIdentifier(networkErrorKey, "string", context.getPackageName());

            // If the network error string exists, return it
            if (resId != 0) {
                return context.getString(resId);
            }

        } catch (Resources.NotFoundException e) {
            // Return the message key itself if any error occurs
            return messageKey;
        }


        // Return the message key itself if no resource was found
        return messageKey;
    }


    /**
     * Matching is exact, so "de" is kept, while "DE", "de-AT" and null all become "en".
     */
    public static String toSupportedLanguage(String language) {
        // Check if the input language is in the supported list, default to English if not
        return Arrays.asList(SUPPORTED_LANGUAGES).contains(language) ? language : "en";
    }

    /**
     * DatePicker and Calendar both count months from 0, so the picker fields can be passed to
     * Calendar.set directly. For example, a date of 15 June 2000 checked on 14 June 2017 gives
     * 2017 − 2000 = 17, reduced to 16 because the day has not yet come.
     */
    public static boolean isAgeAtLeast(DatePicker datePicker, int requiredAge) {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        Calendar dob = Calendar.getInstance();
        // set leaves the time of day from getInstance, but only year, month and day are compared
        // below, so the time does not matter. A date later than today gives a negative age.
        dob.set(year, month, day);

        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Adjust if birthday hasn't occurred yet this year
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age >= requiredAge;
    }

    /**
     * Only a trailing ".vtt" is swapped, for example "thumbs.vtt" becomes "thumbs.jpg". A URL with
     * a query after the extension, or a null, is returned unchanged.
     */
    public static String vttToThumbnailUrl(String vttUrl) {
        if (vttUrl != null && vttUrl.endsWith(".vtt")) {
            return vttUrl.replaceAll("\\.vtt$", ".jpg");
        }
        return vttUrl;
    }

    /**
     * play true shows the play icon and false shows the pause icon. The animation is loaded on
     * each call and started after the icon changes, so every switch pulses.
     */
    public static void setPlayPauseButtonIcon(final boolean play, final Context context, final ImageButton playPauseButton)
    {
        final Animation pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_and_fade);
        if (play) {
            playPauseButton.setImageResource(R.drawable.ic_play_tv);
        }else{
            playPauseButton.setImageResource(R.drawable.ic_pause_tv);
        }
        playPauseButton.startAnimation(pulseAnimation);

    }


}
