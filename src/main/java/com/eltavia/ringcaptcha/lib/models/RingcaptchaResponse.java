/*
 * Plain holder that captcha fills; callers must check countries for null.
 */
package com.eltavia.ringcaptcha.lib.models;

import java.util.List;

/*
 * The service's answer to a captcha call. countries holds region codes in the service's order,
 * or null when it sends none.
 */
public class RingcaptchaResponse {
	public List<String> countries;
}
