/*
 * Looks up resources by name in the host app's package, shows the widget's alerts and preloader,
 * and checks and formats text.
 */
package com.eltavia.ringcaptcha.widget.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eltavia.ringcaptcha.widget.interfaces.AlertDialogCallback;

import java.util.Locale;

/*
 * Helpers of the widget: resources looked up by name in the host app's package, and its dialogs.
 */
public class Utils {

	public static int intIDFromResource(Context context, String name, String type) {
		// getIdentifier returns 0 for an unknown name, and callers pass that on unchecked.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String stringFromResource(Context context, String name) {
		// A 0 id from an unknown name makes getString throw Resources.NotFoundException.
		return context.getString(intIDFromResource(context, name, "string"));
	}

	public static void errorAlert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static Dialog emptyPreloader(Context context) {
		// Indeterminate, with no title or message; the caller keeps the Dialog in order to dismiss
		// it.
		return ProgressDialog.show(context, null, null, true);
	}

	/*
	 * Asks the user to confirm the number the code goes to.
	 */
	public static void Alert(Context context, String number, final AlertDialogCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(number)
				.setMessage(stringFromResource(context, "confirm_number"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.ok();
					}
				})
				.setNegativeButton(intIDFromResource(context, "edit", "string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.edit();
					}
				})
				.show();
	}

	/**
	 * For example, "united states" gives "United States" with everyWord and "United states"
	 * without it. Only the first character, and with everyWord any character after a space, is
	 * raised; the other letters keep their case.
	 */
	public static String capitalize(String text, boolean everyWord) {
		StringBuilder result = new StringBuilder(text);
		for (int i = 0; i < result.length(); i++) {
			if (i == 0 || (everyWord && result.charAt(i - 1) == ' ')) {
				result.setCharAt(i, Character.toUpperCase(result.charAt(i)));
			}
		}
		return result.toString();
	}

	/*
	 * Digits only, from 5 (the shortest the widget takes) to 15 (the longest E.164 allows).
	 */
	public static boolean ValidPhoneNumber(String number) {
		// matches tests the whole string, so "12345" passes while "1234" and "+34600111222" fail.
		return number.matches("\\d{5,15}");
	}

	public static String getLocale() {
		// For example, "en_US" for an English, United States default.
		return Locale.getDefault().toString();
	}

	public static void Log(String message) {
		android.util.Log.d("Ringcaptcha", message);
	}
}
