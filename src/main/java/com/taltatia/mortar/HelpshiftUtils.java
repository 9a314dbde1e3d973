/*
 * Opens Helpshift support screens from the game. Initialise installs the SDK with the given
 * credentials, and the conversation and FAQ screens open on MortarGameActivity's stored activity.
 * Key-value metadata gathered through AddMetaDataValue sits in one shared map and is attached to
 * every screen opened until ClearMetaDataValue empties it.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;

/*
 * Handles Helpshift integration
 * 
 */

public class HelpshiftUtils {
	
	private static final String TAG = "HelpshiftBackend";
	
	/**
	 * Raw map shared by both screens; a repeated key replaces the earlier value.
	 */
	static HashMap customMetadata = new HashMap();
	
	public static void ClearMetaDataValue() {
		customMetadata.clear();
	}
	
	public static void AddMetaDataValue(String key, String value) {
		customMetadata.put(key, value);
	}
    // -------- Helpshift Methods --------//
    public static void Initialise(String apiKey, String domain, String appId)
    {
    	Log.i("Helpshift", "Initialise()");
        InstallConfig config = new InstallConfig.Builder()
							        .setEnableLogging(true)
							        .build();
        // Core.init registers the Support module before install. A failed install is logged and
        // not rethrown, so the caller gets no error.
        Core.init(Support.getInstance());
        
        try {
			Core.install(MortarApplication.getContext(), apiKey, domain, appId, config);
        } catch (InstallException e) {
        	Log.e(TAG, "invalid install credentials : ", e);
        }
    
    }
    
    public static int GetNotificationCount()
    {
    	return Support.getNotificationCount();
    }

    public static void ShowConversation()
    {
    	Log.i("Helpshift", "ShowConversation()");
    	
    	HashMap<String, Object> config = new HashMap<String, Object>();
    	config.put("hideNameAndEmail", true);
        config.put("hs-custom-metadata", customMetadata);
        //and finally open the conversation screen
        Support.showConversation(MortarGameActivity.sActivity, config);
    }
    
    public static void ShowFaqs()
    {
    	Log.i("Helpshift", "ShowFaqs()");
    	
    	HashMap<String, Object> config = new HashMap<String, Object>();
    	config.put("hideNameAndEmail", true);
        config.put("hs-custom-metadata", customMetadata);
        //and finally open the FAQs screen
        Support.showFAQs(MortarGameActivity.sActivity, config);
    }
}
