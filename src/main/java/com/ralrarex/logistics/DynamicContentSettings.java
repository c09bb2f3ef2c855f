/*
 * Decodes a single int of feature flags. Each mask holds one bit, and each method reports whether
 * that bit is set in the value passed in, a nonzero AND of mask and value meaning on. Example:
 * 0x180 contains 0x80 and 0x100, so showQuantity and showActuals return true and every other
 * method returns false. DriverTaskBaseAdapter passes its dynamic-content value here to choose
 * which quantity widgets to show.
 */
package com.ralrarex.logistics;

public class DynamicContentSettings
{
    private static int showStopFotoBtn = 0x00000001;
    private static int showScanningFeature = 0x00000002;
    private static int showWorkhourActionBtn = 0x00000004;
    private static int showVoiceMessage = 0x00000008;
    private static int openStreetMaps = 0x00000010;
    private static int idem = 0x00000020;
    private static int showSignature = 0x00000040;
    private static int showQuantity = 0x00000080;
    private static int showActuals = 0x00000100;
    private static int showTasks = 0x00000200;
    private static int onlyOfflineMaps = 0x00000400;
    private static int showVehicleChangeMenu = 0x00000800;
    private static int showStopDescription = 0x00001000;
    private static int showLogout = 0x00002000;
    private static int showTourChangeMenu = 0x00008000;
    private static int freezeStopDialog = 0x00010000;
    private static int showModifyStopOrderButton = 0x00020000;
    private static int showCompletedStops = 0x00040000;

    /**
     * A value of zero turns every feature off, since no AND with it can be nonzero.
     */
    public static boolean showStopFotoBtn(final int dynContent)
    {
        return (showStopFotoBtn & dynContent) != 0;
    }

    public static boolean showScanningFeature(final int dynContent)
    {
        return (showScanningFeature & dynContent) != 0;
    }

    public static boolean showWorkhourActionBtn(final int dynContent)
    {
        return (showWorkhourActionBtn & dynContent) != 0;
    }

    public static boolean freezeStopDialog(final int dynContent)
    {
        return (freezeStopDialog & dynContent) != 0;
    }

    /**
     * Tests the openStreetMaps bit, 0x10.
     */
    public static boolean showOsmBtn(final int dynContent)
    {
        return (openStreetMaps & dynContent) != 0;
    }

    /**
     * Tests the idem bit, 0x20.
     */
    public static boolean showIdemBtn(final int dynContent)
    {
        return (idem & dynContent) != 0;
    }

    public static boolean showSignature(final int dynContent)
    {
        return (showSignature & dynContent) != 0;
    }

    public static boolean showQuantity(final int dynContent)
    {
        return (showQuantity & dynContent) != 0;
    }

    public static boolean showActuals(final int dynContent)
    {
        return (showActuals & dynContent) != 0;
    }

    public static boolean showTasks(final int dynContent)
    {
        return (showTasks & dynContent) != 0;
    }

    public static boolean onlyOfflineMaps(final int dynContent)
    {
        return (onlyOfflineMaps & dynContent) != 0;
    }

    public static boolean showTourChangeMenu(final int dynContent)
    {
        return (showTourChangeMenu & dynContent) != 0;
    }

    public static boolean showVehicleChangeMenu(final int dynContent)
    {
        return (showVehicleChangeMenu & dynContent) != 0;
    }

    public static boolean showStopDescription(final int dynContent)
    {
        return (showStopDescription & dynContent) != 0;
    }

    /**
     * Tests the showLogout bit, 0x2000.
     */
    public static boolean showLoginBtn(final int dynContent)
    {
        return (showLogout & dynContent) != 0;
    }

    /**
     * Tests the showVoiceMessage bit, 0x08.
     */
    public static boolean showVoiceMessageMenu(final int dynContent)
    {
        return (showVoiceMessage & dynContent) != 0;
    }

    public static boolean isModifyStopOrderButtonShown(final int dynContent)
    {
        return (showModifyStopOrderButton & dynContent) != 0;
    }

    public static boolean showCompletedStops(final int dynContent)
    {
        return (showCompletedStops & dynContent) != 0;
    }
}
