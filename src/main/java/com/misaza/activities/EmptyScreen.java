/*
 * Hosts a three-page profile editor and syncs the user's details with Intercom and a REST backend.
 * onCreate restores the public detail fields from the "hero" preferences, and registerUser() later
 * sends whatever those fields hold. The first call creates a remote record; once the create
 * listener has stored the returned id and the "user_registered" flag, later calls update that
 * record instead. Each network call shows a non-cancelable progress dialog that only the success
 * or error listener closes, so the listeners and the show/dismiss helpers share the single
 * progressDialog field.
 */
package com.misaza.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltavia.ringcaptcha.BaseActivity;
import com.google.gson.Gson;
import com.misaza.common.GsonRequest;
import com.misaza.common.VolleyServiceHelper;
import com.misaza.fragments.PreferencesFragment;
import com.misaza.fragments.ProfileFragment;
import com.misaza.fragments.SettingsFragment;
import com.misaza.models.RegisterUser;
import com.misaza.models.RegisterUserResponse;
import com.misaza.models.UpdateUserResponse;
import com.indiependent.hero.R;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EmptyScreen extends BaseActivity {

	/**
	 * Page titles; the array's length also sets the pager's page count, so adding a title needs a
	 * matching case in getItem.
	 */
	private String[] tabs = { "Personal Info", "Settings", "Preferences" };
	private ViewPager mViewPager;
	private CustomPagerAdapter mCustomPagerAdapter;
	/**
	 * Created in onCreate and refilled by each registerUser call with the same six keys before it
	 * is handed to Intercom.
	 */
	public Map<String, Object> userAttributes ;
	private SharedPreferences prefs;
	/**
	 * Working copies of the profile, filled from preferences in onCreate and read by registerUser,
	 * storeValuesInPref and both success listeners, so they must hold the latest values before
	 * registerUser runs.
	 */
	public String email, phone, address, fullName, airline, cab, hotel;
	public boolean isUserRegistered;

	private GsonRequest<RegisterUserResponse> registerUserGsonRequest;
	private GsonRequest<UpdateUserResponse> updateUserGsonRequest;
	private ProgressDialog progressDialog;

	/**
	 * Handles the create response: it closes the dialog opened by registerUser(RegisterUser),
	 * shows the new record's id, and persists that id.
	 */
	private Response.Listener<RegisterUserResponse> registerSuccessListener = new Response.Listener<RegisterUserResponse>() {
		@Override
		public void onResponse(RegisterUserResponse response) {

			dismissProgressDialog();
			Toast.makeText(EmptyScreen.this, "User registered successfully. " + response.getObjectId(), Toast.LENGTH_LONG).show();

			SharedPreferences.Editor editor = prefs.edit();
			// updateUser reads this key back to build the record URL for every save after the
			// first, and the flag sends those saves down the update path.
			editor.putString("parse_object_id", response.getObjectId());
			editor.putBoolean("user_registered", true);
			editor.apply();

			Map<String, String> userDetails = new HashMap<String, String>();
			userDetails.put("name", fullName);
			userDetails.put("email", email);
			userDetails.put("phone", phone);
			userDetails.put("address", address);
			userDetails.put("airline", airline);
			userDetails.put("cab", cab);
			userDetails.put("hotel", hotel);
			userDetails.put("object_id", response.getObjectId());
			userDetails.put("created_at", response.getCreatedAt());

		}
	};
	
	/**
	 * Handles the update response; unlike the create listener it writes nothing to preferences,
	 * since this path only runs once the id and flag are already stored.
	 */
	private Response.Listener<UpdateUserResponse> updateSuccessListener = new Response.Listener<UpdateUserResponse>() {
		@Override
		public void onResponse(UpdateUserResponse response) {

			dismissProgressDialog();
			Toast.makeText(EmptyScreen.this, "User updated successfully.", Toast.LENGTH_LONG).show();
			Map<String, String> userDetails = new HashMap<String, String>();
			userDetails.put("name", fullName);
			userDetails.put("email", email);
			userDetails.put("phone", phone);
			userDetails.put("address", address);
			userDetails.put("airline", airline);
			userDetails.put("cab", cab);
			userDetails.put("hotel", hotel);
			userDetails.put("updated_at", response.getUpdatedAt());
	
		}
	};

	/**
	 * Shared by both requests. On failure the registered flag is left as it was, so a failed
	 * create leaves the next registerUser call on the create path again.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			Toast.makeText(EmptyScreen.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}


	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		
		mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		
		userAttributes =  new HashMap<String, Object>();
		
		// The same "hero" file TutorialScreen writes, so the phone read here is the number stored
		// there after verification.
		prefs = getSharedPreferences("hero", MODE_PRIVATE);
		isUserRegistered = prefs.getBoolean("user_registered", false);
		email = prefs.getString("email", "");
		phone = prefs.getString("phone", "");
		fullName = prefs.getString("fullName", "");
		airline = prefs.getString("airline", "");
		cab = prefs.getString("cab", "");
		hotel = prefs.getString("hotel", "");
		address = prefs.getString("address", "");
		
		// Opens the Intercom conversation list every time this screen is created.
		Intercom.client().displayConversationsList();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Switches the pager to page pos: 0 is the profile, 1 the settings and 2 the preferences,
	 * following getItem.
	 */
	public void setFragmentInPager(int pos){
		mViewPager.setCurrentItem(pos);
		return ;
	}

        
    /**
     * Sends the current field values, so prefs must already be set by onCreate before this is
     * called.
     */
    public void registerUser(){

    	    	
        Registration registration = new Registration();
        registration.withEmail(email);
         
        userAttributes.put("phone", phone);
        userAttributes.put("full_name", fullName);
        userAttributes.put("address", address);
        userAttributes.put("airline", airline);
        userAttributes.put("cab", cab);
        userAttributes.put("hotel", hotel);
        
        registration.withUserAttributes(userAttributes);

        // Set only by the create listener, once the backend has returned the record's id.
        boolean is_user_present_on_intercom = prefs.getBoolean("user_registered", false);
        
        
        // Example: on a fresh install the flag defaults to false, so the first save registers the
        // user with Intercom and POSTs a new record; after that POST succeeds, the next save takes
        // the else branch and PUTs to the stored id.
        if(!is_user_present_on_intercom){
        	
            Intercom.client().registerIdentifiedUser(registration);

            RegisterUser registerUser = new RegisterUser(fullName, email, phone, address);
        	registerUser(registerUser);
        } else {
        	
        	Intercom.client().updateUser(userAttributes);
        	RegisterUser registerUser = new RegisterUser(fullName, email, phone, address);
        	updateUser(registerUser, prefs.getString("parse_object_id",""));
        }
        
        // Runs as soon as the request is queued, not when it succeeds, so the fields are saved
        // whatever the response.
        storeValuesInPref();
        

		return ;
    }
    
    /**
     * Writes under the same keys onCreate reads, so the next launch restores them; apply() updates
     * the in-memory preferences at once and writes to disk in the background.
     */
    protected void storeValuesInPref(){
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("email", email);
    	editor.putString("phone", phone);
    	editor.putString("fullName", fullName);
    	editor.putString("address", address);
    	editor.putString("airline", airline);
    	editor.putString("cab", cab);
    	editor.putString("hotel", hotel);
		editor.apply();

    	return ;
    }
    
    
	
	/**
	 * Supplies the three tab fragments; FragmentPagerAdapter keeps created fragments in the
	 * FragmentManager, so getItem runs only when a page's fragment does not exist yet.
	 */
	class CustomPagerAdapter extends FragmentPagerAdapter {

		Context mContext;
		
		public CustomPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {

			// Stays null only for positions outside 0–2, which the pager does not request because
			// getCount returns the three titles' count.
			Fragment fragment = null;

			switch(position){
			case 0:
				fragment = new ProfileFragment();
				break;
			case 1:
				fragment = new SettingsFragment();
				break;
			case 2:
				fragment = new PreferencesFragment();
				break;
			default :
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
		
		   @Override
		    public CharSequence getPageTitle(int position) {
		        return tabs[position];
		    }
	}

    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for every item, so no menu event is passed on, and the Up arrow opens the
	    // conversation list instead of navigating back.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	Intercom.client().displayConversationsList();
	            break;

	        default:
	            break;
	    }

	    return true;
	}

	private void uploadProfilePic(File pictureFile) {

		return ;
	}

    
    /**
     * POSTs the Gson-serialized RegisterUser as the JSON body; the result arrives on
     * registerSuccessListener or errorListener.
     */
    public void registerUser(RegisterUser registerUser) {
		String url = "https://api.parse.com/1/classes/UserProfile";
		String postJsonString = new Gson().toJson(registerUser);
		registerUserGsonRequest = new GsonRequest<RegisterUserResponse>(Request.Method.POST, url, RegisterUserResponse.class, VolleyServiceHelper.createHeaders(), registerSuccessListener, errorListener);
		registerUserGsonRequest.setRequestBody(postJsonString);
		registerUserGsonRequest.setShouldCache(false);

		// 50000 ms timeout, one retry and a backoff multiplier of 1.0: Volley adds timeout ×
		// multiplier before the retry, so the second attempt waits up to 100000 ms, about 150 s in
		// all before errorListener runs.
		DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(50000, 1, 1.0f);
		registerUserGsonRequest.setRetryPolicy(mRetryPolicy);

		showProgressDialog("", "Creating user...");
		HeroApplication.getInstance().addToRequestQueue(registerUserGsonRequest, "register_req");

		return ;
	}
    
    public void updateUser(RegisterUser registerUser, String object_id) {
		// object_id comes from the "parse_object_id" preference written by the create listener.
		String url = "https://api.parse.com/1/classes/UserProfile/"+object_id;
		String postJsonString = new Gson().toJson(registerUser);
		updateUserGsonRequest = new GsonRequest<UpdateUserResponse>(Request.Method.PUT, url, UpdateUserResponse.class, VolleyServiceHelper.createHeaders(), updateSuccessListener, errorListener);
		updateUserGsonRequest.setRequestBody(postJsonString);
		updateUserGsonRequest.setShouldCache(false);

		DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(50000, 1, 1.0f);
		updateUserGsonRequest.setRetryPolicy(mRetryPolicy);

		showProgressDialog("", "Updating user...");
		HeroApplication.getInstance().addToRequestQueue(updateUserGsonRequest, "update_user_req");

		return ;
	}
    
	/**
	 * The dialog cannot be cancelled, so it stays up until a listener calls dismissProgressDialog.
	 */
	protected void showProgressDialog(String title, String message){
		progressDialog = ProgressDialog.show(this, title, message);
		progressDialog.setCancelable(false);
	}

	/**
	 * The null and isShowing checks make this harmless when no dialog was shown or it was already
	 * dismissed.
	 */
	protected void dismissProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	
}
