/*
 * Checks that PushServiceUtilities reads the sender ID from the manifest once the activity is set
 * up. It also checks that, after NativeGameLib.PushReceived, each extractor returns one field of
 * the received Bundle: payload, p, s, t and o.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceUtilitiesTest
{
	@Test
	public void senderIdComesFromTheManifestAndAReceivedPushIsReadBackPartByPart()
	{
		Robolectric.buildActivity(MortarGameActivity.class).setup();
		assertEquals("000000000000", PushServiceUtilities.GetGCMSenderIdFromManifest());

		Bundle push = new Bundle();
		push.putString("payload", "Your crops are ready");
		push.putString("p", "hash1");
		push.putString("s", "split2");
		push.putString("t", "tmpl3");
		push.putString("o", "{\"gift\":1}");
		NativeGameLib.PushReceived(push, false, true);
		// The two booleans reach the engine in the order they were passed.
		assertEquals("PushReceived(false,true)", IntegrationHost.lastEngineCall());
		assertEquals("Your crops are ready|hash1|split2|tmpl3|{\"gift\":1}", PushServiceUtilities.ExtractNotificationMessage() + "|"
				+ PushServiceUtilities.ExtractNotificationPushHash() + "|" + PushServiceUtilities.ExtractNotificationSplitId() + "|"
				+ PushServiceUtilities.ExtractNotificationTemplateId() + "|" + PushServiceUtilities.ExtractNotificationOptionalData());
	}
}
