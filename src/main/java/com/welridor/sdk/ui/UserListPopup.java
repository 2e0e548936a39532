/*
 * Shows the cached account list in a focusable popup window. Tapping a row records its index,
 * makes that user current through the adapter, and closes the popup. Closing the popup in any way
 * reports the last recorded index to the listener.
 */
package com.welridor.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welridor.sdk.R;

public class UserListPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private final Context context;
    private ListView listView;
    private UserListAdapter adapter;
    private UserListAdapter.OnUserSelectedListener listener;
    /**
     * Starts at 0 and keeps the last tapped position, so a dismiss without any tap reports 0.
     */
    private int selectedIndex;

    public UserListPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setListener(UserListAdapter.OnUserSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The listener is told only after the window has closed, and only if one has been set.
        super.dismiss();
        if (listener != null) {
            listener.onSelected(selectedIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection runs before dismiss, so the listener receives the new index after the cache
        // already holds the new current user.
        selectAccount(position);
        dismiss();
    }

    /**
     * listView is created in the constructor, so this can be called any time after construction;
     * without an adapter, selectAccount records the index but changes no user.
     */
    public void setAdapter(UserListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.toa_layout_user_list, null);
        setContentView(contentView);
        // Focusable lets the popup take focus and key input while it is shown.
        setFocusable(true);
        listView = contentView.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    private void selectAccount(int position) {
        selectedIndex = position;
        if (adapter != null) {
            adapter.selectUser(position);
        }
    }
}
