/*
 * Bridges the game's native code to the PribeLix SDK through static methods: SDK setup,
 * interstitials, rich inbox messages returned as JSON strings, local notifications, tags, events
 * and device registration. All state lives in static fields, and onCreate must store the activity
 * before the interstitial, registration-choice, tracking and event calls can do anything.
 * Registration waits until the app key, bricknet id, activity and opt-in are all present. It then
 * sets the tracking id and registers a device token, asking Firebase for one when the SDK has
 * none. Tags are cached per name and queued until SendPendingTags sends them in one batch, and
 * onPause/onResume carry a phash across a pause that follows a video start.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pribelix.android.sdk.LocalNotificationMetadataBundle;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.inbox.InboxMessage;
import com.pribelix.android.sdk.inbox.InboxMessagesResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.interstitials.OLInterstitialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PribeLixManager
{
	static String TAG = "com.taltatia.mortar.PribeLixManager";

	/**
	 * Interstitial display, inbox fetch, tags, registration, resume and pause all return early
	 * when this is empty.
	 */
	static String s_appKey = "YOUR_PRIBELIX_APP_KEY";
	/**
	 * Empty means no user is set; volatile because the Firebase background task reads it outside
	 * the lock.
	 */
	static volatile String s_bricknetId = "";
	static volatile String s_deviceToken = "";
	static volatile String s_pHash = "";
	/**
	 * Wall-clock milliseconds of the last PribeLixNotifyPlayVideo(true), or 0 when no video is
	 * playing; onPause compares against it and then resets it.
	 */
	public    static         long   s_timePlayVideo;

	/**
	 * Lock for the check-and-act in AttemptToRegisterUser and for every change of
	 * s_isCurrentlyRegistering.
	 */
	static 	Object 	 s_syncObj = new Object();
	static 	volatile boolean 	s_registeredResume 	   	 = false;
	/**
	 * True while a Firebase token request is outstanding; it blocks further registration attempts
	 * until the success task or the failure listener clears it.
	 */
	static 	volatile boolean 	s_isCurrentlyRegistering = false;
	static 	volatile boolean 	s_hasOptedForRegistration= false;
	/**
	 * Cleared by SetBricknetId so that the next successful attempt pushes the new id to the SDK.
	 */
	static 	volatile boolean 	s_trackingIdSet			 = false;
	static  Activity			s_activity				 = null;
	/**
	 * Snapshot filled by RichInboxGetAllMessages; it starts null, so that method must run before
	 * GetRichMessage, SetRichMessageRead or SetRichMessageButtonClicked index into it.
	 */
	private static List<InboxMessage> 							s_allRichMessages 		= null;
	static 	boolean 													s_richMessagesFetched 	= false;
	/**
	 * Last known tag JSON per name for the current user, used to skip unchanged SetTag calls;
	 * cleared when the bricknet id changes to another non-empty value.
	 */
	private static HashMap<String,JSONObject> 					s_cachedTagMap 			= new HashMap<String,JSONObject>();
	/**
	 * Tags changed since the last SendPendingTags, keyed by name, so repeated sets of one tag
	 * queue only the latest value.
	 */
	private static HashMap<String,JSONObject>                   s_pendingTags 			= new HashMap<String,JSONObject>();
	/**
	 * Set by onPause and consumed once by the next onResume.
	 */
	private static boolean									    s_restorePhash 			= false;

	native private static void GotTagValueNative(String tagName, String tagValue);
	native public  static void InterstitialLinkClicked(String url);

	/**
	 * Builds the SDK options with session tracking, the activity notifications open, and the
	 * notification icon; the SDK log levels are enabled only after init returns.
	 */
	public static void onCreate2(Application app)
	{
		Log.d(TAG, "onCreate2");
		//initialize the SDK
		Options options;

		try {
			options = new Options();
			options.appKey = s_appKey;
			options.automaticallyTrackSessions = true;
			// If the class is missing, the exception skips PribeLix.init and the logger
			// settings.
			options.notificationActivity = (Class<? extends Activity>) Class.forName("com.taltatia.mortar.MortarGameActivity");
			options.appIcon = R.drawable.icon_notification;
			PribeLix.init(app, options);

			Logger.errorLogEnabled   = true;
			Logger.infoLogEnabled    = true;
			Logger.debugLogEnabled   = true;
			Logger.warningLogEnabled = true;
			Logger.verboseLogEnabled = true;
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored activity is used by interstitials, shared preferences, registration, events and
	 * resume/pause.
	 */
	public static void onCreate(Activity activity)
	{
		Log.d(TAG, "onCreate");
		s_activity = activity;
	}
	
	//Interstitial functions
	public static void DisplayInterstitial(String placement)
	{
		Log.d(TAG, "----- Display Interstitial function ----");
		if (s_appKey.length() == 0)
			return;
		
		// Null or unrecognised names keep this default, so "INTERSTITIAL_PLACEMENT_10" shows the
		// app-open placement just like an exact match would.
		Placement plc = Placement.PLACEMENT_APP_OPEN;
		if ("INTERSTITIAL_PLACEMENT_APP_OPEN".equals(placement))
			plc = Placement.PLACEMENT_APP_OPEN;
		else if ("INTERSTITIAL_PLACEMENT_1".equals(placement))
			plc = Placement.PLACEMENT_1;
		else if ("INTERSTITIAL_PLACEMENT_2".equals(placement))
			plc = Placement.PLACEMENT_2;		
		else if ("INTERSTITIAL_PLACEMENT_3".equals(placement))
			plc = Placement.PLACEMENT_3;
		else if ("INTERSTITIAL_PLACEMENT_4".equals(placement))
			plc = Placement.PLACEMENT_4;
		else if ("INTERSTITIAL_PLACEMENT_5".equals(placement))
			plc = Placement.PLACEMENT_5;
		else if ("INTERSTITIAL_PLACEMENT_6".equals(placement))
			plc = Placement.PLACEMENT_6;
		else if ("INTERSTITIAL_PLACEMENT_7".equals(placement))
			plc = Placement.PLACEMENT_7;
		else if ("INTERSTITIAL_PLACEMENT_8".equals(placement))
			plc = Placement.PLACEMENT_8;
		else if ("INTERSTITIAL_PLACEMENT_9".equals(placement))
			plc = Placement.PLACEMENT_9;
		
		Intent i = new Intent(s_activity.getApplicationContext(), OLInterstitialActivity.class);
		PribeLix.getInstance().displayInterstitial(plc,i,s_activity);
	}
	
	//Rich Inbox functions
	public static void RichInboxFetchMsgs()
	{
		Log.d(TAG, "----- Rich Inbox fetching ----");
		// Cleared before the request so RichInboxMessagesFetched reports false until this fetch
		// succeeds; a failed fetch or an empty app key leaves it false.
		s_richMessagesFetched = false;
		if (s_appKey.length() == 0)
			return;
		
		PribeLix.getInstance().getInboxUtility().getMessagesFromPribeLix(new InboxMessagesResponseHandler() 
		{
			@Override
            public void onSuccess(List<InboxMessage> messages)
            {
				Log.d(TAG, "--- RichInbox fetched: "+messages.size()+" messages");
				s_richMessagesFetched = true;
				//Retrieve the phash
				if (messages.size() > 0)
				{
					try
					{
						// The first message's phash becomes the activity's phash, which
						// onPause/onResume may later push for tracking; any exception leaves the
						// previous value in place.
						MortarGameActivity.pHash = messages.get(0).getPhash();
					}
					catch(Exception e)
					{

					}
				}
            }
			
            @Override
            public void onFailure(String message)
            {
            	Log.d(TAG, "--- RichInbox fetch FAILED to refresh:"+message);
            }
        });
	}
	
	public static int RichInboxGetAllMessages()
	{
		// Replaces the snapshot used by the index-based and id-based methods below; the returned
		// count is the exclusive upper bound for GetRichMessage indices.
		s_allRichMessages = PribeLix.getInstance().getInboxUtility().getAll();
		Log.d(TAG, "Number of messages: "+s_allRichMessages.size());
		return s_allRichMessages.size();
	}
	
	public static boolean RichInboxMessagesFetched()
	{
		return s_richMessagesFetched;
	}
	
	public static String GetRichMessage(int index)
	{
		// Out-of-range indices return this empty string, while a JSON build failure returns a
		// fixed error text, so callers can tell the outcomes apart.
		String retMsg ="";
		if (index >= 0 && index < s_allRichMessages.size())
		{
			InboxMessage message = s_allRichMessages.get(index);
			try 
			{
				JSONObject jsObj = new JSONObject();
				jsObj.put("sline"	  ,message.getSubjectLine()        	);
				jsObj.put("content"	  ,message.getContentHtml()         );
				jsObj.put("blbl"      ,message.getCtaButtonText()       );
				jsObj.put("burl"      ,message.getCtaButtonUrl()        );
				jsObj.put("card_url"  ,message.getCardImageUrl()        );
				jsObj.put("bg_color"  ,message.getCardBackgroundColour());
				jsObj.put("fg_color"  ,message.getCardForegroundColour());
				jsObj.put("msgId"	  ,message.getMessageId()    		);
				jsObj.put("phash"	  ,message.getPhash()               );
				jsObj.put("read"	  ,message.isReadStatus()   		);
				jsObj.put("end"	      ,message.getExpiry()       		);
				jsObj.put("created"	  ,message.getCreatedAt()    		);
				jsObj.put("metadata"  ,message.getMetadata()      	    );
				retMsg = jsObj.toString();
				Log.d(TAG, "JSON: "+retMsg);
			}
			catch(Exception e)
			{
				Log.d(TAG, "Exception GetRichMessage ("+index+"): "+e);
				retMsg = "exception richInboxGetMessage";
			}
		}
		return retMsg;
	}
	
	/**
	 * Linear search by message id: the first match is opened through the SDK, then the snapshot is
	 * reloaded so later GetRichMessage calls read the SDK's current list; no match does nothing.
	 */
	public static void SetRichMessageRead(int msgId)
	{
		boolean done = false;
		for (int i=0; i<s_allRichMessages.size() && !done; i++)
		{
			if (s_allRichMessages.get(i).getMessageId() == msgId)
			{
				PribeLix.getInstance().getInboxUtility().openMessage(s_allRichMessages.get(i));
				RichInboxGetAllMessages();
				done = true;
			}
		}
	}
	/**
	 * Records a "Click" app event with the first matching message's button URL and phash; an
	 * unknown id records nothing.
	 */
	public static void SetRichMessageButtonClicked(int msgId)
	{
		boolean done = false;
		for (int i=0; i<s_allRichMessages.size() && !done; i++)
		{
			if (s_allRichMessages.get(i).getMessageId() == msgId)
			{
				PribeLix.getInstance().registerAppEvent("Click", s_allRichMessages.get(i).getCtaButtonUrl(),s_allRichMessages.get(i).getPhash());
				done = true;
			}
		}
	}
	
	public static int GetNumRichMessagesUnread()
	{
		return PribeLix.getInstance().getInboxUtility().getUnreadCount();
	}
	
	/**
	 * The delay is given in seconds and cast to long before multiplying, so 3,000,000 s becomes
	 * 3,000,000,000 ms without overflowing int; the metadata carries the payload under "o" plus a
	 * fromNotification marker.
	 */
	public static void ScheduleLocalNotification(String title, String message, int delay, String metaData) 
	{
		Log.d(TAG, "ScheduleLocalNotification  " + title+" - metaData - "+metaData);
		
		LocalNotificationMetadataBundle metadata = PribeLix.createLocalNotificationMetadataBundle();
		metadata.putString("o",metaData);
		metadata.putString("com.taltatia.mortar.fromNotification","true");
		PribeLix.getInstance().scheduleLocalNotification(title, message, (long)delay*1000, metadata, MortarGameActivity.class, R.drawable.icon_notification);  
	}  
	
	public static void CancelAllScheduledLocalNotifications()
	{
		Log.d(TAG, "cancelAllScheduledLocalNotifications");
		PribeLix.getInstance().cancelAllScheduledLocalNotifications();
	}
	
	/**
	 * Has three outcomes: nothing queued does nothing; a missing key, id or device token discards
	 * the queue; otherwise the values are copied out and the queue is cleared before one batch
	 * send. Dropped tags stay in s_cachedTagMap, so setting the same value again later is skipped.
	 */
	public static void SendPendingTags()
	{
		if (s_pendingTags.size() == 0)
		{
			//No need to do anything, nothing is pending 
		}
		else if (s_appKey.length() == 0 || s_bricknetId.length() == 0 || s_deviceToken.length() == 0)
		{
			//Tags can't be sent yet, so drop them
			s_pendingTags.clear();
		}
		else
		{
			ArrayList<JSONObject> pending = new ArrayList<JSONObject>();
	        for( Map.Entry<String,JSONObject> entry : s_pendingTags.entrySet())
	        {
	        	pending.add(entry.getValue());
	        }
	        s_pendingTags.clear();
			PribeLix.getInstance().batchSetTag(pending);
		}
	}
	
	/**
	 * Returns the largest Integer value stored across all choice keys and ignores other types,
	 * e.g. {default=2, ads=1} gives 2; with no activity, no entries or only values of 0 or less it
	 * returns 0.
	 */
	public static int CheckAllRegistrationChoices()
	{
		Log.d(TAG, "CheckAllRegistrationChoices");
		int retVal = 0;
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to GetRegistrationChoice with null activity");
			return 0;
		}
		String pack = s_activity.getPackageName();
		if (pack.length() == 0)
			return 0;
		
		// All registration-choice methods must use this same file name, opened with
		// MODE_PRIVATE.
		SharedPreferences prefs = s_activity.getSharedPreferences(pack+".olRegChoices", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			Map<String,?> allKeysR = prefs.getAll();
			if (allKeysR != null)
			{
	            for(Map.Entry<String,?> entry : allKeysR.entrySet())
	            {
	            	Object objVal = entry.getValue();
	            	if (objVal != null)
	            	{
	            		if (objVal instanceof Integer)
	            		{
	            			int val = ((Integer)objVal).intValue();
	            			Log.d(TAG, "choice id: "+entry.getKey()+", "+val);
	            			if (val > retVal)
	            				retVal = val;
	            		} 
	            	}
	            }
			}
		}
		return retVal;
	}
	
	/**
	 * Writes default=2 only when the file has no entries at all; any existing key, even a
	 * non-integer one, prevents it.
	 */
	private static void SetDefaultRegistrationChoiceIfNone()
	{
		Log.d(TAG, "SetDefaultRegistrationChoiceIfNone");	
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to SetDefaultRegistrationChoiceIfNone with null activity");
			return;
		}
		String pack = s_activity.getPackageName();
		if (pack.length() == 0)
			return;
		
		SharedPreferences prefs = s_activity.getSharedPreferences(pack+".olRegChoices", Context.MODE_PRIVATE);
		if (prefs == null)
		{
			Log.d(TAG, "Unable to get olRegChoices shared prefs");	
			return;
		}
		
        Map<String,?> allKeysR = prefs.getAll();
        if (allKeysR == null || allKeysR.size() == 0)
        {
        	SetRegistrationChoice("default", 2);
        }
	}
	
	/**
	 * A key that was never stored reads as 0.
	 */
	public static int GetRegistrationChoice(String choiceId)
	{
		Log.d(TAG, "GetRegistrationChoice - "+choiceId);
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to GetRegistrationChoice with null activity");
			return 0;
		}
		
		String pack = s_activity.getPackageName();
		if (pack.length() == 0)
			return 0;
		
		SharedPreferences prefs = s_activity.getSharedPreferences(pack+".olRegChoices", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			return prefs.getInt(choiceId, 0);
		}
		return 0;
	}
	
	public static void SetRegistrationChoice(String choiceId, int choice )
	{
		Log.d(TAG, "SetRegistrationChoice - "+choiceId+", "+choice );
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to SetRegistrationChoice with null activity");
			return;
		}
		String pack = s_activity.getPackageName();
		if (pack.length() == 0)
			return;

		SharedPreferences prefs = s_activity.getSharedPreferences(pack+".olRegChoices", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(choiceId, choice);
		// commit writes synchronously, and its success result is not checked.
		ed.commit();
	}
	
	/**
	 * A null or empty id only clears the stored id. A different non-empty id first flushes queued
	 * tags and clears the tag cache, then sets the tracking id right away when the activity and
	 * key are present, and finally tries registration.
	 */
	public static void SetBricknetId(String bricknetId)
	{
		Log.d(TAG, "SetBricknetId - "+bricknetId);
		//push old user data if necessary
		s_trackingIdSet = false;
		if (bricknetId == null || bricknetId.length() == 0)
			s_bricknetId = "";
		else
		{
			if (!s_bricknetId.equals(bricknetId))
			{
				// Runs while s_bricknetId still holds the previous id, so the queued tags are
				// checked against the previous user.
				SendPendingTags();
				s_cachedTagMap.clear();
			}

			if (s_activity != null && s_appKey != null && s_appKey.length() > 0)
			{
				Log.d(TAG, "Setting pribelix tracking id(2) to: " + s_bricknetId);
				PribeLix.getInstance().setTrackingID(bricknetId);
				s_trackingIdSet = true;
			}
			
			s_bricknetId = bricknetId;
			AttemptToRegisterUser();
		}
	}
	
	public static void SetAppKey(String appKey)
	{
		Log.d(TAG, "SetAppKey");
		AttemptToRegisterUser();
	}
	
	/**
	 * Nothing in this class clears the opt-in flag; the default registration choice is recorded
	 * before the registration attempt.
	 */
	public static void OptInForRegistration()
	{
		Log.d(TAG, "OptInForRegistration");		
		s_hasOptedForRegistration = true;
		SetDefaultRegistrationChoiceIfNone();
		AttemptToRegisterUser();
	}
	
	public static String GetBricknetId()
	{
		return s_bricknetId;
	}
	
	public static String GetAppKey()
	{
		return s_appKey;
	}
	
	/**
	 * Asks the SDK directly rather than returning the token cached in s_deviceToken.
	 */
	public static String GetDeviceToken()
	{ 
		return PribeLix.getInstance().getDeviceToken();
	}

	/**
	 * Returns true once a tracking id is set; otherwise it needs the bricknet id, app key, cached
	 * device token and activity. Unlike AttemptToRegisterUser, it also requires that token.
	 */
	public static boolean AttemptToSetTrackingId()
	{ 
		Log.d(TAG, "AttemptToSetTrackingId");
		if (s_trackingIdSet)
			return true;
		else if (s_bricknetId == null || s_bricknetId.length() <= 0)
		{
			Log.d(TAG, "can't AttemptToSetTrackingId");
			return false;
		}
		else if (s_appKey == null || s_appKey.length() <= 0)
		{
			Log.d(TAG, "can't AttemptToSetTrackingId");
			return false;
		}
		else if (s_deviceToken == null || s_deviceToken.length() <= 0)
		{
			Log.d(TAG, "can't AttemptToSetTrackingId");
			return false;
		}
		else if (s_activity == null)
		{
			Log.d(TAG, "can't AttemptToSetTrackingId");
			return false;
		}
		else
		{
			PribeLix.getInstance().setTrackingID(s_bricknetId);
			s_trackingIdSet = true;
			return true;
		}
	}

	public static void AttemptToRegisterUser()
	{
		synchronized(s_syncObj)
		{
			Log.d(TAG, "AttemptToRegisterUser");
			
			// Every condition must hold; s_isCurrentlyRegistering rejects overlapping attempts
			// while a Firebase request is still pending.
			if (s_appKey == null || s_appKey.length() == 0 || s_bricknetId == null || s_bricknetId.length() == 0 || s_activity == null || !s_hasOptedForRegistration || s_isCurrentlyRegistering)
			{
				Log.d(TAG, "Unable to register yet (0) "+(s_appKey == null)+" (1) "+(s_appKey.length() == 0)+" (2) "+(s_bricknetId == null)+" (3) "+(s_bricknetId.length() == 0)+" (4) "+(s_activity == null)+" (5) "+(s_hasOptedForRegistration == false)+" (6) "+s_isCurrentlyRegistering);
				return;
			}

			if (!s_trackingIdSet)
			{
				Log.d(TAG, "Setting pribelix tracking id to: " + s_bricknetId);
				PribeLix.getInstance().setTrackingID(s_bricknetId);
				s_trackingIdSet = true;
			}

			// When the SDK already has a token, registration completes here on the calling thread
			// with no Firebase round-trip.
			s_deviceToken = PribeLix.getInstance().getDeviceToken();
			if (s_deviceToken != null && s_deviceToken.length() != 0)
			{
				Log.d(TAG, "registerDeviceWithToken " + s_deviceToken);
				PribeLix.getInstance().registerDeviceWithToken(s_deviceToken);
			}
			else
			{
				// Set under the lock before the asynchronous request, so a concurrent call returns
				// at the check above.
				s_isCurrentlyRegistering = true;

				// The listeners are not tied to s_activity, so an answer after the activity stopped
				// still registers; a failed request clears the flag so that a later attempt asks again.
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
				{
					@Override
					public void onSuccess(final InstanceIdResult instanceIdResult)
					{
						final String newToken = instanceIdResult.getToken();
						// Registers on an AsyncTask background thread; onPostExecute then
						// registers the cached token again on the main thread.
						AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>()
						{
							@Override
							protected String doInBackground(Void... params)
							{
								String msg = "";
								try
								{

									String deviceToken = newToken;
									PribeLix.getInstance().registerDeviceWithToken(deviceToken);
									msg = "FCM Registered, deviceToken = " + deviceToken;
									Log.d(TAG, "got deviceToken");
									s_deviceToken = deviceToken;

									// Reads s_bricknetId, then compares it by reference under the
									// lock; it leaves only when the id was not replaced between
									// the read and the lock, and then clears the flag.
									while (true)
									{
										String bricknetId = s_bricknetId;
										synchronized (s_syncObj)
										{
											if (bricknetId == s_bricknetId)
											{
												s_isCurrentlyRegistering = false;
												return msg;
											}
										}
									}
								}
								catch (Exception ex)
								{
									Log.d(TAG, "Exception - " + ex);
								}
								return msg;
							}

							@Override
							protected void onPostExecute(String value)
							{
								Log.d(TAG, value);
								// Uses s_deviceToken as last stored; if doInBackground threw
								// before storing the new token, this is the earlier value.
								PribeLix.getInstance().registerDeviceWithToken(s_deviceToken);
							}
						};
						task.execute(null, null, null);
					}
				}).addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						Log.d(TAG, "FCM token request failed - " + e);
						synchronized (s_syncObj)
						{
							s_isCurrentlyRegistering = false;
						}
					}
				});
			}
		}//sync
	}

	/**
	 * Null or empty values are ignored; otherwise the phash is kept for RegisterEvent and pushed
	 * to the SDK.
	 */
	public static void UpdateSessionWithPhash(String pHash)
	{
		if (pHash != null && pHash.length() != 0)
		{
			s_pHash =pHash;
			PribeLix.getInstance().pushPhashForTracking(pHash);
		}
	}
	/**
	 * Needs the activity and a bricknet id; when a phash has been stored, it is attached to the
	 * event.
	 */
	public static void RegisterEvent(String eventName, String eventData)
	{
		if (s_activity == null)
			return;

		if (s_bricknetId.length() == 0)
		{
			Log.d(TAG, "Attempted to register event "+eventName+" with no set bricknet id");
		}
		else
		{
			if (s_pHash == null || s_pHash.length() <= 0)
				PribeLix.getInstance().registerAppEvent(eventName, eventData);
			else
				PribeLix.getInstance().registerAppEvent(eventName, eventData, s_pHash);
		}
	}
	/**
	 * Only changes are queued. An unknown name creates one JSONObject in both maps, and a known
	 * name with the same value returns. A changed value updates the value only and keeps the first
	 * type. For example, ("lvl","3","int") then ("lvl","4","string") queues value 4 with type int.
	 * Nothing is sent until SendPendingTags.
	 */
	public static void SetTag(String name, String value, String type)
	{
		if (s_bricknetId.length() == 0)
		{
			Log.d(TAG, "Attempted to set tag "+name+" with no set bricknet id");
		}
		else if (s_appKey == null || s_appKey.length() == 0)
		{
			//Without an app key there is nowhere to send the tag
		}
		else
		{
			try
			{
				JSONObject json;
				json = s_cachedTagMap.get(name);
				if (json != null)
				{
					//Check if old value is same as new value, if so no need to add to cache to send off
					String oldValue;
					oldValue = json.getString("value");
					if (oldValue.equals(value))
					{
						return;
					}
					else
					{
						//The tag exists, but the value has changed
						json.put("value",value);
						// The cache and the queue share this object, so the value update above
						// already changed the cached entry.
						s_pendingTags.put(name,json);
					}
				}
				else
				{
					json = new JSONObject();
					json.put("name",name);
					json.put("value",value);
					json.put("type",type);
					s_cachedTagMap.put(name,json);
					s_pendingTags.put(name,json);
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Exception - " + ex);
			}
		}
	}
	/**
	 * Asynchronous: only a successful lookup reaches native code, through GotTagValue.
	 */
	public static void GetTag(final String tagName)
	{
		PribeLix.getInstance().getTagValue(tagName, new GetTagResponseHandler()
		{
			@Override
			public void onSuccess(String value)
			{
				GotTagValue(tagName, value);
			}
		});
	}
	
	public static void GotTagValue(String tagName,String value)
	{
		// Holds the native library's lock and brackets the call with Begin/End, so this callback's
		// entry into native code is serialized with other holders of that lock.
		synchronized(NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			
			GotTagValueNative(tagName,value);
			
			NativeGameLib.EndCallNativeCode();
		}
	}
	
	public static void HandleIntent(Intent intent)
	{
		Log.d(TAG, "PribeLix handle intent");
		PribeLix.getInstance().registerIntent(intent);
	}

	//standard Android calls for activity 
	public static void onResume()
	{
		if (s_appKey == null || s_appKey.length() == 0)
			return;

		s_registeredResume = true;
		Log.d(TAG, "PribeLix onResume "+s_restorePhash);
		// The phash saved by onPause is pushed once, then the flag is cleared so later resumes
		// don't push it again.
		if (s_restorePhash)
		{
			s_restorePhash = false;
			Log.d(TAG, "PribeLix set phash "+MortarGameActivity.pHash);
			PribeLix.getInstance().pushPhashForTracking(MortarGameActivity.pHash);
		}

		PribeLix.getInstance().registerResume(s_activity);

	}

	public static void PribeLixNotifyPlayVideo(boolean play)
	{
		// Stamps the start time that onPause measures against; false clears it so the next pause
		// keeps no phash.
		if (play)
			s_timePlayVideo = System.currentTimeMillis();
		else
			s_timePlayVideo = 0L;
	}

	public static void onPause()
	{
		if (s_appKey == null || s_appKey.length() == 0)
			return;

		long t = System.currentTimeMillis();
		Log.d(TAG, "PribeLix onPause "+t+" "+s_timePlayVideo+" "+MortarGameActivity.pHash);
		// A phash is kept only if the pause comes within 10000 ms of
		// PribeLixNotifyPlayVideo(true). For example, a video started at t=1000 and a pause at
		// t=8000 give 7000, so the phash is restored on resume. When s_timePlayVideo is 0 the
		// difference is the full epoch time, so it never qualifies.
		if (t - s_timePlayVideo < 10000 && MortarGameActivity.pHash != null && MortarGameActivity.pHash.length() != 0)
		{
			Log.d(TAG, "PribeLix onPause save phash");
			s_restorePhash = true;
		}
		// Reset on every pause, so one video start affects at most one pause.
		s_timePlayVideo = 0L;
		PribeLix.getInstance().registerPause(s_activity);
	}
}
