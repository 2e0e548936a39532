package com.welridor.sdk.push;

public interface PushModel{

    void setExternalUserId(String userId);

    String getUserId2();

    boolean isSubscribed2();

    boolean areNotificationsEnabled2();

    void sendTag(String key, String value);

    void setPushDisabled(boolean disabled);

    void deleteTag(String key);

    void syncPushInfo();

}
