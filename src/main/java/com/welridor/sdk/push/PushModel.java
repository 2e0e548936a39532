/*
 * Contract for the push layer, covering identity, subscription state, tags, turning push off and
 * syncing the token to the server.
 */
package com.welridor.sdk.push;

public interface PushModel{

    void setExternalUserId(String userId);

    String getUserId();

    boolean isSubscribed();

    boolean areNotificationsEnabled();

    void sendTag(String key, String value);

    void setPushDisabled(boolean disabled);

    void deleteTag(String key);

    void syncPushInfo();

}
