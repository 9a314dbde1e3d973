/*
 * Reports game events and purchases to the AppsFlyer SDK and hands install attribution back to
 * native code. onCreate must run first, because every other method takes its context from the
 * stored activity. StartTracking loads the persisted opt-out flag, sets the customer id and starts
 * the SDK with a conversion listener, which forwards attribution through GotAttribution under the
 * native-code lock. Each event method builds its values as a map and, when opted out, applies the
 * SDK's sharing filter for all partners just before logging.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * Handles AppsFlyer integration
 * 
 */

public class Provider_AppsFlyerBackend {
	
	private static final String TAG = "AppsFlyer";
	private static final String PREFS_FILE_NAME = "preference_permission";
	private static final String PREFS_OPT_OUT = "out_out_appsflyer"; 
	
	/**
	 * In-memory opt-out state, loaded from preferences by StartTracking and changed by SetOptOut,
	 * which also persists it; it is read before every logged event.
	 */
	public static boolean s_optOut;
	
	private static Activity s_activity = null;

	// Reads the stored AppsFlyer opt-out flag
	public static boolean getOptOuptPreferences() {
		// Defaults to false when the flag was never stored, so data is shared unless the user
		// opted out.
		SharedPreferences permissionPrefs = s_activity.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return permissionPrefs.getBoolean(PREFS_OPT_OUT, false);	
	}
    
	// Stores the AppsFlyer opt-out flag
	private static void setOptOuptPreferences(boolean state) {
		SharedPreferences permissionPrefs = s_activity.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = permissionPrefs.edit();
        editor.putBoolean(PREFS_OPT_OUT, state);
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
	}
	
	public static boolean GetOptOut() {
		return s_optOut;
	}
	
	public static void SetOptOut(boolean set) {
		s_optOut = set;
		//Set to Shared preference
		setOptOuptPreferences(set);
	}
	
	public static void GotAttribution(String status, String mediaSource, String Campaign) {
        // Holds the lock of NativeGameLib's sync object while the native call is bracketed by
        // BeginCallNativeCode and EndCallNativeCode.
        synchronized (NativeGameLib.GetSyncObj()) {
            NativeGameLib.BeginCallNativeCode();
            native_GotAttribution(status, mediaSource, Campaign);
            NativeGameLib.EndCallNativeCode();
        }
    }

    public static native void native_GotAttribution(String status, String mediaSource, String Campaign);

    public static void validateAndTrackInAppPurchase(String signature, String purchaseData, String price, String currency){
        Log.d(TAG, "validateAndTrackInAppPurchase");
        String key = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

        // Sends the purchase for validation and logging with no extra parameters; the outcome goes
        // only to the validator listener registered in onCreate.
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
                s_activity.getApplicationContext(),
                key,
                signature,
                purchaseData,
                price,
                currency,
                null);
    }
	
	public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
        s_activity = activity;
        
        // The listener only logs results; nothing here passes them on to native code.
        AppsFlyerLib.getInstance().registerValidatorListener(s_activity, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(TAG, "Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.d(TAG, "onValidateInAppFailure called: " + error);
            }
        });
	}

    public static void FlushEvent(Bundle parameters, String eventName) {
    	if (s_optOut)
        {
    		// The filter is applied again before each event while opted out; clearing the flag
    		// with SetOptOut makes no SDK call itself.
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }
    	
    	 //Copy the Bundle into the event values
        Map<String, Object> eventValue = new HashMap<String, Object> ();
       
        	 // parameters must not be null. Every bundle entry is copied under its own key with
        	 // its value unchanged, and an empty bundle logs the event with an empty map.
        	 Set<String> keys = parameters.keySet();
        	  for (String key : keys) {
        		  eventValue.put(key, parameters.get(key));
        	  }
        	
         AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), eventName, eventValue);

    }

    public static void TutorialCompleted(String tutorial_id) {
    	Map<String, Object> eventValue = new HashMap<String, Object> ();
        
    	eventValue.put("af_success", true);
    	eventValue.put("af_content_id", tutorial_id);

        if (s_optOut)
        {
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }

        AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), "af_tutorial_completion", eventValue);
    }
    
    public static void SpendVirtualCurrency(String item_name, int value) {
    	Map<String, Object> eventValue = new HashMap<String, Object> ();
        
    	// value goes as the price and item_name as the content type, under AppsFlyer's predefined
    	// key names.
    	eventValue.put("af_price", value);
    	eventValue.put("af_content_type", item_name);

    	if (s_optOut)
        {
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }

        AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), "af_spent_credits", eventValue);
    }
    
    public static void LevelFinished(int level_id, int gold) {
    	Map<String, Object> eventValue = new HashMap<String, Object> ();
        
    	eventValue.put("af_level", level_id);
    	// gold is reported as the level's score.
    	eventValue.put("af_score", gold);

    	if (s_optOut)
        {
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }
    	
        AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), "af_level_achieved", eventValue);
    }

    public static void AdWatched(String network_id, String type, float ecpm) {
    	Map<String, Object> eventValue = new HashMap<String, Object> ();
        
    	eventValue.put("Placement", type);
    	eventValue.put("Network", network_id);
    	// Result is always "Finished", so this records completed ads only, with ecpm as a float.
    	eventValue.put("Result", "Finished");
    	eventValue.put("ecpm", ecpm);

    	if (s_optOut)
        {
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }
    	
        AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), "ad_watched", eventValue);
    }
    
    public static void CustomEvent(String event_name) {
        // Logs the named event with an empty value map.
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        
        if (s_optOut)
        {
    		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
        }
        
        AppsFlyerLib.getInstance().logEvent(s_activity.getApplicationContext(), event_name, eventValues);
    }

    public static void StartTracking(String customer_id) {
    	 // Opt out appsflyer based on the stored user setting
		 s_optOut = getOptOuptPreferences();
		 Log.d(TAG, "Init and Get Opt out: " + s_optOut);
		 if (s_optOut)
         {
     		AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
         }
		 
        Log.d(TAG, "StartTracking " + customer_id);
        AppsFlyerLib.getInstance().setCustomerUserId(customer_id);

        // The install's attribution goes to the engine once the conversion data arrives.
        String devKey = "YOUR_APPSFLYER_DEV_KEY";
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Missing keys reach native code as null strings; a value that is not a String
                // would fail the cast.
                GotAttribution((String) conversionData.get("af_status"), (String) conversionData.get("media_source"),
                        (String) conversionData.get("campaign"));
            }

            @Override
            public void onConversionDataFail(String error) {
                // On failure native code receives no attribution call.
                Log.d(TAG, "onConversionDataFail called: " + error);
            }
        }, s_activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(s_activity.getApplicationContext());
    }
}
