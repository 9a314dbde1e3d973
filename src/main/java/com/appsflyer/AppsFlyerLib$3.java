/*
 * Merges newly received attribution values into a map captured at construction, then sends that
 * map as JSON under "deeplinkAttribution" through a weakly held context. On the ˋ path, the
 * unmerged map is sent and the error text goes to onAttributionFailure, but only when
 * AppsFlyerLib.ˏॱ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3
  implements q.e
{
  private AppsFlyerLib appsFlyerLib;
  private Map attributionData;
  private WeakReference contextRef;
  
  AppsFlyerLib$3(AppsFlyerLib lib, Map data, WeakReference reference)
  {
    appsFlyerLib = lib;
    attributionData = data;
    contextRef = reference;
  }
  
  @Override
  public final void ॱ(Map<String, String> map)
  {
    // putAll changes the map passed to the constructor, so the caller holding that map sees the
    // added entries too.
    attributionData.putAll(map);
    sendDeeplinkAttribution(attributionData);
    AppsFlyerLib.access$10100(attributionData);
  }
  
  @Override
  public final void ˋ(String error)
  {
    if (AppsFlyerLib.ˏॱ != null)
    {
      sendDeeplinkAttribution(attributionData);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }
  
  private void sendDeeplinkAttribution(Map<String, String> map)
  {
    // If the context has already been garbage-collected, nothing is sent and no error is reported.
    if (contextRef.get() != null) {
      AppsFlyerLib.access$8900((Context)contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
    }
  }
}
