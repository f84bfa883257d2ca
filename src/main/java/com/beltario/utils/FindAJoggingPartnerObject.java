package com.beltario.utils;

/** The keys of a member's map on the member map, as the fragments' convertJSON stores them. */
public class FindAJoggingPartnerObject {

	public static final String lat = "lat";
	public static final String longg = "long";
	public static final String email = "email";
	public static final String age = "age";
	public static final String fullname = "fullname";
}
