/*
 * Immutable pair of a number and a verified flag; the widget builds it with the long number, such
 * as "+34600111222", and true.
 */
package com.eltavia.ringcaptcha;

/*
 * The outcome of a verification: the number in international form and whether it was verified.
 */
public class RingcaptchaVerification {
	private final String phoneNumber;
	private final boolean verified;

	public RingcaptchaVerification(String phoneNumber, boolean verified) {
		this.phoneNumber = phoneNumber;
		this.verified = verified;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean isVerified() {
		return verified;
	}
}
