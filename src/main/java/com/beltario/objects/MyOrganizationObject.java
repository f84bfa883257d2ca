/*
 * Holds one organization member's fields as the strings the server sent. getImage_pp turns the
 * Base64 profile picture into a Bitmap each time it is called.
 */
package com.beltario.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class MyOrganizationObject {

	private String user_id, name, email, country, profile_picture, date_registered, level_in_matrix, phone;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public void setDate_registered(String date_registered) {
		this.date_registered = date_registered;
	}

	public String getLevel_in_matrix() {
		return level_in_matrix;
	}

	public void setLevel_in_matrix(String level_in_matrix) {
		this.level_in_matrix = level_in_matrix;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** The member's picture, decoded from its Base64 profile_picture. */
	public Bitmap getImage_pp() {
		// The picture is decoded again on every call. profile_picture must be set. Invalid Base64
		// throws IllegalArgumentException, and bytes that are not an image make decodeByteArray
		// return null.
		byte[] bytes = Base64.decode(profile_picture, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
