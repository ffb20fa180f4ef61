/*
 * Holds a user profile as public fields that Gson fills from server JSON, and builds a JSON body
 * from those fields when the profile is sent back. Static methods fetch one profile or a list of
 * profiles through RestClient and pass the parsed result to a callback. Instance methods update
 * the profile and add or delete photos; on success they replace the profile stored in the shared
 * Session and save it, so the Session copy is the current one afterwards. Display helpers compare
 * this profile with Session.profile() to tell whether it belongs to the signed-in user, so a
 * Session profile must exist before they are called.
 */
package com.taltanor.xiangyue.client.models;

import android.media.Image;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.taltanor.xiangyue.b.Images;
import com.taltanor.xiangyue.b.Regions;
import com.taltanor.xiangyue.b.Strings;
import com.taltanor.xiangyue.client.ProfileCallback;
import com.taltanor.xiangyue.client.RestCallback;
import com.taltanor.xiangyue.client.RestClient;
import com.taltanor.xiangyue.client.Session;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYUserProfile
{
    public String avatar;
    public boolean avatarVarified;
    public int  age;
    public String constellation;
    public long vipChatExpire;
    public String car;
    public String bloodType;
    /**
     * Seconds, not milliseconds: getActiveDate multiplies by 1000.
     */
    public double activeAt;
    public String collegeMajor;
    public long id;
    public String nickname;
    public String phone;
    public String wantBaby;
    public int height;
    public String longDistance;
    public String education;
    public String shengxiao;
    public String income;
    public String character;
    public long user_id;
    public String college;
    public String matchLocation;
    public String marriage;
    public String hobbies;
    public String matchAge;
    public String matchEducation;
    public int vipBeans;
    public String introduction;
    public String matchHeight;
    public String nativePlace;
    public String job;
    public int nativeCityCode;
    /**
     * getDisplayPhotos sorts this list in place, and getPhotos creates it when null.
     */
    public List<XYPhoto> photos;
    public String matchNation;
    public String nation;
    public boolean helloed;
    public String matchAlbum;
    public String sexValue;
    public String matchMarriage;
    public String house;
    /**
     * Filled in lazily by getBirthday when the server sent none.
     */
    public Date birthday;
    public int weight;
    public int workCityCode; 
    /**
     * When true, getMatchLocation returns the signed-in user's location instead of matchLocation.
     */
    public boolean glib;

    /**
     * Shared by both lookup methods. A null or empty body gives a null profile, but the callback
     * is still called once, with whatever error RestClient reported.
     */
    private static void ProfileDetailWithPath(String path,final ProfileCallback callback) {
    	RestClient.get(path, null, new RestCallback(){

			@Override
			public void onGetResult(String responseBody, XYError error) {
	            XYUserProfile result = null;
	            if(Strings.notEmpty(responseBody)){
	                    Gson gson = new Gson();
	                    result = gson.fromJson(responseBody, XYUserProfile.class);
	            }                
	            callback.onGetResult(result, error);
			}});
	}
	
	public static void ProfileWithId(String profileId,ProfileCallback callback)
	{
		String path = "rest/profiles/" + profileId;
		ProfileDetailWithPath(path,callback);
	}
	public static void ProfileWithUserId(String userid,ProfileCallback callback)
    {
		String path = "rest/profiles/user/" + userid;
		ProfileDetailWithPath(path,callback);
    }
	
	/**
	 * Only positive values are written, so a zero or negative field is left out of the body rather
	 * than sent as 0.
	 */
	private void _putInt(String key,int value,JSONObject obj)
	{
		if(value > 0)
		{
			try {
				obj.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only the key is checked. A null value is passed on to JSONObject.put, which removes the key
	 * instead of storing a null, so unset string fields are left out.
	 */
	private void _putString(String key,String value,JSONObject obj)
    {
        if(key != null)
        {
            try {
                    obj.put(key, value);
            } catch (JSONException e) {
                    e.printStackTrace();
            }
        }
    }
	
	
	public String dispalyLocation()
    {
    	return Regions.get().location(this.workCityCode);
    }
	
	 public String displayProvince()
	 {
	 	return Regions.get().province(this.workCityCode);
	 }

    /**
     * The body is posted to the signed-in user's profile id from Session, not to this object's id.
     * The avatar argument is not read here.
     */
    public void updateProfile(Image avatar,final ProfileCallback callback){
        JSONObject param = new JSONObject();
        _putString("nickname",this.nickname,param);
        _putString("phone",this.phone,param); 
        _putString("sexValue",this.sexValue,param);
        _putString("marriage",this.marriage,param);
        _putInt("weight",this.weight,param);
        _putInt("height",this.height,param);
        _putInt("age",this.age,param);
        _putString("education", this.education,param); 
        _putString("income", this.income,param); 
        _putString("constellation", this.constellation,param);  
        _putString("nation", this.nation,param); 
        _putString("bloodType", this.bloodType,param); 
        _putString("shengxiao",this.shengxiao,param);   
        _putString("introduction", this.introduction,param); 
        _putString("car", this.car,param);  
        _putString("house", this.house,param); 
        _putString("nativePlace", this.nativePlace,param); 
        _putString("wantBaby", this.wantBaby,param); 
        _putString("longDistance", this.longDistance,param);  
        _putString("college", this.college,param);   
        _putString("collegeMajor", this.collegeMajor,param); 
        _putString("character", this.character,param); 
        _putString("job", this.job,param); 
        _putInt("workCityCode", this.workCityCode,param); 
        
        _putString("college", this.college,param);   
        _putString("collegeMajor", this.collegeMajor,param); 
        _putString("character", this.character,param); 
        _putString("job", this.job,param); 
        _putInt("workCityCode", this.workCityCode,param); 
        _putInt("nativeCityCode", this.nativeCityCode,param);   
        _putString("nativePlace", this.nativePlace,param);   
        _putString("hobbies", this.hobbies,param);   
        _putString("matchAge", this.matchAge,param);  
        _putString("matchHeight", this.matchHeight,param);  
        _putString("matchEducation", this.matchEducation,param);  
        _putString("matchAlbum", this.matchAlbum,param); 
        _putString("matchMarriage", this.matchMarriage,param); 
        _putString("matchNation", this.matchNation,param);  
        _putString("matchLocation", this.matchLocation,param); 
        // Sent as a yyyy-MM-dd string, and only when a birthday is set.
        if(this.birthday != null)
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	_putString("birthday",sdf.format(this.birthday), param);
        }
        
        String path = "rest/profiles/" + Session.profile().id;
        RestClient.post(path, param, new RestCallback(){

			@Override
			public void onGetResult(String responseBody, XYError error) {
				// The server answers with the full updated profile. It replaces the Session copy
				// and is saved before the callback sees it.
				XYUserProfile result = null;
                if(responseBody != null) {
                    Gson gson = new Gson();
                    result = gson.fromJson(responseBody, XYUserProfile.class);
                    Session.get().user.profile = result;
                    Session.get().save();
                    
                }                
                callback.onGetResult(result, error);
				
			}});
    }


	/**
	 * next is the paging token from matchedProfiles; localProfiles always passes null.
	 */
	public static interface MatchedProfilesCallback {
		public void onGetResult(List<XYUserProfile> results,String next, XYError error); 
	}

	/**
	 * The callback always gets a non-null list, empty when the body is missing or cannot be
	 * parsed. Its next argument is always null.
	 */
	public static void localProfiles(final String next, final MatchedProfilesCallback callback){
		RestClient.get("rest/profiles/local", null, new RestCallback(){

			@Override
			public void onGetResult(String responseBody, XYError error) {
	            List<XYUserProfile> results = null;
				if(responseBody != null){
					try {
						JSONObject json = new JSONObject(
								responseBody);
						
						// The profiles sit under the "list" key. Gson parses that array's text
						// into a typed list, and the TypeToken keeps the element type.
						JSONArray jsResults = json.getJSONArray("list");
						Gson gson = new Gson();
						Type collectionType = new TypeToken<ArrayList<XYUserProfile>>() {
						}.getType();

						List<XYUserProfile> tResults = gson.fromJson(jsResults.toString(),
								collectionType);
						// Only profiles that have an avatar are listed.
						results = new ArrayList<XYUserProfile>();
						for (XYUserProfile match : tResults) {
							if(Strings.notEmpty(match.avatar))
							results.add(match);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure replaces any network error with an XYError carrying code
						// 0 and the exception message.
						error = new XYError(0, e.getMessage());
					}
				}				

				if(results == null){
					results = new ArrayList<XYUserProfile>();
				}
				callback.onGetResult(results,null, error);
			}});	
	}

	/**
	 * A null next is sent as an empty query value, which asks for the first page. The token
	 * returned in the callback should be passed as next to get the following page.
	 */
	public static void matchedProfiles(final String next,
			final MatchedProfilesCallback callback) {
		String path = "rest/profiles/match?next=" + (next == null ? "" : next);
		RestClient.get(path, null, new RestCallback() {

			@Override
			public void onGetResult(String responseBody, XYError error) {
				List<XYUserProfile> tResults = null;
				String newNext = null;

				if (responseBody != null) {
					try {
						JSONObject jobj = new JSONObject(responseBody);
						// Null when the response has no "next" key.
						newNext = jobj.optString("next", null);

						JSONArray jsResults = jobj.getJSONArray("list");
						Gson gson = new Gson();
						Type collectionType = new TypeToken<ArrayList<XYUserProfile>>() {
						}.getType();

						tResults = gson.fromJson(jsResults.toString(),
								collectionType);
					} catch (JSONException e) {
						e.printStackTrace();
						error = new XYError(0, e.getMessage());
					}
				}
				if(tResults == null){
					tResults = new ArrayList<XYUserProfile>();
				}
				callback.onGetResult(tResults, newNext, error);
			}
		});
	}

	/**
	 * The response body is ignored; the callback only reports whether the request failed.
	 */
	public void askForPhotos(final ProfileCallback callback) {
		String path = "rest/profiles/askfor_photos/" + this.user_id;
		RestClient.get(path, null, new RestCallback() {

			@Override
			public void onGetResult(String responseBody, XYError error) {
				callback.onGetResult(null, error);
			}
		});
	}

	/**
	 * On success the server returns the updated profile, which replaces the Session copy. The
	 * callback still gets a null profile, so callers must read the new photo list from Session.
	 */
	public void deletePhoto(long photoId, final ProfileCallback callback) {
		String path = "rest/photos/" + photoId + "/";
		RestClient.delete(path,new RestCallback() {
			@Override
			public void onGetResult(String responseBody, XYError error) {
				if (error == null) {
					Gson gson = new Gson();
					XYUserProfile userProfile = gson.fromJson(
							responseBody, XYUserProfile.class);
					if (userProfile != null) {
						Session.get().user.profile = userProfile;
						Session.get().save();

					}
				}
				callback.onGetResult(null, error);
			}
		});
		
	}
	
	/**
	 * Sends a multipart request: the JPEG bytes go in the "path" part as photo.jpeg, and width,
	 * height and the avatar flag go as strings. As with deletePhoto, the refreshed profile reaches
	 * callers only through Session.
	 */
	public void uploadPhoto(boolean isAvatar, Images.Jpeg imageData, final ProfileCallback callback){
		RequestParams params = new RequestParams();
		params.put("path", new ByteArrayInputStream(imageData.bytes.toByteArray()), "photo.jpeg");
		params.put("width", String.valueOf(imageData.width));
		params.put("height", String.valueOf(imageData.height));
		params.put("avatar", String.valueOf(isAvatar));
		String path = "rest/photos/";
		RestClient.post(path, params, new RestCallback() {
			@Override
			public void onGetResult(String responseBody, XYError error) {
				if (error == null) {
					Gson gson = new Gson();
					XYUserProfile userProfile = gson.fromJson(
							responseBody, XYUserProfile.class);
					if (userProfile != null) {
						Session.get().user.profile = userProfile;
						Session.get().save();

						
					}
				}
				callback.onGetResult(null, error);
			}
		});
	}
	
	public String getDisplayAvatar()
	{
		return getDisplayAvatar(false);
	}
	// Uses a square avatar photo if there is one (unless pickRectangle), otherwise the photo closest to square.
	public String getDisplayAvatar(boolean pickRectangle)
	{
		List<XYPhoto> displayPhotos = this.getDisplayPhotos();
		// The signed-in user always sees their own avatar field, as does a profile with no
		// displayable photos.
		if (this.id == Session.profile().id) {
			return this.avatar;
		} else if (displayPhotos == null || displayPhotos.size() == 0) {
			return this.avatar;
		} else if (displayPhotos.size() == 1) {
			return displayPhotos.get(0).path;
		} else {
			// With two or more photos, the second one, in descending id order, is the default.
			String avatar = displayPhotos.get(1).path;
			float minInterval = 10000;
			// Avatar photos are returned at once when square and pickRectangle is false; otherwise
			// they are skipped. Non-avatar photos compete on how close width/height is to 1.
			for (XYPhoto photo : displayPhotos) {
				if(photo.avatar){
					if(photo.width == photo.height && !pickRectangle){
						return photo.path;
					}
				}
				else{
					// minInterval starts at 10000, so the first non-avatar photo always wins.
					// Example: ratios 1.5 then 0.9 give |1-10000| > 0.5, so 1.5 is taken; then 0.5
					// > 0.1, so the 0.9 photo is chosen.
					if(Math.abs(1 - minInterval) > Math.abs(1 - ((float)photo.width / (float)photo.height))){
						minInterval = (float) photo.width / (float) photo.height;
						avatar = photo.path;
					}
					
				}
			}
			return avatar;
		}
	}
	// Other users only see active, verified photos that have a path.
	public List<XYPhoto> getDisplayPhotos() {
		// Returns null, not an empty list, when there are no photos; getDisplayAvatar handles
		// both.
		if (this.photos==null) {
			return null;
		}
		
		// Sorts newest first by id, assuming larger ids are newer. The field's own list is
		// reordered, so everyone holding this.photos sees the new order.
		Collections.sort(this.photos, new Comparator<XYPhoto>() {

			@Override
			public int compare(XYPhoto lhs, XYPhoto rhs) {
				if (lhs.id == rhs.id) {
					return 0;
				}
				return (lhs.id > rhs.id) ? -1 : 1;
			}
		});

		// The owner sees every photo unfiltered; other viewers get a new filtered list.
		if (this.user_id == Session.profile().user_id) {
			return this.photos;
		} else {
			ArrayList<XYPhoto> results = new ArrayList<XYPhoto>();

			for (XYPhoto photo : this.photos) {
				if (photo.active && photo.varified && Strings.notEmpty(photo.path)) {
					results.add(photo);
				}
			}

			return results;
		}
	}
    
    public List<XYPhoto> getPhotos() {
    	if (this.photos == null) {
			this.photos = new ArrayList<XYPhoto>();
		}
		
		return this.photos;
	}
	
	/**
	 * The weights add up to 100: six fields at 5 or 6 points make 35, and thirteen more at 5
	 * points make 65. Example: only nickname and age filled gives 12.
	 */
	public int percentOfProfile(){
		int percent = 0;
		if(Strings.notEmpty(this.introduction)){
			percent += 5;
		}
		if(Strings.notEmpty(this.character)){
			percent += 6;
		}
		if(Strings.notEmpty(this.hobbies)){
			percent += 6;
		}
		if(Strings.notEmpty(this.nickname)){
			percent += 6;
		}
		if(this.age > 0){
			percent += 6;
		}
		if(this.workCityCode > 0){
			percent += 6;
		}
		if(this.height > 0){
			percent += 5;
		}
		if(this.weight > 0){
			percent += 5;
		}
		if(Strings.notEmpty(this.bloodType)){
			percent += 5;
		}
		if(Strings.notEmpty(this.education)){
			percent += 5;
		}
		if(Strings.notEmpty(this.income)){
			percent += 5;
		}
		if(Strings.notEmpty(this.house)){
			percent += 5;
		}
		if(Strings.notEmpty(this.car)){
			percent += 5;
		}
		if(Strings.notEmpty(this.longDistance)){
			percent += 5;
		}
		if(Strings.notEmpty(this.wantBaby)){
			percent += 5;
		}
		if(Strings.notEmpty(this.matchLocation)){
			percent += 5;
		}
		if(Strings.notEmpty(this.matchAge)){
			percent += 5;
		}
		if(Strings.notEmpty(this.matchHeight)){
			percent += 5;
		}
		if(Strings.notEmpty(this.matchEducation)){
			percent += 5;
		}
		
		return percent;
	}

	public ArrayList<String> getHobbies() {
		ArrayList<String> result  = new ArrayList<String>();
		if (this.hobbies==null) {
			return result;
		}else{
			// String.split keeps empty entries in the middle but drops trailing ones: "a,,b" gives
			// three entries, while "a,b," gives two. An empty string yields one empty entry.
			String []splited = this.hobbies.split(",");
			for (int i = 0; i < splited.length; i++) {
				result.add(splited[i]);
			}
		}
	    return result;
	}
	
	

	public ArrayList<String> getCharacters() {
	    ArrayList<String> result  = new ArrayList<String>();
	    if (this.character==null) {
			return result;
		}else{
			// Splits the same way as getHobbies.
			String []splited = this.character.split(",");
			for (int i = 0; i < splited.length; i++) {
				result.add(splited[i]);
			}
		}
		return result;
	}
	
	public String getMatchLocation(){
		if(this.glib){
			// Needs a Session profile; its location comes from its workCityCode.
			return Session.profile().dispalyLocation();
		}else{
			return this.matchLocation;
		}
	}
	
	@Override
	public String toString() {
		return "XYUserProfile:" + this.nickname;
	}
	public String displaySex()
	{
		// Any value other than "f", including uppercase, shows as male. A null sexValue throws.
		return this.sexValue.equals("f") ? "女生" : "男生";
	}
	
	/**
	 * Returns the current time when activeAt is zero or negative. Example: activeAt 1.5 becomes
	 * 1500 ms after the epoch.
	 */
	public Date getActiveDate(){
		if(this.activeAt > 0) {
			return new Date((long)(this.activeAt*1000));
		}
		return new Date();
	}
	
	// Without a stored birthday, uses January 1st of the year derived from age.
	public Date getBirthday(){
		if(this.birthday == null){
			Date today = new Date();
			this.birthday = new Date(today.getYear() - this.age,0,1);
		}
		return this.birthday;
	}
	
	/**
	 * Returns user_id as a decimal string.
	 */
	public String eUn(){
		return String.valueOf(this.user_id);
	}
	
	/**
	 * Returns user_id XOR a fixed constant as a decimal string. Applying the same XOR again gives
	 * back user_id.
	 */
	public String ePd(){
		long pd = 0x19920625L;
		return String.valueOf(this.user_id ^ pd);
	}
}
