/*
 * Success-only callback that receives the split test's outcome as one SplitTestReturnObject; there
 * is no failure method.
 */
package com.pribelix.android.sdk.callbacks;

import com.pribelix.android.sdk.SplitTestReturnObject;

/**
 * Receives the text, content and phash chosen by a split test.
 */
public interface SplitTestResponseHandler {

    void onSuccess(SplitTestReturnObject splitTestObject);
}
