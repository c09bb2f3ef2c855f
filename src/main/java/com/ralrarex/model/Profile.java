package com.ralrarex.model;

import com.ralrarex.logisticsapi.LoginResultProfile;

/**
 * Organisation name and logo URL of the account ({"Organisation":..,"Logo":..}).
 */
public class Profile extends LoginResultProfile {
}
