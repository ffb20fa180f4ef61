package com.taltanor.xiangyue.client;

import com.taltanor.xiangyue.client.models.XYError;
import com.taltanor.xiangyue.client.models.XYUserProfile;

/** Receives a profile from a server job, or the error when the job failed. */
public interface y {
	void onGetResult(XYUserProfile result, XYError error);
}
