/*
 * Collects a phone number to verify. The user picks a country, either from a list screen or by
 * typing a dialing code that is looked up in the app's country list. The number is then
 * reformatted on every keystroke by libphonenumber's as-you-type formatter. The chosen country is
 * kept in RingcaptchaApplication, so setCountry, the list screen's result and the formatter all
 * read that shared value. Pressing OK or Enter validates the number and shows a confirmation
 * dialog; on confirm, the widget flow asks the API to send a code and the onboarding flow stores
 * the number, and both then open CodeActivity for a result.
 */
package com.eltavia.ringcaptcha;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.widget.interfaces.AlertDialogCallback;
import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.io.InputStream;

public class SetNumberActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and the literal
	 * 679 is used separately for the onboarding launch of CodeActivity.
	 */
	public static final int LAUNCH_COUNTRYLISTINTENT = 1;
	public static final int LAUNCH_CODEINTENT = 2;
	
	private Button btnok;
	private ImageButton btnselectcountry;
	private TextView nombrepais;
	private EditText countryDialingCode;
	private EditText phoneNumber;
	private ImageView countryIcon; 
	private Dialog dialog;
	private ImageView ringcapthaLogo;
	
	private CountryListListener countryListListener;
	private ImageButton helpBtt;
	private TextView privacyBtt;
	private boolean isOpened = false;
	private ImageView imageActivateApp;
	private PhoneNumberUtil phoneUtil;
	/**
	 * Rebuilt for the selected country's region in setCountry, so formatting follows the latest
	 * selection; PhoneNumberTextWatcher clears it and re-feeds every character on each edit.
	 */
	private AsYouTypeFormatter formatter;
	
	/**
	 * True only when the launching intent carries requestCode equal to
	 * RingcaptchaApplication.ONBOARD_REQUEST. It skips the token and features checks in onCreate,
	 * and it sends confirmation to launchCodeActivityOnBoard instead of the send-code API.
	 */
	private boolean isOnboard = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	  
	    // Layouts, strings and views are all resolved by name and resource type through
	    // Utils.intIDFromResource, so renaming a resource means changing these strings too.
	    prepareLayout(Utils.intIDFromResource(this, "activity_setnumber", "layout"));
	    
	   
	    setTitleText(Utils.intIDFromResource(this, "title_verify", "string"));
	    // Resize mode lets the layout shrink when the soft keyboard opens, keeping the OK button
	    // reachable.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    //COntrol de onboard
	    if(getIntent().getExtras() != null)
	    {
		    if(getIntent().getExtras().containsKey("requestCode"))
		    {
			    int requestCodeFrom = getIntent().getExtras().getInt("requestCode");
			    if (requestCodeFrom == RingcaptchaApplication.ONBOARD_REQUEST)
			    {
			    	isOnboard = true;
			    }
		    }
	    }
	    
	    
	    
	    
	    
	    // One listener instance serves both the flag button and the country name text, and both
	    // open the country list.
	    countryListListener = new CountryListListener();
	    
	    btnselectcountry = (ImageButton)this.findViewById(Utils.intIDFromResource(this, "btnselectcountry", "id"));
	    btnselectcountry.setOnClickListener(countryListListener);
	    
	    
	    imageActivateApp = (ImageView)this.findViewById(Utils.intIDFromResource(this, "imageActivateApp", "id"));
	    imageActivateApp.setVisibility(View.VISIBLE);
	    
	    privacyBtt = (TextView)this.findViewById(Utils.intIDFromResource(this, "privacyBtt", "id"));
	    // The privacy label is shown underlined through an HTML u tag, and tapping it opens the
	    // policy page.
	    privacyBtt.setText(Html.fromHtml("<u>"+Utils.stringFromResource(SetNumberActivity.this, "privacy")+"</u>"));
	    privacyBtt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				launchPrivacy();
			}
	    	
	    });
	    
	    
	    
	    nombrepais = (TextView)this.findViewById(Utils.intIDFromResource(this, "nombrepais", "id"));
	    nombrepais.setOnClickListener(countryListListener);
	    
	    countryDialingCode = (EditText)this.findViewById(Utils.intIDFromResource(this, "textDialingCode", "id"));
	    countryDialingCode.addTextChangedListener( new DialingCodeTextWatcher() );
	    countryDialingCode.setOnFocusChangeListener(new DialingCodeFocusListener());
	    countryDialingCode.setOnKeyListener( new DialingCodeKeyListener());
	    
	    
	    btnok = (Button)this.findViewById(Utils.intIDFromResource(this, "butOk", "id"));
	    btnok.setOnClickListener( new OkButtonListener() );

	    phoneNumber = (EditText)this.findViewById(Utils.intIDFromResource(this, "textPhone", "id"));
	    phoneNumber.addTextChangedListener( new PhoneNumberTextWatcher() );
	    phoneNumber.setOnKeyListener(new PhoneNumberKeyListener());
	    
	    
	    // Prefills from the country stored in RingcaptchaApplication. Setting the dialing code
	    // text also fires DialingCodeTextWatcher, which looks the country up again from that code.
	    Country country = RingcaptchaApplication.getCountry();
	    if(country != null)
	    {
	    	this.setCountry(country);
	    	countryDialingCode.setText("+"+String.valueOf(country.getDialingCode()));
	    }
	    

	    
	    
	    // While the phone field has focus, the keyboard is asked to stay visible; any failure
	    // doing so is ignored.
	    phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override            
		    public void onFocusChange(View v, boolean hasFocus) {
		    	
		        if(hasFocus){
		            try {
		                SetNumberActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		            }
		            catch (Exception e) {
		            }
		        }
		    }
		});
	    
	    
	    
	    
	    // Replaces the focus listener set on this field above, so it first delegates to
	    // DialingCodeFocusListener to keep the caret-at-end behaviour. On losing focus with the
	    // field empty or holding only "+", it restores the stored country's code.
	    countryDialingCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override            
		    public void onFocusChange(View v, boolean hasFocus) {
		    	new DialingCodeFocusListener().onFocusChange(v, hasFocus);
		        if(!hasFocus)
		        {   
		        	if(countryDialingCode.getText().toString().equalsIgnoreCase("") || countryDialingCode.getText().toString().equalsIgnoreCase("+"))
		        	{
		        		
				        Country country = RingcaptchaApplication.getCountry();
					    if(country != null)
					    {
					    	setCountry(country);
					    	countryDialingCode.setText("+"+String.valueOf(country.getDialingCode()));
					    }
					    
		        	}
		        }
		    }
		});
	    
	   
	    // The formatter needs a region code, taken from the stored country in upper case.
	    phoneUtil = PhoneNumberUtil.getInstance();
	    formatter = phoneUtil.getAsYouTypeFormatter(this.getPhoneNumberCountry());
	    
	    // Onboarding skips both the active-token shortcut and the features fetch below.
	    if(!isOnboard)
	    {
		    //Control si tiene un token activo... Para saltar directamente a la activity del CÃ³digo
		    if(RingcaptchaApplication.isTokenActive() == true && RingcaptchaApplication.getLongPhoneNumber() != null && RingcaptchaApplication.getLongPhoneNumber().isEmpty() == false)
		    {
		    	
		    	Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
			    startActivityForResult(codeintent, LAUNCH_CODEINTENT);
			    
		    }
		    else
		    {
		    	
			    // Obtengo el array con las features que me ha devuelto ringcaptcha
			    SharedPreferences prefs = RingcaptchaApplication.getPrefs();
			    // Features are cached in shared preferences; null means they have not been fetched
			    // yet, so the captcha call below fetches them.
			    String features = prefs.getString("features", null);
			    
			    // Si features es null hago una llamada a la API de ringcaptcha para obtener features de nuevo.
			    if (features == null)
			    {
			    	
			    	
			    	// A preloader dialog covers the screen while the captcha call runs; it is
			    	// dismissed on both success and error.
			    	dialog = Utils.emptyPreloader(this);
			    	RingcaptchaApplication.captcha(this, new RingcaptchaHandler() {
			            @Override
			            public void onSuccess(RingcaptchaResponse response) {
			                // Solo si recibo la lista de paises llamo a updateCountriesList
			                if (response.countries != null) {
			                    RingcaptchaApplication.updateCountriesList(response.countries);
			                    
			                    // After the list is refreshed, the first entry's dialing code is
			                    // written into the field, and DialingCodeTextWatcher then looks
			                    // that code up.
			                    countryDialingCode.setText("+"+String.valueOf(RingcaptchaApplication.getCountries().getItem(0).getDialingCode()));
			                    
			                }
			                dialog.dismiss();
			            }

			            @Override
			            public void onError(Exception e) {
			                // something went very wrong :(
			            	dialog.dismiss();
			            }
			        });
			    }
		    }
	    }
	 
	    
	    
	}
	
	private String getPhoneNumberCountry()
	{
		// Requires RingcaptchaApplication.getCountry() to be non-null; the region comes from its
		// code, for example "us" becomes "US".
		return RingcaptchaApplication.getCountry().getCode().toUpperCase();
	}
	
	
	
	
	private void launchPrivacy() 
	{
		
		// HelpActivity is reused for the policy page, with is_policy set to true to select it.
		Intent privacyActivity = new Intent(getBaseContext(), HelpActivity.class);
		privacyActivity.putExtra("is_policy", true);
		startActivity(privacyActivity);
	}

	/**
	 * Establece los valores del país seleccionado
	 * 
	 * @param country
	 */
	private void setCountry(Country country)
	{
		// A null country is ignored and leaves the screen unchanged.
		if(country != null)
		{
			nombrepais.setText(Utils.capitalize(country.getName().toLowerCase(), true));
			
		    // The flag image is an asset named after the country code, for example code "ar" gives
		    // the assets dir followed by "ar.png".
		    String imgFilePath = RingcaptchaApplication.getAssetsDir() + country.getCode() +".png";
		    InputStream istr;
		    // If the flag fails to open or decode, the rest of this try block is skipped as well,
		    // so the country is not stored and the formatter is not rebuilt.
		    try
		    {
			    countryIcon = (ImageView)this.findViewById(Utils.intIDFromResource(this, "setNumberCountryIcon", "id"));
					
		        istr = this.getResources().getAssets().open(imgFilePath);
		        Bitmap bitmap = BitmapFactory.decodeStream(istr);
		        countryIcon.setImageBitmap(bitmap);
		        istr.close();
		        
		        RingcaptchaApplication.setCountry(country);
		        
		        // inicializo el formateador de la librería libphonenumber
			    formatter = phoneUtil.getAsYouTypeFormatter(this.getPhoneNumberCountry());
		    }
		    catch (Exception ex)
		    {
		    }
		}
	  
	}
	
	private void findCountryByDialingCode(String dialingcode)
	{
		if(dialingcode.length() != 0 && !dialingcode.equals(""))
		{
			// Keeps digits only, for example "+54 9" becomes "549". The checks on the next line
			// then reject empty input and anything of 10 or more digits, which keeps
			// Integer.valueOf within int range.
			String s = dialingcode.replaceAll("\\D","").replaceAll("\\s", "").replace("+", "");
			
			if(s.length() != 0 && !s.equals("") && s.length() < 10)
			{
				int dc = Integer.valueOf(s);
				Countries c = RingcaptchaApplication.getCountries();
				// An unknown code returns no country and leaves the current selection in place.
				Country country = c.findByDialingCode(dc);
				
				if(country != null)
				{
					setCountry(country);
					// The title previews the full number as "+" plus the code plus the phone text
					// as typed, for example "+54" followed by "11 5555".
					setTitleText("+" + String.valueOf(dc) + phoneNumber.getText().toString());
				}
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{ 
		
	  // The chosen country is read from RingcaptchaApplication, not from the returned intent, so
	  // the list screen must store its selection there.
	  if(requestCode == LAUNCH_COUNTRYLISTINTENT)
	  {
		  
		  
		  // recupero el país seleccionado y le asigno el valor.
		  Country country = RingcaptchaApplication.getCountry();
	      if(country != null)
		  {
	    	  countryDialingCode.setText("+"+String.valueOf(country.getDialingCode()));
	    	  setCountry(country);
	    	  setTitleText("+" + String.valueOf(country.getDialingCode()) + phoneNumber.getText().toString());
		  }
	      
	      
	      phoneNumber.requestFocus();
		  
	  }
	  else if(requestCode == LAUNCH_CODEINTENT || requestCode == 679)
	  {
		  
		  //Si le he pasado el valor de finish a la medida RingcaptchaApplication.setFinishAll vacio, limpio lo insertado por todo y salgo
		  if(RingcaptchaApplication.getFinishAll())
		  { 
			  RingcaptchaApplication.finish();
			  finish();
		  }
		  else
		  {
			  // Otherwise the number is cleared for a new attempt, and the title shows only the
			  // dialing code.
			  Country country = RingcaptchaApplication.getCountry();
			  phoneNumber.setText("");
			  phoneNumber.requestFocus();
			  setTitleText("+" + String.valueOf(country.getDialingCode()));
		  }
		  
	  }
	  
	}
	
	
	/**
	 * Lanza el código para un numero de teléfono usando onboard
	 * @param phoneNumber
	 */
	private void launchCodeActivityOnBoard(String phoneNumber)
	{
		// The full number is stored both as the long number and through savePhoneNumber, so the
		// onboarding screens can show it.
		RingcaptchaApplication.setLongPhoneNumber(phoneNumber);
		
		
		//Guardo el telefono para mostrarlo en el Onboarding
		RingcaptchaApplication.savePhoneNumber(phoneNumber);
				
		
		Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
		codeintent.putExtra("requestCode", 679);
		// 679 goes both in the extra and as the request code, matching the branch in
		// onActivityResult.
		startActivityForResult(codeintent, 679);
	}
	
	
	
	
	/**
	 * Envia el código cuando se usa el widget
	 */
	private void sendCaptchaCodeToNumberForWidget()
	{
		dialog = Utils.emptyPreloader(this);
		// No number is passed here; showConfirm calls RingcaptchaApplication.setUserPhone just
		// before this runs.
		RingcaptchaApplication.sendCaptchaCodeToNumberForWidget(new RingcaptchaAPIHandler(){
			
			@Override
			public void onSuccess() {
				dialog.dismiss();
		   	    
		   	 	Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
			    // The code screen only opens after the API reports success; on error the user
			    // stays here with an alert.
			    startActivityForResult(codeintent, LAUNCH_CODEINTENT);
				
			}
			
			@Override
			public void onError(String errorResourceID) {
				
				dialog.dismiss();
				showErrorMessage(errorResourceID);
			}
			
		});
	}
	
	
	private void showErrorMessage(String errorResourceID)
	{
	    
	    // Turns the error name into a string resource id. getIdentifier returns 0 when no such
	    // string exists, so that case falls back to ERROR_DEFAULT_MESSAGE.
	    int rId = getResources().getIdentifier(errorResourceID, "string", getPackageName()); 
	    
	    if(rId == 0)
	    {
	     rId = Utils.intIDFromResource(this, "ERROR_DEFAULT_MESSAGE", "string");
	    }
	    
	    String errorMsg = getResources().getString(rId);
	   
	    Utils.errorAlert(this, errorMsg); 
	}
	
	
	private void showConfirm()
	{
		// Elimino los caracteres especiales
		String upn = phoneNumber.getText().toString().replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
	  
	    // An invalid number shows an alert, returns focus to the field and forces the keyboard
	    // open.
	    if(!Utils.ValidPhoneNumber(upn))
	    {
	    	String errorMsg = Utils.stringFromResource(this, "ERROR_INVALID_NUMBER");
			Utils.errorAlert(this, errorMsg);
			phoneNumber.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(null != imm)
			{
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
	       
	    }
	    else
	    {
	    	final String countryCode = countryDialingCode.getText().toString();
	    	RingcaptchaApplication.setUserPhone(upn);
	    	// The dialing code text already starts with "+", so "+54" and "1155551234" give
	    	// "+541155551234", which is the value shown for confirmation and used by onboarding.
	    	final String longPhoneNumber = countryCode+upn;
	    	
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	if(null != imm)
	    	{
	    		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.RESULT_UNCHANGED_SHOWN);
	    	}
	        
	        //mostrar alert de confirmacion
		    Utils.Alert(this, countryCode+upn, new AlertDialogCallback()
			{
				@Override
				public void ok()
				{
					
					// Confirming sends the code through the API in the widget flow; in the
					// onboarding flow it stores the number and goes straight to the code screen.
					if (!isOnboard)
					{
						sendCaptchaCodeToNumberForWidget();
					}
					else
					{
						launchCodeActivityOnBoard(longPhoneNumber);
					}
					
				 
				}
				
				@Override
				public void edit()
				{
					phoneNumber.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(null != imm)
					{
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
			});
	        
	    }
	}
	
	//Overrides boton hardware back
	@Override
	public void onBackPressed() {
		this.finish();
		// Leaving with back closes the screen and also cancels the verification through
		// RingcaptchaApplication.cancel.
		RingcaptchaApplication.cancel();
	    
	}
	
	private class OkButtonListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showConfirm();
		}
	}
	
	private class PhoneNumberKeyListener  implements OnKeyListener 
	{
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// Enter confirms only at 5 or more characters, the same threshold that enables
					// the OK button. Formatting characters count toward that length, and returning
					// false lets the key event continue to other handlers.
					if(phoneNumber.length() >= 5)
					{
						showConfirm();
					}
				}
			}
			
			return false;
			
		}
	}
	
	private class PhoneNumberTextWatcher implements TextWatcher
	{   
		/**
		 * Guards against re-entry, because calling setText inside onTextChanged fires this watcher
		 * again.
		 */
		private boolean isFormatting = false;
		
	    public void beforeTextChanged( CharSequence s, int start, int count, int after )
	    {
	    }
	    
	    public void afterTextChanged( Editable s )
	    {   
	        
	    	// enable/disable the ok button
	    	if(s.length() >= 5)
	    	{
	    		btnok.setEnabled(true);
	    		btnok.setClickable(true);
	    	}
	    	else
	    	{
	    		btnok.setEnabled(false);
	    		btnok.setClickable(false);
	    	}

	    }
	    
	    public synchronized void onTextChanged( CharSequence s, int start, int before, int count )
	    {
	    	// Actualizo el titulo
    		String dc = countryDialingCode.getText().toString();
	    	if(s.length() == 0)
	    	{
	    		setTitleText(Utils.stringFromResource(getApplicationContext(), "title_verify"));
	    	}
	    	else
	    	{
	    		setTitleText(dc + s);
	    	}
	     
	        // Deletions (before greater than count) skip reformatting, so the user can delete
	        // through spaces and dashes the formatter inserted. Calls made by the formatting loop
	        // itself also stop here.
	        if( before > count || isFormatting )
	        {
	            return;
	        }
	        
	        isFormatting = true;
	     
	        try
	        {
	        	// Hay que limpiar el formatter en cada uso
	            formatter.clear();
	            // The formatter is cleared and the whole text is re-fed one character at a time.
	            // Each inputDigit returns the formatted result so far, which is written back with
	            // the caret moved to the end.
	            for( int i = 0 ; i < s.length( ) ; i++ )
	            {
	                phoneNumber.setText(formatter.inputDigit(s.charAt(i)));
	                phoneNumber.setSelection(phoneNumber.getText().length());
	            }
	        }
	        catch( Exception ex )
	        {
	        }
	        
	        isFormatting = false;
	    }
	}
	
	private class DialingCodeTextWatcher implements TextWatcher
	{
	    public void beforeTextChanged( CharSequence s, int start, int count, int after )
	    {
	    }
	    
	    public void afterTextChanged( Editable s )
	    {
	    	// Aseguro que el prefijo empiece por "+"
	    	if (!s.toString().contains("+"))
	    	{
	    		String dc = "+" + countryDialingCode.getText().toString();
	    		countryDialingCode.setText(dc);
	    		countryDialingCode.setSelection(countryDialingCode.length());
	    	}
	    	
	    }
	    
	    public void onTextChanged( CharSequence s, int start, int before, int count )
	    {
	    	// Busco el dialingcode, en la lista de países
	    	String dialingCode = s.toString();
	    	
	    	dialingCode.replace("+", "");
	    	
	    	//procedemos a buscar el pais en el array de países
	    	SetNumberActivity.this.findCountryByDialingCode(dialingCode);
	    	
	        
	    }
	}
	
	
	private class CountryListListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The selected country is picked up in onActivityResult under
			// LAUNCH_COUNTRYLISTINTENT.
			Intent gotolist = new Intent(getBaseContext(), CountryListActivity.class);
			startActivityForResult(gotolist, LAUNCH_COUNTRYLISTINTENT);
		}
	}
	
	private class DialingCodeFocusListener implements OnFocusChangeListener
	{
	    
	    public void onFocusChange(View v, boolean hasFocus)
	    {
	        if(hasFocus)
	        {   
	           // Moves the caret to the end so typing appends after the existing "+" and code.
	           countryDialingCode.setSelection(countryDialingCode.length());
	        }
	        
	    }
	    
	}
	
	private class DialingCodeKeyListener  implements OnKeyListener 
	{
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
		
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// Enter in the code field moves focus to the phone field; returning false lets
					// the event continue to other handlers.
					phoneNumber.requestFocus();
				}
			}
			
			return false;
			
		}
	}

}
