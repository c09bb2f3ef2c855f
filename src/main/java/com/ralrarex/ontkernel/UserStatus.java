package com.ralrarex.ontkernel;

import java.util.Date;

/**
 * The stored user row (work hours status); read by the older logisticsapi.LoginResult.
 */
public class UserStatus {
	public int accountId;
	public int workhours_status;
	public Date workhours_timestamp;
	public int workhours_totMin;
}
