/*
 * Feeds AppSettings a settings list as a login delivers it, including a null value and a null key,
 * and checks the parsed feature flags and fields, then that an empty list returns each checked
 * value to its default.
 */
package com.ralrarex.ontkernel;

import static org.junit.Assert.*;

import com.ralrarex.logistics.DynamicContentSettings;
import com.ralrarex.model.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AppSettingsTest {

    @Test
    public void loginSettingsSetTheFeatureFlagsAndANewLoginResetsThem() {
        AppSettings s = new AppSettings();
        s.setSettings(Arrays.asList(new Settings("DriverAppDynContent", "441343"), new Settings("showtimesonstop", "1"),
                new Settings("DispatcherPhone", "+49 89 5550100"), new Settings("IDEMLight", "true"),
                new Settings("WaitForAcceptReject", null), new Settings(null, "x")));
        int dyn = s.getDriverAppDynamicContent();
        // The string 441343 parsed as decimal is 0x6BBFF, the bit mask that each
        // DynamicContentSettings check tests.
        assertEquals(0x6BBFF, dyn);
        assertTrue(DynamicContentSettings.showTourChangeMenu(dyn));
        assertTrue(DynamicContentSettings.isModifyStopOrderButtonShown(dyn));
        assertTrue(DynamicContentSettings.showCompletedStops(dyn));
        assertTrue(DynamicContentSettings.showLoginBtn(dyn));
        assertTrue(DynamicContentSettings.showIdemBtn(dyn));
        assertFalse(DynamicContentSettings.onlyOfflineMaps(dyn));
        assertFalse(DynamicContentSettings.freezeStopDialog(dyn));
        assertEquals(1, s.getShowTimesOnStop());
        assertEquals("+49 89 5550100", s.getDispatcherPhoneNumber());
        assertTrue(s.isIdemLight());
        // WaitForAcceptReject arrived with a null value, yet the getter gives 30.
        assertEquals(30, s.getWaitForAcceptReject());

        // A later, empty list resets the fields instead of keeping the previous login's values.
        s.setSettings(new ArrayList<Settings>());
        dyn = s.getDriverAppDynamicContent();
        assertEquals(AppSettings.DEFAULT_DYN_CONTENT, dyn);
        assertFalse(DynamicContentSettings.showTourChangeMenu(dyn));
        assertFalse(DynamicContentSettings.showIdemBtn(dyn));
        assertTrue(DynamicContentSettings.showWorkhourActionBtn(dyn));
        assertEquals(0, s.getShowTimesOnStop());
        assertEquals("", s.getDispatcherPhoneNumber());
        assertFalse(s.showIdemBtn());
    }
}
