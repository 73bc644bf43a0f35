/*
 * Builds the Google sign-in request body from a signed-in account in two forms: public fields
 * annotated for Jackson JSON output, and a parallel string map that getMap returns read-only. The
 * constructor fills both once. The map also carries a device-type entry of "1" that the JSON
 * fields do not have.
 */
package com.talbelio.itcher.network.queries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talbelio.itcher.models.user.UserDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"username", "display_name", "first_name", "last_name", "google_user_id", "image", "about", "email"})
public class GoogleSignInPayload {
	@JsonProperty("username")
	public String username;

	@JsonProperty("display_name")
	public String displayName;

	@JsonProperty("first_name")
	public String firstName;

	@JsonProperty("last_name")
	public String lastName;

	@JsonProperty("google_user_id")
	public String userId;

	@JsonProperty("image")
	public String profileImageUrl;

	@JsonProperty("about")
	public String about;

	@JsonProperty("email")
	public String email;

	// Keys match the JSON property names plus the device-type key; values may be null.
	private HashMap<String, String> fieldMap = new HashMap<>();

	public GoogleSignInPayload(GoogleSignInAccount account) {
		// The two names are joined with no separator, and a null part becomes the text "null"; a
		// given name "Ana" with no family name gives "Ananull".
		this.username = account.getGivenName() + account.getFamilyName();
		fieldMap.put("username", username);

		this.displayName = account.getDisplayName();
		fieldMap.put("display_name", displayName);

		this.firstName = account.getGivenName();
		fieldMap.put("first_name", firstName);

		this.lastName = account.getFamilyName();
		fieldMap.put("last_name", lastName);

		this.userId = account.getId();
		// String.valueOf turns a null id into the string "null" in the map, while the field itself
		// stays null.
		fieldMap.put("google_user_id", String.valueOf(userId));

		this.profileImageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
		fieldMap.put("image", profileImageUrl);

		// Set to an empty string rather than null, so NON_NULL still includes "about" in the JSON.
		this.about = "";
		fieldMap.put("about", about);

		this.email = account.getEmail();
		fieldMap.put("email", email);

		// Keyed by the toString() of the DEVICE_TYPE constant.
		fieldMap.put(UserDetails.UserDetailKey.DEVICE_TYPE.toString(), "1");
	}

	// A read-only view of the live map; nothing changes the map after the constructor.
	public Map<String, String> getMap() {
		return Collections.unmodifiableMap(fieldMap);
	}
}
