/*
 * Keeps the SDK's known users, the current user id and the ids marked as guests in a lazily
 * created singleton, and mirrors them to shared preferences. On init success SdkManager calls
 * loadFromPrefs, which replaces the in-memory values with the stored JSON. setCurrentUser and
 * updateUser change the lists and then write all of it back through saveToPrefs. Users are matched
 * by user id, so adding one whose id is already present replaces that entry. LoginManager reads
 * getCurrentUser to decide whether a stored session can be reused.
 */
package com.welridor.sdk.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.JsonUtils;
import com.welridor.sdk.utils.SPUtil;
import com.welridor.sdk.utils.StringUtils;

import java.util.ArrayList;

public class UserCache {
    private static volatile UserCache instance;
    /**
     * Empty until a user is set or loaded; findUser treats empty as no user.
     */
    private String currentUserId;
    /**
     * Stored as JSON under toa_userlist; addOrReplaceUser keeps at most one entry per id for
     * entries it adds.
     */
    private ArrayList<UserInfo> users;
    /**
     * Ids of guest accounts, stored as JSON under toa_guestuserlist.
     */
    private ArrayList<String> guestIds;
    /**
     * Set by loadFromPrefs; saveToPrefs falls back to SdkManager's activity while it is null.
     */
    private Context context;

    private UserCache() {
    }

    private void saveToPrefs() {
        if(context == null){
            context = SdkManager.getInstance().activity;
        }
        SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(context);
        // A blank id is not written, so the stored current user keeps its earlier value.
        if(!StringUtils.isBlank(currentUserId)){
            editor.putString("toa_curuser",currentUserId);
        }
        // An empty list is written as an empty string, which loadFromPrefs treats as nothing
        // stored.
        if(users.size() > 0){
            editor.putString("toa_userlist", JsonUtils.toJson(users));
        }else{
            editor.putString("toa_userlist","");
        }

        if(guestIds.size() > 0){
            editor.putString("toa_guestuserlist",JsonUtils.toJson(guestIds));
        }else{
            editor.putString("toa_guestuserlist","");
        }

        // commit writes synchronously on the calling thread.
        editor.commit();

    }

    /**
     * A guest login marks the id as guest; a non-guest login for a marked id clears the mark. In
     * both cases the user becomes current and all state is saved.
     */
    public void updateUser(UserInfo userInfo, boolean isGuest) {
        if (isGuest) {
            addGuest(userInfo.getUserId());
        } else {
            if (isGuest(userInfo.getUserId())) {
                removeGuest(userInfo.getUserId());
            }
        }
        setCurrentUser(userInfo);
    }

    public UserInfo getCurrentUser() {
        return findUser(currentUserId);
    }

    public boolean isGuest(String userId) {
        return guestIds.contains(userId);
    }

    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    public void setCurrentUser(UserInfo userInfo) {
        setCurrentUserId(userInfo.getUserId());
        addOrReplaceUser(userInfo);
        saveToPrefs();
    }

    public int getGuestCount() {
        return guestIds.size();
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public UserInfo findUser(String userId) {
        // A null or empty id returns null without scanning.
        if(users.size() > 0 && !TextUtils.isEmpty(userId)){
            for(UserInfo info : users){
                if(userId.equals(info.getUserId())){
                    return info;
                }
            }
        }
        return null;
    }

    private void addGuest(String userId) {
        if (!guestIds.contains(userId)) {
            guestIds.add(userId);
        }
    }

    public UserInfo getUser(int index){
        // An out-of-range index gives null instead of an exception.
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    private void addOrReplaceUser(UserInfo userInfo) {
        boolean isExisted = false;
        // Scans the whole list, replacing every entry with this id; the user is appended only when
        // none matched.
        for (int i = 0; i < users.size(); i++) {
            if (userInfo.getUserId().equals(users.get(i).getUserId())) {
                users.set(i,userInfo);
                isExisted = true;
            }
        }
        if(!isExisted){
            users.add(userInfo);
        }
    }

    private void removeGuest(String userId) {
        if (guestIds.contains(userId)) {
            guestIds.remove(userId);
        }
    }

    /**
     * The lists are set before the instance is published, so no caller sees null lists.
     */
    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    UserCache cache = new UserCache();
                    // Starts empty rather than null, so getCurrentUser returns null before
                    // anything is loaded.
                    cache.currentUserId = "";
                    cache.users = new ArrayList<UserInfo>();
                    cache.guestIds = new ArrayList<String>();
                    instance = cache;
                }
            }
        }
        return instance;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void loadFromPrefs(Context context) {
        // Kept so later saves can reach preferences without a context argument.
        this.context = context;
        String curUser = SPUtil.getString(context,"toa_curuser","");
        // A blank stored id leaves the in-memory current id unchanged.
        if(!StringUtils.isBlank(curUser)){
            setCurrentUserId(curUser);
        }
        String guestList = SPUtil.getString(context,"toa_guestuserlist","");
        if(!StringUtils.isBlank(guestList)){
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // Replaces the guest list outright; ids added before loading are not merged.
            guestIds = gson.fromJson(guestList, type);
        }
        String userInfoList = SPUtil.getString(context, "toa_userlist", "");
        if(!StringUtils.isBlank(userInfoList)){
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<UserInfo>>() {}.getType();
            // Replaces the user list outright, the same way as the guest list above.
            users = gson.fromJson(userInfoList, type);
        }

    }

}
