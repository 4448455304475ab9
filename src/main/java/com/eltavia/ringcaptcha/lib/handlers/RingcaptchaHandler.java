/*
 * Callback of captcha: the parsed answer, or an exception whose message is the error's resource
 * name.
 */
package com.eltavia.ringcaptcha.lib.handlers;

import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;

public interface RingcaptchaHandler {
	void onSuccess(RingcaptchaResponse response);

	void onError(Exception e);
}
