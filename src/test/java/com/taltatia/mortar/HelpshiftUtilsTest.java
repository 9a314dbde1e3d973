/*
 * Drives HelpshiftUtils against a game launched from its launcher intent and checks the screens it
 * opens and what it logs. Each test initialises with credentials, optionally adds metadata, then
 * asks for the conversation or FAQs. The next started activity's intent shows the action and the
 * metadata map carried. Push handling through Core shows how the unread count is kept.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftUtilsTest
{
	private ActivityController<MortarGameActivity> game;

	@Before
	public void setUp()
	{
		game = IntegrationHost.launch();
		// The metadata is cleared before each test so values from an earlier test do not carry
		// over.
		HelpshiftUtils.ClearMetaDataValue();
	}

	@After
	public void tearDown()
	{
		// Takes the launched activity through pause, stop and destroy so each test starts again
		// from a fresh launch.
		game.pause().stop().destroy();
	}

	private Intent opened()
	{
		// Gives null when nothing was started since the last read.
		return shadowOf(game.get()).getNextStartedActivity();
	}

	@Test
	public void conversationOpensWithTheMetadata()
	{
		HelpshiftUtils.Initialise("api-key", "game.example.com", "game_platform_1");
		HelpshiftUtils.AddMetaDataValue("level", "3");
		HelpshiftUtils.ShowConversation();

		Intent screen = opened();
		assertEquals(Support.ACTION_CONVERSATION, screen.getAction());
		assertTrue(screen.getBooleanExtra("hideNameAndEmail", false));
		// The conversation screen also hides the name and email fields.
		assertEquals(Collections.singletonMap("level", "3"), screen.getSerializableExtra("hs-custom-metadata"));
	}

	@Test
	public void faqsCarryTheLatestMetadataUntilCleared()
	{
		HelpshiftUtils.Initialise("api-key", "game.example.com", "game_platform_1");
		HelpshiftUtils.AddMetaDataValue("level", "3");
		// A second value for the same key replaces the first: only "4" is sent.
		HelpshiftUtils.AddMetaDataValue("level", "4");
		HelpshiftUtils.ShowFaqs();
		Intent screen = opened();
		assertEquals(Support.ACTION_FAQS, screen.getAction());
		assertEquals(Collections.singletonMap("level", "4"), screen.getSerializableExtra("hs-custom-metadata"));

		HelpshiftUtils.ClearMetaDataValue();
		HelpshiftUtils.ShowFaqs();
		// After clearing, the screen still carries a map, but an empty one.
		assertEquals(new HashMap<>(), opened().getSerializableExtra("hs-custom-metadata"));
	}

	@Test
	public void badCredentialsAreLoggedAndNothingOpens()
	{
		// An empty API key is rejected with a log line and leaves nothing able to open.
		HelpshiftUtils.Initialise("", "game.example.com", "game_platform_1");

		assertTrue(logs("HelpshiftBackend").contains("invalid install credentials : "));
		HelpshiftUtils.ShowConversation();
		assertNull(opened());
	}

	@Test
	public void notificationCountIsTheUnreadRepliesUntilTheConversationOpens()
	{
		HelpshiftUtils.Initialise("api-key", "game.example.com", "game_platform_1");
		Map<String, String> reply = Collections.singletonMap("origin", "helpshift");
		// Each reply push counts as one unread reply, so two pushes give 2.
		Core.handlePush(game.get(), reply);
		Core.handlePush(game.get(), reply);
		assertEquals(2, HelpshiftUtils.GetNotificationCount());

		HelpshiftUtils.ShowConversation();
		// Opening the conversation resets the count to zero.
		assertEquals(0, HelpshiftUtils.GetNotificationCount());
	}
}
