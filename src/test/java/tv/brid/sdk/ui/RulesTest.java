/*
 * Checks SdkUtils helpers, the countdown timer and the visibility measure on plain views or a bare
 * activity, with no player involved.
 */
package tv.brid.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import countdown.CountdownCallback;
import countdown.CountdownTimer;
import tv.brid.sdk.SdkUtils;
import viewability.ViewVisibilityKt;

/**
 * The rules the player's views rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void durationsAreSecondsClockOrHours() {
        // Under a minute is shown in seconds. 125 s is 2 min 5 s, shown padded as 02:05. 3725 s is
        // 1 h 2 min 5 s, with the hour unpadded. Text that is not a number gives 0.
        assertEquals("45 sec", SdkUtils.formatDuration("45"));
        assertEquals("02:05", SdkUtils.formatDuration("125"));
        assertEquals("10:30", SdkUtils.formatDuration("630"));
        assertEquals("1:02:05", SdkUtils.formatDuration("3725"));
        assertEquals("0", SdkUtils.formatDuration("none"));
    }

    @Test
    public void skinIconsAreTheSvgRootsOpeningTagAndItsShapes() {
        // The document lacks its closing tag yet still renders, and its 24-unit viewBox width
        // becomes 24 dp in pixels.
        Drawable icon = SdkUtils.svgToDrawable(
                "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\"><path d=\"M8 5v14l11-7z\"/>", context);
        assertTrue(icon instanceof PictureDrawable);
        assertEquals(SdkUtils.dpToPx(24, context), icon.getIntrinsicWidth());
        // A well-formed SVG's own closing tag is left out of the inner markup.
        assertTrue(SdkUtils.svgToDrawable("<svg viewBox=\"0 0 24 24\"><path d=\"M8 5v14l11-7z\"/></svg>", context) instanceof PictureDrawable);
    }

    @Test
    public void theAgeIsReachedOnTheBirthday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker picker = new DatePicker(activity);
        Calendar birthday = Calendar.getInstance();
        // A birth date exactly 18 years ago counts as 18 on the birthday itself. One day later the
        // person is still 17.
        birthday.add(Calendar.YEAR, -18);
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        assertTrue(SdkUtils.isAgeAtLeast(picker, 18));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        assertFalse(SdkUtils.isAgeAtLeast(picker, 18));
        assertTrue(SdkUtils.isAgeAtLeast(picker, 17));
    }

    @Test
    public void textsFallBackToTheNetworkErrorThenToTheKey() {
        // An unknown key in English falls back to the network error text. With the unknown
        // language xx the key itself comes back, while toSupportedLanguage maps unknown or null
        // languages to en.
        assertEquals("Confirm", SdkUtils.getLocalizedString(context, "confirm", "en"));
        assertEquals(context.getString(tv.brid.sdk.R.string.network_error_en), SdkUtils.getLocalizedString(context, "no_such_text", "en"));
        assertEquals("confirm", SdkUtils.getLocalizedString(context, "confirm", "xx"));
        assertEquals("de", SdkUtils.toSupportedLanguage("de"));
        assertEquals("en", SdkUtils.toSupportedLanguage("xx"));
        assertEquals("en", SdkUtils.toSupportedLanguage(null));
    }

    @Test
    public void theCountdownTicksTwentyTwoTimesEveryHalfSecondThenFinishes() {
        List<Integer> ticks = new ArrayList<>();
        int[] finished = {0};
        CountdownTimer timer = new CountdownTimer(new Handler(Looper.getMainLooper()), new CountdownCallback() {
            @Override
            public void onTick(int tick) {
                ticks.add(tick);
            }

            @Override
            public void onFinished() {
                finished[0]++;
            }
        });

        timer.start();
        // start ticks 0 at once. Ten seconds of looper time give 20 more ticks at 500 ms each, 21
        // in all. The 22nd tick, index 21, comes at 10.5 s together with the single finish.
        assertEquals(List.of(0), ticks);
        ShadowLooper.idleMainLooper(10_000, TimeUnit.MILLISECONDS);
        assertEquals(21, ticks.size());
        assertEquals(0, finished[0]);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(22, ticks.size());
        assertEquals(Integer.valueOf(21), ticks.get(21));
        assertEquals(1, finished[0]);
    }

    @Test
    public void theVisiblePercentageCountsTheUnclippedRows() {
        FrameLayout parent = new FrameLayout(context);
        // The parent spans rows 0 to 400. A view shifted up by 100 keeps 300 of its 400 rows,
        // which is 75%. A view shifted down by 300 keeps 100 rows, which is 25%.
        parent.layout(0, 0, 100, 400);
        View view = new View(context);
        parent.addView(view);

        view.layout(0, 0, 100, 400);
        assertEquals(100, (int) ViewVisibilityKt.measureVisibility(view).getFirst());
        view.layout(0, -100, 100, 300);
        assertEquals(75, (int) ViewVisibilityKt.measureVisibility(view).getFirst());
        view.layout(0, 300, 100, 700);
        assertEquals(25, (int) ViewVisibilityKt.measureVisibility(view).getFirst());
    }
}
