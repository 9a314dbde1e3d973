/*
 * Dagger factory that builds a new Utils on each get(); create() returns one shared factory
 * instance.
 */
package com.pribelix.android.sdk.internal;

import dagger.internal.Factory;

public final class Utils_Factory implements Factory<Utils> {
  private static final Utils_Factory INSTANCE = new Utils_Factory();

  @Override
  public Utils get() {
    return new Utils();
  }

  public static Utils_Factory create() {
    return INSTANCE;
  }
}
