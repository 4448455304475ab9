/*
 * Callback of the widget's service calls; onError receives a string resource name such as
 * ERROR_DEFAULT_MESSAGE, not a message.
 */
package com.eltavia.ringcaptcha;

/*
 * Told how a call to the service ended; an error comes as the name of a string resource.
 */
public interface RingcaptchaAPIHandler {
	void onSuccess();

	void onError(String errorResourceID);
}
