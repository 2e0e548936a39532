/*
 * Maps the accounts in UserCache to list rows, reading the cache on every call instead of keeping
 * its own copy. Each row shows the user's display name, with a light grey background when its user
 * id equals the cache's current user id and white otherwise. selectUser writes a new current user
 * id to the cache and asks the list to redraw, which moves the highlight. UserListPopup calls it
 * when a row is tapped.
 */
package com.welridor.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welridor.sdk.R;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.LogUtils;

public class UserListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public UserListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * An index with no user (getUser returns null) changes nothing and causes no redraw.
     */
    public void selectUser(int index) {
        UserInfo user = UserCache.getInstance().getUser(index);
        if (user != null) {
            UserCache.getInstance().setCurrentUserId(user.getUserId());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return UserCache.getInstance().getUsers().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the cache is empty; otherwise returns whatever the cache gives for the
        // position.
        if (getCount() > 0) {
            return UserCache.getInstance().getUser(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag, so the user_name lookup runs
        // only once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                //根据自定义的Item布局加载布局
                convertView = inflater.inflate(R.layout.toa_layout_user, null);
                ImageView headImg = convertView.findViewById(R.id.head_img);
                holder.userName = convertView.findViewById(R.id.user_name);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag并进行利用
                convertView.setTag(holder);
            } catch (Exception ex) {
                LogUtils.logError(ex.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserInfo user = UserCache.getInstance().getUser(position);
        if (user != null) {
            try {
                holder.userName.setText(user.getShowName());
            } catch (Exception ex) {
                LogUtils.logError(ex.getLocalizedMessage());
            }
            // Each bind sets the background for both cases, because a recycled view would
            // otherwise keep the highlight of the user it showed before.
            if (user.getUserId().equals(UserCache.getInstance().getCurrentUserId())) {
                convertView.setBackgroundColor(0xFFEFEFF4);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }
        return convertView;
    }

    /**
     * Keeps one row's name view, stored as that row's tag.
     */
    class ViewHolder {
        TextView userName;
    }

    /**
     * Implemented by users of UserListPopup, which passes the chosen row index when it is
     * dismissed.
     */
    public interface OnUserSelectedListener {
        void onSelected(int index);
    }
}
