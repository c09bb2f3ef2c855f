package com.ralrarex.logisticsapi;

/**
 * Older name of a login setting.
 */
public class LoginResultSetting extends com.ralrarex.model.Settings {
}
