package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeGameLibTest
{
	private static List<String> engineLog()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void builtMessageReachesEngineWithTypeAndValues()
	{
		long msg = NativeGameLib.CreateMessage("uri", "myapp", "game");
		NativeGameLib.AddStringValueToMessage(msg, "host", "open");
		NativeGameLib.AddIntValueToMessage(msg, "count", 7);
		NativeGameLib.AddDoubleValueToMessage(msg, "ratio", 0.5);
		NativeGameLib.DispatchMessage(msg);

		assertTrue(msg != 0);
		assertTrue(engineLog().contains("DispatchMessage(uri,myapp,game){host=open,count=7,ratio=0.5}"));
	}

	@Test
	public void settingValueRoundTrips()
	{
		assertTrue(NativeGameLib.setSettingValue("music_volume", 42));
		assertEquals(42, NativeGameLib.getSettingValue("music_volume"));
		assertEquals(0, NativeGameLib.getSettingValue("never_set"));
	}
}
