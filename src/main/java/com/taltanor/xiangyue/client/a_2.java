package com.taltanor.xiangyue.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltanor.xiangyue.client.models.XYUser;
import com.taltanor.xiangyue.client.models.XYUserProfile;

/** The signed-in session, kept in SharedPreferences. */
public class a_2 {
	private static final String PREFERENCES = "session";
	private static final String USER_KEY = "user";
	private static a_2 instance;

	public XYUser b = new XYUser();
	private SharedPreferences preferences;

	public static synchronized a_2 h() {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/** The signed-in user's profile. */
	public static XYUserProfile g() {
		return h().b.profile;
	}

	/** Called once at app start: loads the saved user, if any. */
	public void start(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String saved = preferences.getString(USER_KEY, null);
		b = saved == null ? new XYUser() : new Gson().fromJson(saved, XYUser.class);
	}

	public void save() {
		preferences.edit().putString(USER_KEY, new Gson().toJson(b)).apply();
	}
}
