/*
 * A list of Country built from region codes in their given order, with a lookup by dialing code.
 */
package com.eltavia.ringcaptcha.widget.model;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;

/*
 * The countries the widget offers, in the order they are given.
 */
public class Countries extends ArrayList<Country> {

	public Countries(Iterable<String> regionCodes) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		for (String region : regionCodes) {
			// The code is lower-cased for the flag files, the name is in the default locale's
			// language, and the dialing code comes from PhoneNumberUtil; for example, "ES" gives
			// "es", "Spain" in English, and 34.
			add(new Country(region.toLowerCase(Locale.US), new Locale("", region).getDisplayCountry(),
					util.getCountryCodeForRegion(region)));
		}
	}

	public Country getItem(int position) {
		return get(position);
	}

	/*
	 * The main country of a dialing code that several share (+1 the United States), else the
	 * first of the list with that code; null when none has it.
	 */
	public Country findByDialingCode(int dialingCode) {
		String main = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(dialingCode);
		Country found = null;
		for (Country country : this) {
			// A match on the main region returns at once; otherwise the first entry with the code
			// is kept, so +1 finds "us" even after "ca" in the sorted list.
			if (country.getCode().equalsIgnoreCase(main)) {
				return country;
			}
			if (found == null && country.getDialingCode() == dialingCode) {
				found = country;
			}
		}
		return found;
	}
}
