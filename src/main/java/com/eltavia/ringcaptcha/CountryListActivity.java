/*
 * Lists every country of the shared list as its name and dialing code. Tapping one makes it the
 * current country, returns RESULT_OK and closes the screen.
 */
package com.eltavia.ringcaptcha;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * Lists the countries; the one tapped becomes the current country.
 */
public class CountryListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_countrylist", "layout"));
		setBarTitle(Utils.stringFromResource(this, "select_country"));

		final Countries countries = RingcaptchaApplication.getCountries();
		// Built in the order of countries, so a list position indexes both lists; for example,
		// "Spain +34" sits at the same position as its Country.
		List<String> names = new ArrayList<String>();
		for (Country country : countries) {
			names.add(country.getName() + " +" + country.getDialingCode());
		}
		ListView list = (ListView) findViewById(Utils.intIDFromResource(this, "countryList", "id"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// countries is the list captured when the screen was made, so the position still
				// matches the adapter even if updateCountriesList has since replaced the shared
				// list.
				RingcaptchaApplication.setCountry(countries.getItem(position));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
