/*
 * Drives PribeLixManager's static calls from a launched MortarGameActivity and checks what reaches
 * the BackendStub that SdkHostApplication starts in its onCreate. The checks look at requests per
 * endpoint, the stub's store, android-job's pending requests, shown notifications and sent
 * broadcasts. Robolectric builds a new application for each test, so each test gets its own stub
 * and freshly cleared statics, and tearDown stops that stub. The SDK posts from other threads, so
 * helpers either take the newest request to an endpoint or poll with Backends.await until a count
 * or an event appears.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationJob;
import com.pribelix.android.sdk.internal.jobs.SessionEndJob;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMInstanceIDListenerService;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.pribelix.stub.InboxBackend;
import com.pribelix.stub.Jobs;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The SDK jobs the engine starts through PribeLixManager's static calls, in the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class PribeLixManagerTest
{
	/**
	 * The app key under which the stub files its config path and its devices and tags entries.
	 */
	private static final String KEY = PribeLixManager.s_appKey;
	private BackendStub backend;

	@Before
	public void setUp()
	{
		// The application replaces this on every onCreate, so it is read here for each test.
		backend = SdkHostApplication.backend;
	}

	@After
	public void tearDown()
	{
		Backends.stop(backend);
	}

	private static ActivityController<MortarGameActivity> launch(Intent intent)
	{
		// setup takes the activity through create, start and resume, so the game is running when
		// this returns.
		return Robolectric.buildActivity(MortarGameActivity.class, intent).setup();
	}

	private JSONObject last(String endpoint) throws Exception
	{
		// Only the newest request is used. With none sent, get(-1) throws instead of returning
		// null.
		List<BackendStub.Request> requests = backend.requests(endpoint);
		return requests.get(requests.size() - 1).json();
	}

	/** The app event of that type as "type/label/phash", waiting for it. */
	private String event(final String type) throws Exception
	{
		// A one-slot array lets the lambda record a match. The loop keeps the last matching
		// request in the list.
		final JSONObject[] found = new JSONObject[1];
		Backends.await(() -> {
			for (BackendStub.Request request : backend.requests("/0.8/register_app_event"))
				if (request.json().getString("event_type").equals(type))
					found[0] = request.json();
			return found[0] != null;
		});
		// For example, a Shop event labelled open under phash push123 gives Shop/open/push123.
		return type + "/" + found[0].getString("event_label") + "/" + found[0].getString("phash");
	}

	private void awaitRequests(final String endpoint, final int count) throws Exception
	{
		// Waits for at least count requests, so extra posts never stall it.
		Backends.await(() -> backend.requests(endpoint).size() >= count);
	}

	private Map<?, ?> devices()
	{
		// A map from device token to the JSON that was posted for that device, as the token
		// lookups below read it.
		return (Map<?, ?>) backend.store.get("devices:" + KEY);
	}

	/** Launches the game and registers the opted-in player's FCM token (posted twice: task, then its result). */
	private void registeredPlayer(String bricknetId) throws Exception
	{
		launch(new Intent());
		PribeLixManager.OptInForRegistration();
		PribeLixManager.SetBricknetId(bricknetId);
		awaitRequests("/v1/device", 2);
	}

	@Test
	public void theSdkLoadsItsConfigAndAGameSessionEndsByJobTenSecondsAfterThePause() throws Exception
	{
		// /config is awaited before any launch because the SDK fetches it on its own when the
		// application starts.
		awaitRequests("/config", 1);
		assertEquals("/config/application/android/" + KEY, backend.requests("/config").get(0).path);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel("ol_notifications_channel"));

		ActivityController<MortarGameActivity> game = launch(new Intent().putExtra("p", "push123"));
		awaitRequests("/0.8/session", 1);
		// The p extra of the launching intent becomes the session's phash.
		assertEquals("push123", last("/0.8/session").getString("phash"));

		game.pause();
		// Pausing does not end the session at once. It schedules an exact SessionEndJob 10000 ms
		// out, which Jobs.run executes now. The end post carries the same phash, and no second
		// session is opened.
		JobRequest end = Jobs.pending(SessionEndJob.TAG);
		assertTrue(end.isExact());
		assertEquals(10000, end.getStartMs());
		assertEquals(Job.Result.SUCCESS, Jobs.run(SessionEndJob.TAG));
		assertEquals("push123", last("/0.8/session/end").getString("phash"));
		assertEquals(1, backend.requests("/0.8/session").size());
	}

	@Test
	public void aPauseWithinTenSecondsOfAVideoKeepsItsPhashForTheResumedSession() throws Exception
	{
		ActivityController<MortarGameActivity> game = launch(new Intent());
		PribeLixManager.SetBricknetId("player1");
		// pHash is set while a video is reported playing, and that is the value the resumed
		// session keeps.
		MortarGameActivity.pHash = "video12";
		PribeLixManager.PribeLixNotifyPlayVideo(true);
		game.pause().resume();
		assertTrue("a resume within 10 s continues the session",
				JobManager.instance().getAllJobRequestsForTag(SessionEndJob.TAG).isEmpty());
		PribeLixManager.RegisterEvent("Level", "3");
		awaitRequests("/0.8/register_app_event", 1);
		assertEquals("video12", last("/0.8/register_app_event").getString("phash"));

		// No PribeLixNotifyPlayVideo call precedes this pause, so video34 is not picked up and
		// later events keep video12.
		MortarGameActivity.pHash = "video34";
		game.pause().resume();
		PribeLixManager.RegisterEvent("Level", "4");
		awaitRequests("/0.8/register_app_event", 2);
		assertEquals("no video playing: the phash stays", "video12", last("/0.8/register_app_event").getString("phash"));
		assertEquals(1, backend.requests("/0.8/session").size());
	}

	@Test
	public void anOptedInPlayerRegistersItsFcmTokenAndATokenRefreshRegistersItAgain() throws Exception
	{
		registeredPlayer("player1");
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, PribeLixManager.GetDeviceToken());
		assertEquals("player1", ((JSONObject) devices().get(token)).getString("trackingid"));
		// Opting in with no earlier choice stores 2 under default; registrationChoicesAreKept
		// shows the case with an earlier choice.
		assertEquals(2, PribeLixManager.GetRegistrationChoice("default"));

		int posts = backend.requests("/v1/device").size();
		// Starting the listener service with the INSTANCE_ID_EVENT action acts as a token refresh,
		// and one more device post with the same token must follow.
		Robolectric.buildService(OLFCMInstanceIDListenerService.class,
				new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		awaitRequests("/v1/device", posts + 1);
		assertEquals(token, last("/v1/device").getString("devicetoken"));
	}

	@Test
	public void aTokenAnsweredAfterTheGameStoppedStillRegistersThePlayer() throws Exception
	{
		ActivityController<MortarGameActivity> game = launch(new Intent());
		PribeLixManager.OptInForRegistration();
		PribeLixManager.SetBricknetId("player1");
		// The activity is stopped before the two device posts are awaited, so registration that
		// completes after the game is gone must still record player1.
		game.pause().stop();
		awaitRequests("/v1/device", 2);
		assertEquals("player1", ((JSONObject) devices().get(FirebaseInstanceId.getInstance().getToken())).getString("trackingid"));
	}

	@Test
	public void tagsGoOutInOneBatchOfTheChangedValuesOnceRegisteredAndAreReadBackToTheEngine() throws Exception
	{
		launch(new Intent());
		PribeLixManager.SetBricknetId("player1");
		// No device token exists before opt-in, so this send is dropped rather than queued, as the
		// assertion below states.
		PribeLixManager.SetTag("lvl", "2", "int");
		PribeLixManager.SendPendingTags();
		PribeLixManager.OptInForRegistration();
		awaitRequests("/v1/device", 2);
		PribeLixManager.SetTag("lvl", "3", "int");
		PribeLixManager.SetTag("coins", "10", "int");
		PribeLixManager.SendPendingTags();
		// lvl already went out as 3, so nothing has changed and this send adds no request. One
		// tags request in all carries both coins and lvl.
		PribeLixManager.SetTag("lvl", "3", "int");
		PribeLixManager.SendPendingTags();
		awaitRequests("/tagsapi/api/apps", 1);
		assertEquals("without a device token the first tag was dropped", 1, backend.requests("/tagsapi/api/apps").size());
		assertEquals("{coins=10, lvl=3}", new TreeMap<Object, Object>(
				(Map<?, ?>) backend.store.get("tags:" + KEY + ":player1")).toString());
		PribeLixManager.GetTag("coins");
		// GetTag answers asynchronously by calling GotTagValueNative on the engine, and GameHost
		// counts that call.
		Backends.await(() -> GameHost.count("GotTagValueNative(coins,10)") == 1);
	}

	@Test
	public void aNewPlayerFlushesTheOldPlayersTagsAndStartsAFreshTagCache() throws Exception
	{
		registeredPlayer("player1");
		PribeLixManager.SetTag("lvl", "3", "int");
		// Switching player flushes player1's pending lvl to player1's entry. player2's cache
		// starts empty, so the same lvl=3 counts as changed and is sent again.
		PribeLixManager.SetBricknetId("player2");
		PribeLixManager.SetTag("lvl", "3", "int");
		PribeLixManager.SendPendingTags();
		Backends.await(() -> backend.store.containsKey("tags:" + KEY + ":player1")
				&& backend.store.containsKey("tags:" + KEY + ":player2"));
		assertEquals("{lvl=3}", backend.store.get("tags:" + KEY + ":player2").toString());
	}

	@Test
	public void eventsCarryThePhashTheGameSetElseTheSessionsAndNeedABricknetId() throws Exception
	{
		launch(new Intent().putExtra("p", "push123"));
		// There is no bricknet ID yet, so this event is never posted; only two register_app_event
		// requests exist at the end.
		PribeLixManager.RegisterEvent("Shop", "none");
		PribeLixManager.SetBricknetId("player1");
		PribeLixManager.RegisterEvent("Shop", "open");
		assertEquals("Shop/open/push123", event("Shop"));
		// A phash set by the game replaces the session's phash for later events.
		PribeLixManager.UpdateSessionWithPhash("game456");
		PribeLixManager.RegisterEvent("Buy", "gems");
		assertEquals("Buy/gems/game456", event("Buy"));
		assertEquals(2, backend.requests("/0.8/register_app_event").size());
	}

	@Test
	public void aLocalNotificationIsScheduledThenDeliveredByItsJobWithTheSplitTestText() throws Exception
	{
		launch(new Intent());
		// The split-test answer for camp1 replaces the scheduled text. Its URL-encoded messagetext
		// shows with spaces, and its phash goes into the notification's intent.
		backend.store.put("splittest:camp1", new JSONObject().put("phash", "split99")
				.put("messagetext", "Come%20back%20B").put("messagecontent", "B"));
		PribeLixManager.ScheduleLocalNotification("Come back", "camp1", 60, "gift");
		// A delay of 60 seconds becomes a start of 60000 ms.
		assertEquals(60000, Jobs.pending(LocalNotificationJob.TAG).getStartMs());
		assertEquals(Job.Result.SUCCESS, Jobs.run(LocalNotificationJob.TAG));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Come back B", shadowOf(shown).getContentText());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MortarGameActivity.class.getName(), open.getComponent().getClassName());
		// p carries the split-test phash, o the last ScheduleLocalNotification argument, and the
		// fromNotification extra is true.
		assertEquals("split99/gift/true", open.getStringExtra("p") + "/" + open.getStringExtra("o") + "/"
				+ open.getStringExtra("com.taltatia.mortar.fromNotification"));

		// A job scheduled an hour out must be gone after the cancel.
		PribeLixManager.ScheduleLocalNotification("Later", "camp1", 3600, "");
		PribeLixManager.CancelAllScheduledLocalNotifications();
		assertTrue(JobManager.instance().getAllJobRequestsForTag(LocalNotificationJob.TAG).isEmpty());
	}

	@Test
	public void aLocalNotificationWithNoSplitTestAnswerShowsItsOwnText() throws Exception
	{
		launch(new Intent());
		// The % and + in this text must come through unchanged when camp2 has no split-test entry.
		PribeLixManager.ScheduleLocalNotification("50% off: Gems+Coins", "camp2", 60, "");
		assertEquals(Job.Result.SUCCESS, Jobs.run(LocalNotificationJob.TAG));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("50% off: Gems+Coins", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void theRichInboxIsFetchedListedReadAndClicked() throws Exception
	{
		launch(new Intent());
		PribeLixManager.SetBricknetId("player1");
		// Two messages: id 1 created at 1000 and id 2 at 2000, so id 2 is the newer one.
		for (int id = 1; id <= 2; id++)
			InboxBackend.putInboxMessage(backend, KEY, "player1", new JSONObject().put("msgId", id)
					.put("created", 1000 * id).put("phash", "inbox" + id).put("sline", "Offer " + id)
					.put("burl", "https://shop/" + id));
		PribeLixManager.RichInboxFetchMsgs();
		Backends.await(PribeLixManager::RichInboxMessagesFetched);
		// Fetching sets the activity's pHash from the newest message.
		assertEquals("newest first", "inbox2", MortarGameActivity.pHash);
		assertEquals(2, PribeLixManager.RichInboxGetAllMessages());
		JSONObject first = new JSONObject(PribeLixManager.GetRichMessage(0));
		assertEquals("2/Offer 2/false", first.getLong("msgId") + "/" + first.getString("sline") + "/" + first.getBoolean("read"));
		// An index past the end gives an empty string, not an exception.
		assertEquals("", PribeLixManager.GetRichMessage(2));

		// Marking a message read posts an Open event with an empty label and that message's phash.
		// A button click posts a Click event labelled with its burl.
		PribeLixManager.SetRichMessageRead(1);
		assertEquals(1, PribeLixManager.GetNumRichMessagesUnread());
		assertTrue(new JSONObject(PribeLixManager.GetRichMessage(1)).getBoolean("read"));
		PribeLixManager.SetRichMessageButtonClicked(2);
		assertEquals("Open//inbox1", event("Open"));
		assertEquals("Click/https://shop/2/inbox2", event("Click"));
	}

	@Test
	public void registrationChoicesAreKeptAndTheHighestIsReported()
	{
		// Before any activity nothing is stored, so the highest choice is 0.
		assertEquals("no activity yet", 0, PribeLixManager.CheckAllRegistrationChoices());
		launch(new Intent());
		PribeLixManager.SetRegistrationChoice("promo", 1);
		PribeLixManager.OptInForRegistration();
		// promo was set before opting in, so the default choice 2 that a fresh opt-in stores is
		// not added.
		assertEquals("an earlier choice: no default", 0, PribeLixManager.GetRegistrationChoice("default"));
		PribeLixManager.SetRegistrationChoice("news", 3);
		// The highest of promo 1 and news 3.
		assertEquals(3, PribeLixManager.CheckAllRegistrationChoices());
		assertEquals(1, PribeLixManager.GetRegistrationChoice("promo"));
	}

	@Test
	public void aNewBricknetIdChangesTheTrackingIdWithBroadcastAndReRegistration() throws Exception
	{
		registeredPlayer("player1");
		int posts = backend.requests("/v1/device").size();
		PribeLixManager.SetBricknetId("player2");
		// At least two tracking_id posts, with this change as the last one; it holds the new ID
		// and the previous ID.
		awaitRequests("/0.8/session/tracking_id", 2);
		JSONObject change = last("/0.8/session/tracking_id");
		assertEquals("player2/player1", change.getString("tracking_id") + "/" + change.getString("prev_tracking_id"));
		awaitRequests("/v1/device", posts + 1);
		assertEquals("player2", last("/v1/device").getString("trackingid"));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent changed = null;
		// If several broadcasts carry this action, the last one is kept.
		for (Intent intent : broadcasts)
			if ("com.pribelix.android.sdk.TRACKING_ID_CHANGED".equals(intent.getAction()))
				changed = intent;
		assertEquals("player2", changed.getStringExtra("TRACKINGID"));
	}
}
