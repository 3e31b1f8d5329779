/*
 * Checks two rules that need no Android runtime: how SpeedOption labels a playback speed, and
 * which strings SettingsPopup.isParsableInRadix accepts in a given radix.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsRulesTest {

    @Test
    public void normalSpeedIsNamedAndOtherSpeedsAreMultipliers() {
        // 1.0 is named Normal, and other speeds are the float's text followed by x, so 2 shows as
        // 2.0x. The second argument made no difference to any label here.
        assertEquals("Normal", new SpeedOption(1.0f, 3).label());
        assertEquals("0.25x", new SpeedOption(0.25f, 0).label());
        assertEquals("2.0x", new SpeedOption(2.0f, 7).label());
    }

    @Test
    public void parsableTextIsAnOptionalMinusAndDigitsOfTheRadix() {
        assertTrue(SettingsPopup.isParsableInRadix("720", 10));
        assertTrue(SettingsPopup.isParsableInRadix("-1", 10));
        assertTrue(SettingsPopup.isParsableInRadix("7f", 16));
        assertFalse(SettingsPopup.isParsableInRadix("7f", 10));
        // Empty text, a lone minus and a minus anywhere but first are rejected, and 7f passes only
        // in radix 16.
        assertFalse(SettingsPopup.isParsableInRadix("", 10));
        assertFalse(SettingsPopup.isParsableInRadix("-", 10));
        assertFalse(SettingsPopup.isParsableInRadix("1-", 10));
        assertFalse(SettingsPopup.isParsableInRadix("AUTO", 10));
    }
}
