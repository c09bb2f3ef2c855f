package com.ralrarex.logisticsapi;

/**
 * Stores logo and organisation name of the profile
 */
public class LoginResultProfile {
	/**
	 * Both fields are public and are also reachable through the getters and setters.
	 */
	public String Organisation;
	public String Logo;

	public String getOrganisation() {
		return Organisation;
	}

	public void setOrganisation(String organisation) {
		Organisation = organisation;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

}
