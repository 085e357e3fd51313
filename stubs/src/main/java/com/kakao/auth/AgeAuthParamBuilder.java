/*
 * Stand-in for the Kakao SDK's age-authentication parameters (not the real Kakao SDK).
 */
package com.kakao.auth;

import android.os.Bundle;

public class AgeAuthParamBuilder {
	private boolean westernAge;

	public AgeAuthParamBuilder setIsWesternAge(boolean isWesternAge) {
		this.westernAge = isWesternAge;
		return this;
	}

	public Bundle build() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_western_age", westernAge);
		return bundle;
	}
}
