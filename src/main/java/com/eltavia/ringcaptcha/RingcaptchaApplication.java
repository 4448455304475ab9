/*
 * Keeps the widget's session in static fields: the country list and current country, the keys, the
 * token, the long number, the expiry and the flags. onCreate builds the country list and clears
 * the session. onboard starts a session and opens SetNumberActivity, or verifies the pin of an SMS
 * link against the saved token and number. Service calls run through call, which posts a JSON body
 * to the base URL plus the app key and path and hands the answer to an Answer. captcha gives the
 * token, code/sms sends the code and sets its expiry, and verify marks success.
 */
package com.eltavia.ringcaptcha;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/*
 * The widget's state and its calls to the verification service. Every member is static, so the
 * activities of the widget share one session; onCreate sets it up for the process.
 */
public class RingcaptchaApplication extends Application {

	/* The system property that points the widget at another service, such as a stand-in. */
	public static final String URL_PROPERTY = "ringcaptcha.url";
	private static final String DEFAULT_URL = "https://api.ringcaptcha.com/";
	/**
	 * Request code that onboard puts in the intent it gives SetNumberActivity.
	 */
	static final int ONBOARD_REQUEST = 68;

	/**
	 * Application context, set in onCreate; getPrefs and the request queue need it, so nothing
	 * here works before onCreate has run.
	 */
	private static Context context;
	/**
	 * Created by the first call, not in onCreate.
	 */
	private static RequestQueue queue;
	private static Countries countries;
	private static Country country;
	private static String appKey;
	private static String secretKey;
	/**
	 * Set by captcha and sent with code/sms and verify; it is saved in prefs once the SMS has
	 * gone.
	 */
	private static String token;
	private static String longPhoneNumber;
	/**
	 * Milliseconds since the epoch; 0 while no code has been sent.
	 */
	private static long expiresAt;
	private static boolean finishAll;
	/**
	 * True once verify succeeds, after which cancel stays silent.
	 */
	private static boolean succeeded;
	/**
	 * Set only by start and cleared by finish.
	 */
	private static RingcaptchaApplicationHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		queue = null;
		// One Country for each region PhoneNumberUtil supports, sorted by display name.
		countries = new Countries(PhoneNumberUtil.getInstance().getSupportedRegions());
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country a, Country b) {
				return a.getName().compareTo(b.getName());
			}
		});
		// Falls back to the first country, then takes the one whose code matches the default
		// locale's country. equalsIgnoreCase is needed because Country codes are lower case and
		// locale codes upper case, as in "es" and "ES".
		country = countries.isEmpty() ? null : countries.getItem(0);
		for (Country each : countries) {
			if (each.getCode().equalsIgnoreCase(Locale.getDefault().getCountry())) {
				country = each;
			}
		}
		appKey = null;
		secretKey = null;
		// Resets the token, number, expiry and flags, so each process starts with no session.
		finish();
	}

	public static SharedPreferences getPrefs() {
		return context.getSharedPreferences("ringcaptcha", Context.MODE_PRIVATE);
	}

	public static Countries getCountries() {
		return countries;
	}

	/* The service's list replaces the list, in the service's order. */
	public static void updateCountriesList(Iterable<String> regionCodes) {
		// country is left as it was, so it may name a region that is not in the new list.
		countries = new Countries(regionCodes);
	}

	public static Country getCountry() {
		return country;
	}

	public static void setCountry(Country selected) {
		country = selected;
	}

	/* The assets folder that holds a <code>.png flag for each country. */
	public static String getAssetsDir() {
		return "flags/";
	}

	/* The number as typed, without the dialing code: the long number adds the country's. */
	public static void setUserPhone(String phone) {
		// country must be set. For example, dialing code 34 and "600111222" give "+34600111222".
		longPhoneNumber = "+" + country.getDialingCode() + phone;
	}

	public static void setLongPhoneNumber(String phone) {
		longPhoneNumber = phone;
	}

	public static String getLongPhoneNumber() {
		return longPhoneNumber;
	}

	/* Kept for the link in the SMS, which may open the app after this session has gone. */
	public static void savePhoneNumber(String phone) {
		getPrefs().edit().putString("phone", phone).apply();
	}

	/* A code was sent and has not expired. */
	public static boolean isTokenActive() {
		// For example, expires_in 300 sets expiresAt to the send time plus 300000 ms, so this
		// stays true for five minutes. Before any send, token is null and expiresAt is 0.
		return token != null && System.currentTimeMillis() < expiresAt;
	}

	public static void setFinishAll(boolean finish) {
		finishAll = finish;
	}

	public static boolean getFinishAll() {
		return finishAll;
	}

	/* The service's page that verifies the current token without typing the code. */
	public static String getVerificationUrl() {
		// Built from the same base URL and app key as call, with the token as a query parameter.
		return baseUrl() + appKey + "/verification?token=" + token;
	}

	public static void onboard(Context from, String applicationKey, String secret, RingcaptchaApplicationHandler onboardHandler) {
		// start clears any earlier session before the new keys and handler take effect.
		start(applicationKey, secret, onboardHandler);
		Intent intent = new Intent(from, SetNumberActivity.class);
		// Tells SetNumberActivity that onboard opened it.
		intent.putExtra("requestCode", ONBOARD_REQUEST);
		// from may be any Context, not only an Activity, so the activity is started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent);
	}

	/* Verifies the pin of the link in the SMS for the number and token of the last request. */
	public static void onboard(Context from, String applicationKey, String secret, String pin, final RingcaptchaApplicationHandler onboardHandler) {
		// start must run first, because its finish clears the token and number; reading them from
		// prefs afterwards keeps them.
		start(applicationKey, secret, onboardHandler);
		// Saved by sendCaptchaCodeToNumberForWidget and savePhoneNumber during the earlier
		// request.
		token = getPrefs().getString("token", null);
		longPhoneNumber = getPrefs().getString("phone", null);
		verifyCaptchaWithCodeForWidget(new RingcaptchaAPIHandler() {
			// Nothing to do here, because verify's success has already passed the result to the
			// onboard handler.
			@Override
			public void onSuccess() {
			}

			// A pin that fails verification ends the onboard as a cancel.
			@Override
			public void onError(String errorResourceID) {
				onboardHandler.onCancel();
			}
		}, pin);
	}

	private static void start(String applicationKey, String secret, RingcaptchaApplicationHandler onboardHandler) {
		// Runs finish first, so the handler or token of an earlier onboard never carries over into
		// this one.
		finish();
		appKey = applicationKey;
		secretKey = secret;
		handler = onboardHandler;
	}

	/* The user left the widget: the onboard handler hears of it unless the number was verified. */
	public static void cancel() {
		// A successful verify sets succeeded, so leaving after verifying reports nothing; without
		// a handler there is no one to tell.
		if (handler != null && !succeeded) {
			handler.onCancel();
		}
	}

	/* Clears the session. */
	public static void finish() {
		// Keys, country and country list survive; only the state of one verification is reset, the
		// handler included.
		token = null;
		longPhoneNumber = null;
		expiresAt = 0;
		finishAll = false;
		succeeded = false;
		handler = null;
	}

	/**
	 * from is not read. The answer's token replaces the session's, features go to prefs, and
	 * countries, when sent, are copied into the response as strings.
	 */
	public static void captcha(Context from, final RingcaptchaHandler captchaHandler) {
		call("captcha", new JSONObject(), new Answer() {
			@Override
			void success(JSONObject answer) {
				// optString never yields null, so after a success token is non-null and the retry
				// in sendCaptchaCodeToNumberForWidget goes on to code/sms.
				token = answer.optString("token");
				getPrefs().edit().putString("features", answer.optString("features")).apply();
				RingcaptchaResponse response = new RingcaptchaResponse();
				JSONArray list = answer.optJSONArray("countries");
				if (list != null) {
					response.countries = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						response.countries.add(list.optString(i));
					}
				}
				captchaHandler.onSuccess(response);
			}

			@Override
			void error(String errorResourceID) {
				// The resource name travels as the exception's message, which
				// sendCaptchaCodeToNumberForWidget reads back with getMessage.
				captchaHandler.onError(new Exception(errorResourceID));
			}
		});
	}

	/* Sends the code by SMS to the long number, taking a token first when there is none. */
	public static void sendCaptchaCodeToNumberForWidget(final RingcaptchaAPIHandler apiHandler) {
		// Without a token, captcha runs first and this method calls itself again on success;
		// captcha's errors reach apiHandler unchanged.
		if (token == null) {
			captcha(context, new RingcaptchaHandler() {
				@Override
				public void onSuccess(RingcaptchaResponse response) {
					sendCaptchaCodeToNumberForWidget(apiHandler);
				}

				@Override
				public void onError(Exception e) {
					apiHandler.onError(e.getMessage());
				}
			});
			return;
		}
		// The body carries the secret key as api_key, while the URL carries the app key.
		call("code/sms", body("token", token, "phone", longPhoneNumber, "api_key", secretKey), new Answer() {
			@Override
			void success(JSONObject answer) {
				// expires_in is in seconds; a missing value gives 0, and the token is inactive at
				// once.
				expiresAt = System.currentTimeMillis() + 1000 * answer.optLong("expires_in");
				// Kept for the pin onboard, which reads it back.
				getPrefs().edit().putString("token", token).apply();
				apiHandler.onSuccess();
			}

			@Override
			void error(String errorResourceID) {
				apiHandler.onError(errorResourceID);
			}
		});
	}

	public static void verifyCaptchaWithCodeForWidget(final RingcaptchaAPIHandler apiHandler, String pin) {
		call("verify", body("token", token, "code", pin, "api_key", secretKey), new Answer() {
			@Override
			void success(JSONObject answer) {
				// Set before either handler runs, so a cancel from inside them reports nothing.
				succeeded = true;
				if (handler != null) {
					// The onboard handler hears of the success before apiHandler, whose onSuccess
					// may close the screen.
					handler.onSuccess(new RingcaptchaVerification(longPhoneNumber, true));
				}
				apiHandler.onSuccess();
			}

			@Override
			void error(String errorResourceID) {
				apiHandler.onError(errorResourceID);
			}
		});
	}

	private static String baseUrl() {
		// The system property wins when it is set; otherwise the default service is used.
		return System.getProperty(URL_PROPERTY, DEFAULT_URL);
	}

	/**
	 * fields alternate name and value: body("token", t, "code", c) gives {"token": t, "code": c}.
	 * JSONObject.put with a null value removes that name, so a null token or number is left out.
	 */
	private static JSONObject body(String... fields) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				body.put(fields[i], fields[i + 1]);
			}
		} catch (JSONException e) {
			// put fails only on a null name
		}
		return body;
	}

	/* Posts to the service off the main thread; the answer comes on the main looper. */
	private static void call(String path, JSONObject body, Answer answer) {
		if (queue == null) {
			// One queue for all widget calls, made on first use with the application context.
			queue = Volley.newRequestQueue(context);
		}
		// The Answer serves as both the listener and the error listener. The URL is the base, then
		// the app key, a slash and the path, such as verify.
		queue.add(new JsonObjectRequest(Request.Method.POST, baseUrl() + appKey + "/" + path, body, answer, answer));
	}

	/*
	 * The service answers status SUCCESS, or ERROR with the error's name in message; a failed
	 * request gives ERROR_DEFAULT_MESSAGE.
	 */
	private abstract static class Answer implements Response.Listener<JSONObject>, Response.ErrorListener {
		abstract void success(JSONObject answer);

		abstract void error(String errorResourceID);

		@Override
		public void onResponse(JSONObject answer) {
			// Any other status, or none at all, counts as an error.
			if ("SUCCESS".equals(answer.optString("status"))) {
				success(answer);
			} else {
				// For example, {"status":"ERROR"} without a message yields ERROR_DEFAULT_MESSAGE.
				error(answer.optString("message", "ERROR_DEFAULT_MESSAGE"));
			}
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			// Network failures and HTTP error codes both arrive as a VolleyError, and their detail
			// is dropped here.
			error("ERROR_DEFAULT_MESSAGE");
		}
	}
}
