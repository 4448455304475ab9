/*
 * Shows a web captcha in a WebView and reports whether the number was verified. The page at the
 * url extra loads with JavaScript and a jsInterface bridge. After each page load, BrowserClient
 * injects script that passes the page's redirectURL to MyJavaScriptInterface.verify, which parses
 * its token and pin and calls the widget verify API, setting the verified flag on success. When
 * navigation reaches a URL containing ringcaptcha.success, verifyCallback shows a thanks alert and
 * finishes two seconds later with a result based on that flag.
 */
package com.eltavia.ringcaptcha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class VerifyActivity extends BaseActivity {

	// Activity code para intent
	public static final int VIDEO_INTENT = 0;
	
	private static Dialog dialog;

	// area de la webview donde se cargará el captcha
	private WebView browser;
	
	/**
	 * Set from the asynchronous verify callback, which may arrive before or after the success
	 * page; verifyCallback reads it to choose the result code.
	 */
	private boolean verified = false;
	/**
	 * Makes success handling run once even if the success URL is requested more than once.
	 */
	private boolean verifiedAlert = false;
	
	private MyJavaScriptInterface myJSInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// setup layout
		setContentView(Utils.intIDFromResource(this, "activity_verify", "layout"));
		
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		final String locale = Utils.getLocale();
		Utils.Log(locale);
		
		// The page to load comes from the url extra; the launching activity must supply it.
		final String url = getIntent().getStringExtra("url");
        
        browser = (WebView) findViewById(Utils.intIDFromResource(this, "webView", "id"));
        
        WebSettings ws = browser.getSettings();
        
        // JavaScript is required both by the captcha page and by the injected scripts that call
        // back through jsInterface.
        ws.setJavaScriptEnabled(true);
       
    	ws.setDomStorageEnabled(true);	
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setSupportMultipleWindows(true);
		
		ws.setSupportZoom(false);
        
       	ws.setAllowFileAccess(true);
       	
       	// setMediaPlaybackRequiresUserGesture exists only from API 17, so it is called only there;
       	// it lets video start without a tap.
       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
       		ws.setMediaPlaybackRequiresUserGesture(false);
       	}
       	
        // web chrome client
        browser.setWebChromeClient(new WebChromeClient() {
       	    @Override
       	    public boolean onConsoleMessage(ConsoleMessage cm) {
       	        Log.d("MyApplication", cm.message() + " -- From line "
       	                             + cm.lineNumber() + " of "
       	                             + cm.sourceId() );
       	        // Returning true marks the console message as handled after it is logged.
       	        return true;
       	    }
       	    
       	    @Override
       	    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
               Log.v("ChromeClient", "invoked: onConsoleMessage() - "+sourceID+":"+lineNumber+" - "+message);
               super.onConsoleMessage(message, lineNumber, sourceID);
           }
        });
       	
       	

        
        myJSInterface = new MyJavaScriptInterface();
        // The name "jsInterface" must match window.jsInterface in the scripts injected in
        // onPageFinished.
        browser.addJavascriptInterface(myJSInterface, "jsInterface");
         
        browser.setWebViewClient(new BrowserClient());
       
       browser.loadUrl(url);
       
	}
	
	private void verification(String url) {
		
		
		URI uri = null;
		List<NameValuePair> params = null;
		try {
			
			 uri = new URI(url);
			 
			 // Query parameters are parsed from the redirect URL. A malformed URL leaves params
			 // null, and nothing more happens.
			 params = URLEncodedUtils.parse(uri, "UTF-8");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		  
	    if(params != null) {
	    	   
	    	
	    	String token = null;
	    	String pin = null;
	        for (NameValuePair param : params) {
	            
	        		// Names match case-insensitively; if a name repeats, the last value wins.
	        		if (param.getName().toLowerCase(Locale.US).equals("token")) {
	        			token = param.getValue();
	        		}
	        		if (param.getName().toLowerCase(Locale.US).equals("pin")) {
	        			pin = param.getValue();
	        		}
	            
	        }
	        
	
	        // Both token and pin must be present, but only the pin is passed to the verify call.
	        if(token!= null && pin != null) {
	        	
	        	RingcaptchaApplication.verifyCaptchaWithCodeForWidget(new RingcaptchaAPIHandler(){

					@Override
					public void onSuccess() {
						Log.i("ring", "success");
						verified = true;
					
					}

					@Override
					public void onError(String errorResourceID) {
						// On error, verified stays false, so verifyCallback later finishes with
						// RESULT_CANCELED.
						Log.i("ring", "error");
						
					}
	        		
	        	}, pin);
				
	        }
	      
	    }
	    
	}
	
	private class BrowserClient extends WebViewClient {
		
		 @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        
			 // On Honeycomb and older, loading the success URL is stopped at page start.
			 if (url.contains("ringcaptcha.success") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				 browser.stopLoading();
			 } else {
	            	super.onPageStarted(view, url, favicon);
	             }
	        } 
		
        @Override
        public void onPageFinished(WebView view, String url) {
            
        	Log.i("ring", "onPageFinished here");
        	
            super.onPageFinished(view, url);
            
            if (!url.contains("ringcaptcha.success")) {
            	
            	// The try block matters because redirectURL may be undeclared on a page, and the
            	// reference would throw; the error is only logged to the console.
            	browser.loadUrl("javascript:try { if(redirectURL != undefined) { window.jsInterface.verify(redirectURL);}}catch(e){ console.log(e);}");
            	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            		browser.loadUrl("javascript:try { window.jsInterface.videoIntent(videoURL);} catch(e){ console.log(e); }");
            	}
            }
            
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    
            // Returning true means the WebView does not load the success URL, and only the Java
            // callback runs.
            boolean handled = true;
            
            Log.i("ring2", url);
            if (url.contains("ringcaptcha.success")) {
            	
            	if (!verifiedAlert) {
            		Log.i("alert", url);
            		verifiedAlert = true;
            		myJSInterface.verifyCallback();
            	}
            } else {
            	// Every other URL falls back to WebViewClient's default handling.
            	handled = super.shouldOverrideUrlLoading(view, url);            	
            }
            
            return handled;
                
        }
       
        
	}
	
class MyJavaScriptInterface { 

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void videoIntent(String videoURL) {
        	Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(videoURL));
        	// Sets the video URI and the mp4 type together, so the player intent carries both.
        	intent.setDataAndType(Uri.parse(videoURL), "video/mp4");
        	
     		// Intent para conseguir un valor de vuelta al terminar la activity
     		startActivityForResult(intent, VIDEO_INTENT);
        }
        
        @JavascriptInterface
        public void videoTimeout(String videoTime, final String redirectURL) {
        	Log.i("video time", videoTime);
        	Log.i("redirect url", redirectURL);
        	
        	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
        	
        		// videoTime is read as whole seconds, for example "30" gives 30000 ms. Text that
        		// is not a whole number makes parseInt throw NumberFormatException.
        		int delay = Integer.parseInt(videoTime);
        		new Handler().postDelayed(new Runnable() {
        			@Override
        			public void run() {
    		        }
        		}, delay*1000);
        	}
        	
        }
        
        
        @JavascriptInterface
        public void verify(final String redirectURL) {
   
        	Log.i("verifying", redirectURL);
        	
        	// Verification is delayed by 500 ms before the redirect URL is parsed and checked.
        	new Handler().postDelayed(new Runnable() {
        		
	        	@Override
	        	public void run()
	        	{
	        		VerifyActivity.this.verification(redirectURL);
	        	}
        	},  500);
        	

        }
        
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void verifyCallback() {
        	
        	// Se invoca al cargar la URL de éxito del captcha.
        	
        	
        	if(verified == true) {
        		
        		// On success the thanks alert stays for 2000 ms, then the activity finishes with
        		// RESULT_OK and the launching intent as data.
        		AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity.this);
        		int thx_id = Utils.intIDFromResource(VerifyActivity.this, "thanks", "string");
        		builder.setMessage(thx_id);
        		
        		  final AlertDialog alert = builder.create();
        		  alert.show();
        		  
        		  new Handler().postDelayed(new Runnable() {
              		
      	        	@Override
      	        	public void run()
      	        	{
      	        		alert.dismiss();
      	        		
      	             	// The launching intent is returned as the result data.
      	             	Intent returnIntent = getIntent();
      	     			setResult(RESULT_OK, returnIntent);
      	     			VerifyActivity.this.finish();
        	        }
              	}, 2000);
            	
        	} else {
        		
        		

        		AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity.this);
        		int thx_id = Utils.intIDFromResource(VerifyActivity.this, "thanks", "string");
        		builder.setMessage(thx_id);
        		
        		  final AlertDialog alert = builder.create();
        		  alert.show();
        		  
        		  new Handler().postDelayed(new Runnable() {
              		
      	        	@Override
      	        	public void run()
      	        	{
      	        		alert.dismiss();
      	        		
      	             	Intent returnIntent = getIntent();
      	     			// The answer to verify(redirectURL) can come after the success page.
      	     			setResult(verified ? RESULT_OK : RESULT_CANCELED, returnIntent);
      	     			VerifyActivity.this.finish();
        	        }
              	}, 2000);
        		
        	}
        	
        }
       
    }


	
}
