/*
 * Stand-in for the app's backend, which can't be had: a small in-memory REST server on NanoHTTPD,
 * seeded from stubs/seed.json, acting for the one signed-in user named when it starts.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer extends NanoHTTPD {
	public final List<JsonObject> profiles = new ArrayList<>();
	/** The user ids that the signed-in user asked for photos. */
	public final List<Long> photoRequests = new ArrayList<>();
	private final long signedInProfileId;
	private long lastPhotoId = 1000;

	/** Listens on port (0 for any free one) as the profile signedInProfileId. */
	public StandInServer(int port, long signedInProfileId) throws IOException {
		super("127.0.0.1", port);
		this.signedInProfileId = signedInProfileId;
		for (JsonElement profile : JsonParser.parseString(read("stubs/seed.json")).getAsJsonArray()) {
			profiles.add(profile.getAsJsonObject());
		}
	}

	public JsonObject profile(String key, long value) {
		for (JsonObject profile : profiles) {
			if (profile.get(key).getAsLong() == value) {
				return profile;
			}
		}
		return null;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String uri = session.getUri();
		Method method = session.getMethod();
		String[] parts = uri.split("/");
		String last = parts[parts.length - 1];
		JsonObject me = profile("id", signedInProfileId);
		Map<String, String> body = new HashMap<>();
		try {
			if (method == Method.POST) {
				session.parseBody(body);
			}
			if (method == Method.GET && uri.equals("/rest/profiles/local")) {
				return list(others(me, "workCityCode", true), null);
			} else if (method == Method.GET && uri.equals("/rest/profiles/match")) {
				List<JsonObject> matches = others(me, "sexValue", false);
				String next = session.getParms().get("next");
				int from = Math.min(next == null || next.isEmpty() ? 0 : Integer.parseInt(next), matches.size());
				int to = Math.min(from + 2, matches.size());
				return list(matches.subList(from, to), to < matches.size() ? String.valueOf(to) : "");
			} else if (method == Method.GET && uri.startsWith("/rest/profiles/askfor_photos/")) {
				if (profile("user_id", Long.parseLong(last)) == null) {
					return notFound();
				}
				photoRequests.add(Long.parseLong(last));
				return json("{}");
			} else if (method == Method.GET && uri.startsWith("/rest/profiles/user/")) {
				return profileAnswer(profile("user_id", Long.parseLong(last)));
			} else if (uri.matches("/rest/profiles/\\d+") && method != Method.DELETE) {
				JsonObject profile = profile("id", Long.parseLong(last));
				if (profile != null && method == Method.POST) {
					for (Map.Entry<String, JsonElement> field
							: JsonParser.parseString(body.get("postData")).getAsJsonObject().entrySet()) {
						profile.add(field.getKey(), field.getValue());
					}
				}
				return profileAnswer(profile);
			} else if (method == Method.POST && uri.equals("/rest/photos/")) {
				JsonObject photo = new JsonObject();
				photo.addProperty("id", ++lastPhotoId);
				photo.addProperty("path", "/photos/" + lastPhotoId + ".jpg");
				// NanoHTTPD keeps every multipart part that has a Content-Type as a temp file.
				photo.addProperty("width", Integer.parseInt(read(body.get("width"))));
				photo.addProperty("height", Integer.parseInt(read(body.get("height"))));
				photo.addProperty("avatar", Boolean.parseBoolean(read(body.get("avatar"))));
				photo.addProperty("active", true);
				if (photo.get("avatar").getAsBoolean()) {
					me.add("avatar", photo.get("path"));
				}
				photos(me).add(photo);
				return profileAnswer(me);
			} else if (method == Method.DELETE && uri.matches("/rest/photos/\\d+/")) {
				JsonArray photos = photos(me);
				for (int i = 0; i < photos.size(); i++) {
					if (photos.get(i).getAsJsonObject().get("id").getAsLong() == Long.parseLong(last)) {
						photos.remove(i);
						return profileAnswer(me);
					}
				}
			}
			return notFound();
		} catch (IOException | ResponseException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
		}
	}

	/** The profiles other than me whose field is equal (same) or unequal (!same) to mine. */
	private List<JsonObject> others(JsonObject me, String field, boolean same) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject profile : profiles) {
			if (profile != me && profile.get(field).equals(me.get(field)) == same) {
				result.add(profile);
			}
		}
		return result;
	}

	private static JsonArray photos(JsonObject profile) {
		if (!profile.has("photos")) {
			profile.add("photos", new JsonArray());
		}
		return profile.getAsJsonArray("photos");
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static Response list(List<JsonObject> profiles, String next) {
		JsonObject answer = new JsonObject();
		answer.add("list", new Gson().toJsonTree(profiles));
		answer.addProperty("next", next);
		return json(answer.toString());
	}

	private static Response profileAnswer(JsonObject profile) {
		return profile == null ? notFound() : json(profile.toString());
	}

	private static Response json(String body) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
	}

	private static Response notFound() {
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
	}
}
