/*
 * Holds the back-end endpoint addresses, each formed by appending a script name to one base
 * address.
 */
package com.beltario.utils;

public class URLs {

	// the back end's address; the system property clixzz.url points it elsewhere
	public static final String BASE = System.getProperty("clixzz.url", "https://portal.example/clixzzapi/");

	/**
	 * These constants are built once, when the class loads, so a property set after that changes
	 * none of them.
	 */
	public static final String url_login = BASE + "login.php";
	public static final String url_get_user_id = BASE + "get_user_id.php";
	public static final String url_update_register = BASE + "update_register.php";
	public static final String url_registration_step2 = BASE + "registration_step2.php";
	public static final String url_organization = BASE + "organization.php";
	public static final String url_organization_shopper = BASE + "organization_shopper.php";
	public static final String url_organization_ambassador = BASE + "organization_ambassador.php";
	public static final String url_transfer_credits = BASE + "transfer_credits.php";
	public static final String url_shopping_bidpacks = BASE + "shopping_bidpacks.php";
	public static final String url_shopping_buy_bids = BASE + "shopping_buy_bids.php";
	public static final String url_map = BASE + "map.php";
}
