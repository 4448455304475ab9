/*
 * Immutable region with its display name and numeric dialing code, as Countries builds it.
 */
package com.eltavia.ringcaptcha.widget.model;

public class Country {
	private final String code;
	private final String name;
	/**
	 * The numeric calling code, such as 34, without the plus sign.
	 */
	private final int dialingCode;

	public Country(String code, String name, int dialingCode) {
		this.code = code;
		this.name = name;
		this.dialingCode = dialingCode;
	}

	/** The region code in lower case, as the flag files are named. */
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getDialingCode() {
		return dialingCode;
	}
}
