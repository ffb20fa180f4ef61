/*
 * Callback for a raw REST answer: RestClient supplies either the body or an XYError, never both.
 */
package com.taltanor.xiangyue.client;

import com.taltanor.xiangyue.client.models.XYError;

/** Receives the body of a server answer, or the error when the call failed. */
public interface RestCallback {
	void onGetResult(String responseBody, XYError error);
}
