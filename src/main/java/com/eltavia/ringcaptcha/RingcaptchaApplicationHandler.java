/*
 * The host's callback for onboard: either the verified number or a cancel.
 */
package com.eltavia.ringcaptcha;

/*
 * Told how an onboard verification ended.
 */
public interface RingcaptchaApplicationHandler {
	void onSuccess(RingcaptchaVerification verification);

	void onCancel();
}
