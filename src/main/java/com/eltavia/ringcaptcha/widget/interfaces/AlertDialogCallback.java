/*
 * The two answers of Utils.Alert: ok keeps the number, edit goes back to change it.
 */
package com.eltavia.ringcaptcha.widget.interfaces;

public interface AlertDialogCallback {
	void ok();

	void edit();
}
