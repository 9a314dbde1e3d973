/*
 * Robolectric shadow for PribelixEndpoints.configureEndpoints. While Backends has a running stub,
 * it redirects the endpoints there. Otherwise it runs the real method, so the configured URLs
 * apply.
 */
package com.pribelix.stub;

import android.content.Context;

import com.pribelix.android.sdk.internal.network.PribelixEndpoints;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test shadow: while a backend stand-in started by Backends runs, PribelixEndpoints.configureEndpoints
 * (called by every new Settings) points the URLs at it instead of the written ones.
 * robolectric.properties sets it for every test (one sandbox: the engine library loads once).
 */
@Implements(value = PribelixEndpoints.class, isInAndroidSdk = false)
public class ShadowPribelixEndpoints {

    @Implementation
    protected static void configureEndpoints(Context context) throws Exception {
        // running is read on every call, so a Settings built after stop gets the real
        // configuration again.
        if (Backends.running != null) {
            Backends.running.pointEndpoints();
        } else {
            // directlyOn runs the real, unshadowed method; a plain call would come back into this
            // shadow.
            Shadow.directlyOn(PribelixEndpoints.class, "configureEndpoints", ClassParameter.from(Context.class, context));
        }
    }
}
