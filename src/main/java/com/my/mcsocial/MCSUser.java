/*
 * Holds a profile from a social network and derives a display name, an age and an identity from
 * it. Every string starts empty and the birth date starts as MCSDate(0, 0, 0), so getters give
 * empty values until the package-private setters fill them. setName turns null into an empty
 * string, but setLocation, setGender and setBirthDate store whatever they receive.
 */
package com.my.mcsocial;

import java.util.Calendar;

public class MCSUser {

	private String mUserId, mNick, mFullName, mLastName, mFirstName, mMiddleName,
		mLocation, mGender;
	private MCSDate mBirthDate;
	private int mSocialId;
	
	public MCSUser(int socialId) {
		mSocialId = socialId;
		mGender = "";
		mLocation = "";
		mMiddleName = "";
		mLastName = "";
		mFirstName = "";
		mFullName = "";
		mNick = "";
		mUserId = "";
		mBirthDate = new MCSDate(0, 0, 0);
	}
	
	public int socialId() {
		return mSocialId;
	}
	
	public String userId() {
		return mUserId;
	}
	
	public String nick() {
		return mNick;
	}
	
	public String fullName() {
		return mFullName;
	}
	
	public String firstName() {
		return mFirstName;
	}
	
	public String lastName() {
		return mLastName;
	}
	
	public String middleName() {
		return mMiddleName;
	}
	
	/**
	 * Falls back in order: full name, then first name with the last name appended when present,
	 * then nick, then the literal No Name.
	 */
	public String displayName() {
		if (mFullName != null && mFullName.length() > 0) {
			return mFullName;
		}
		if (mFirstName != null && mFirstName.length() > 0) {
			String result = mFirstName;
			if (mLastName != null && mLastName.length() > 0) {
				result += " " + mLastName;
			}
			return result;
		}
		if (mNick != null && mNick.length() > 0) {
			return mNick;
		}
		return "No Name";
	}
	
	public MCSDate birthDate() {
		return mBirthDate;
	}
	
	public String location() {
		return mLocation;
	}
	
	public String gender() {
		return mGender;
	}
	
	public int age() {
		// Returns 0 unless MCSDate reports the birth date as complete.
		if (mBirthDate == null || !mBirthDate.isComplete()) { return 0; }
		Calendar birth = Calendar.getInstance();
		birth.setTime(mBirthDate.toDate());
		Calendar today = Calendar.getInstance();
		// Subtracts the years, then takes one off when this year's birthday is still ahead: with
		// birth month 5 and current month 4, the result is one year less.
		int result = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)) {
			result--;
		} else if (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
				today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			result--;
		}
		return result;
	}
	
	void setId(String userId) {
		mUserId = userId;
	}
	
	void setName(String nick, String fullName, String firstName,
			String lastName, String middleName) {
		mNick = nick == null ? "" : nick;
		mFullName = fullName == null ? "" : fullName;
		mFirstName = firstName == null ? "" : firstName;
		mLastName = lastName == null ? "" : lastName;
		mMiddleName = middleName == null ? "" : middleName;
	}
	
	void setBirthDate(MCSDate date) {
		mBirthDate = date;
	}
	
	void setLocation(String location) {
		mLocation = location;
	}
	
	void setGender(String gender) {
		mGender = gender;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof MCSUser) {
			MCSUser user = (MCSUser) other;
			if (user.userId() == null || user.userId().length() == 0) {
				// Do not consider users without id equal
				return false;
			}
			// Only the other user's id is checked for emptiness, and socialId is not compared, so
			// users from different networks with the same id count as equal.
			return user.userId().equals(userId());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes by id so that users that are equal also share a hash code.
		if (userId() == null) {
			return super.hashCode();
		}
		return userId().hashCode();
	}
	
	public String getAvatarUrl(int width, int height) {
		// This base class does not know where it's avatar is, so we return empty string here
		return "";
	}
}
