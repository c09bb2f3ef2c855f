/*
 * Point of interest record with address parts, coordinates and a numeric type.
 */
package com.ralrarex.logisticsapi;

public class LoginResultPOI {
	public String City;
	public double Lat;
	public double Lng;
	public String Name;
	public String PostCode;
	public String Streetaddr;
	public int Type;
}
