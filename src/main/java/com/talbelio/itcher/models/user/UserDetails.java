/*
 * Maps a user profile JSON object to typed fields and back. Jackson calls the String-taking
 * setters while reading, so counts, the signup flag and the creation date are converted from text
 * there, falling back to 0, false or null when the text doesn't parse. Keys with no matching
 * field, such as device_type and device_id, are kept in additionalProperties by the any-setter and
 * written back at top level by the any-getter. Writing puts the known fields in the listed key
 * order and omits null ones.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
"user_id",
"username",
"name",
"first_name",
"last_name",
"date_created",
"user_email",
"user_profile_picture",
"bio",
"location",
"itcher_signup",
"user_ratings_count",
"user_reviews_count",
"user_product_list_count",
"user_following_count",
"user_followers_count",
"country_code",
"device_type",
"device_id"
})
public class UserDetails {

	@JsonProperty("bio")
	private String bio;
	@JsonProperty("country_code")
	private String countryCode;
	// Parsed by setDateCreated from "yyyy-MM-dd HH:mm:ss" text in the JVM default time zone; null
	// when the text is missing or doesn't match.
	@JsonProperty("date_created")
	private Date dateCreated;
	@JsonProperty("first_name")
	private String firstName;
	// True only when the incoming text was exactly "1".
	@JsonProperty("itcher_signup")
	private boolean itcherSignup;
	@JsonProperty("last_name")
	private String lastName;
	@JsonProperty("location")
	private String location;
	@JsonProperty("name")
	private String name;
	@JsonProperty("user_email")
	private String userEmail;
	@JsonProperty("user_followers_count")
	private int userFollowersCount;
	@JsonProperty("user_following_count")
	private int userFollowingCount;
	@JsonProperty("user_id")
	private String userId;
	// The field name differs from its JSON key user_product_list_count; the annotation, not the
	// name, decides the key.
	@JsonProperty("user_product_list_count")
	private int userListCount;
	@JsonProperty("user_profile_picture")
	private String userProfilePicture;
	@JsonProperty("user_ratings_count")
	private int userRatingsCount;
	@JsonProperty("user_reviews_count")
	private int userReviewsCount;
	@JsonProperty("username")
	private String username;
	// Catch-all for keys with no mapped field; JsonIgnore keeps the map itself from appearing as a
	// nested "additionalProperties" key.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();



	// Returns the live map, not a copy, so entries a caller adds to it are written out as extra
	// top-level keys.
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonProperty("bio")
	public String getBio() {
		return bio;
	}

	@JsonProperty("country_code")
	public String getCountryCode() {
		return countryCode;
	}

	@JsonProperty("date_created")
	public Date getDateCreated() {
		return dateCreated;
	}

	@JsonProperty("first_name")
	public String getFirstName() {
		return firstName;
	}

	@JsonProperty("itcher_signup")
	public boolean getItcherSignup() {
		return itcherSignup;
	}

	@JsonProperty("last_name")
	public String getLastName() {
		return lastName;
	}

	@JsonProperty("location")
	public String getLocation() {
		return location;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("user_email")
	public String getUserEmail() {
		return userEmail;
	}

	@JsonProperty("user_followers_count")
	public int getUserFollowersCount() {
		return userFollowersCount;
	}

	@JsonProperty("user_following_count")
	public int getUserFollowingCount() {
		return userFollowingCount;
	}

	@JsonProperty("user_id")
	public String getUserId() {
		return userId;
	}


	@JsonProperty("user_product_list_count")
	public int getUserListCount() {
		return userListCount;
	}

	@JsonProperty("user_profile_picture")
	public String getUserProfilePicture() {
		return userProfilePicture;
	}

	@JsonProperty("user_ratings_count")
	public int getUserRatingsCount() {
		return userRatingsCount;
	}

	@JsonProperty("user_reviews_count")
	public int getUserReviewsCount() {
		return userReviewsCount;
	}

	@JsonProperty("username")
	public String getUsername() {
		return username;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	@JsonProperty("bio")
	public void setBio(String bio) {
		this.bio = bio;
	}

	@JsonProperty("country_code")
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	// Builds a new SimpleDateFormat on each call, so no formatter is shared between threads. For
	// "2014-05-06 07:08:09" the date is that local time; a null argument throws inside the try
	// and, like any parse failure, leaves the field null rather than failing the whole read. Text
	// after the seconds is ignored by parse.
	@JsonProperty("date_created")
	public void setDateCreated(String dateCreated) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			this.dateCreated = dateFormat.parse(dateCreated);
		} catch (Exception e) {
			this.dateCreated = null;
		}
	}

	@JsonProperty("first_name")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	// Any text but exactly "1" gives false, including "true", "0" and null, so this flag can never
	// fail to parse.
	@JsonProperty("itcher_signup")
	public void setItcherSignup(String itcherSignup) {
		this.itcherSignup = "1".equals(itcherSignup);
	}

	@JsonProperty("last_name")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty("location")
	public void setLocation(String location) {
		this.location = location;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("user_email")
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	// Integer.parseInt throws NumberFormatException for null, blanks, decimals such as "3.0" and
	// values beyond int range, so each of those leaves the count at 0; "42" gives 42. The other
	// count setters follow the same rule.
	@JsonProperty("user_followers_count")
	public void setUserFollowersCount(String userFollowersCount) {
		try {
			this.userFollowersCount = Integer.parseInt(userFollowersCount);
		}catch (NumberFormatException ex){
			this.userFollowersCount = 0;		
		}
	}

	@JsonProperty("user_following_count")
	public void setUserFollowingCount(String userFollowingCount) {
		try {
			this.userFollowingCount = Integer.parseInt(userFollowingCount);
		}catch (NumberFormatException ex){
			this.userFollowingCount = 0;		
		}
	}

	@JsonProperty("user_id")
	public void setUserId(String userId) {
		this.userId = userId;
	}


	@JsonProperty("user_product_list_count")
	public void setUserListCount(String userListCount) {
		try {
			this.userListCount = Integer.parseInt(userListCount);
		}catch (NumberFormatException ex){
			this.userListCount = 0;		
		}
	}

	@JsonProperty("user_profile_picture")
	public void setUserProfilePicture(String userProfilePicture) {
		this.userProfilePicture = userProfilePicture;
	}

	@JsonProperty("user_ratings_count")
	public void setUserRatingsCount(String userRatingsCount) {
		try {
			this.userRatingsCount = Integer.parseInt(userRatingsCount);
		}catch (NumberFormatException ex){
			this.userRatingsCount = 0;		
		}
	}

	@JsonProperty("user_reviews_count")
	public void setUserReviewsCount(String userReviewsCount) {
		try {
			this.userReviewsCount = Integer.parseInt(userReviewsCount);
		}catch (NumberFormatException ex){
			this.userReviewsCount = 0;		
		}
	}

	@JsonProperty("username")
	public void setUsername(String username) {
		this.username = username;
	}


	// Lists every field by reflection, the extra-keys map and the email included.
	@Override
	public String toString(){
		return ToStringBuilder.reflectionToString(this);
	}
	// JSON key names for profile fields; toString returns the key, so string concatenation or
	// String.valueOf(EMAIL) yields "user_email" rather than the constant name. DEVICE_TYPE and
	// DEVICE_ID name keys that have no field here and so arrive in additionalProperties.
	public enum UserDetailKey{
		USER_ID("user_id"),
		USERNAME ("username"),
		NAME ("name"),
		FIRST_NAME ("first_name"),
		LAST_NAME ("last_name"),
		DATE_CREATED ("date_created"),
		EMAIL("user_email"),
		PROFILE_PICTURE("user_profile_picture"),
		BIO ("bio"),
		LOCATION ("location"),
		USER_FOLLOWING_COUNT("user_following_count"),
		USER_FOLLOWERS_COUNT ("user_followers_count"),
		COUNTRY_CODE ("country_code"),
		DEVICE_TYPE("device_type"),
		DEVICE_ID ("device_id");

		public String key;
		UserDetailKey(String key){
			this.key=key;
		}
		@Override
		public String toString(){
			return key;
		}
	}
}
