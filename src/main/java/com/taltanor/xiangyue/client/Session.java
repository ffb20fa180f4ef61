/*
 * Keeps the signed-in user as a process-wide singleton and persists it as Gson JSON under one
 * SharedPreferences key. start must run before save, because save uses the preferences that start
 * opens. start replaces user with the stored copy, which discards in-memory changes that were not
 * yet saved.
 */
package com.taltanor.xiangyue.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltanor.xiangyue.client.models.XYUser;
import com.taltanor.xiangyue.client.models.XYUserProfile;

/** The signed-in session, kept in SharedPreferences. */
public class Session {
	private static final String PREFERENCES = "session";
	private static final String USER_KEY = "user";
	private static Session instance;

	/**
	 * Begins empty, so profile() returns null rather than throwing before anything is loaded.
	 */
	public XYUser user = new XYUser();
	private SharedPreferences preferences;

	public static synchronized Session get() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public static XYUserProfile profile() {
		return get().user.profile;
	}

	/** Called once at app start: loads the saved user, if any. */
	public void start(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String saved = preferences.getString(USER_KEY, null);
		user = saved == null ? new XYUser() : new Gson().fromJson(saved, XYUser.class);
	}

	public void save() {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		preferences.edit().putString(USER_KEY, new Gson().toJson(user)).apply();
	}
}
