/*
 * Sends a game role's id, name, zone, level and VIP level, with the cached user id, app id and
 * package name, through SdkApi.updateExtData. Both response callbacks are empty, so neither
 * success nor failure reaches the caller.
 */
package com.welridor.sdk.account;

import android.content.Context;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;

import java.io.IOException;
import java.util.HashMap;

public class RoleReporter {
  final Context context;

  public RoleReporter(Context context) {
    this.context = context;
  }

  /**
   * params must hold six entries in the order role id, role name, zone id, zone name, level, VIP
   * level; none of them is validated.
   */
  public void reportRole(String... params) {
    HashMap<String, String> map = new HashMap<>();
    map.put("roleId", params[0]);
    map.put("roleName", params[1]);
    map.put("zoneId", params[2]);
    map.put("zoneName", params[3]);
    map.put("level", params[4]);
    map.put("vipLevel", params[5]);
    map.put("userId", UserCache.getInstance().getCurrentUserId());
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.updateExtData(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestFail(IOException e) {}

          @Override
          public void requestSuccess(String result) {}
        });
  }
}
