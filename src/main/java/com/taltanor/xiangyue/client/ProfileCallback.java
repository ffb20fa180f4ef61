/*
 * Callback for one profile lookup; in the tests a failed call yields a null profile together with
 * its XYError.
 */
package com.taltanor.xiangyue.client;

import com.taltanor.xiangyue.client.models.XYError;
import com.taltanor.xiangyue.client.models.XYUserProfile;

/** Receives a profile from the server, or the error when the call failed. */
public interface ProfileCallback {
	void onGetResult(XYUserProfile result, XYError error);
}
