/*
 * Offers a modal drop-down list of the account names saved in AccountStore, anchored to a given
 * view. The constructor reads every stored account/password pair once and keeps the keys in
 * reverse of the map's iteration order. Picking a row sends that key and its stored value to the
 * SelectListener, then closes the popup.
 */
package com.zj.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.zj.R;
import com.zj.utils.db.AccountStore;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * key-value选择器
 */

public class KeyValuePopup extends ListPopupWindow {
    private Context context;
    /**
     * Shared by the adapter and the click handler, so a row position maps straight to a key. It is
     * filled only in the constructor and is not reloaded if the store changes later.
     */
    private List<String> keys = new ArrayList<>();

    public KeyValuePopup(Context context, View anchor, final SelectListener listener) {
        super(context);
        this.context = context;
        // 先以context初始化，再读取已存的键值对
        new AccountStore(this.context);
        final Map<String, String> map = AccountStore.queryAccounts();

        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        // 倒序取出所有key
        ListIterator<Map.Entry<String, String>> it = entries.listIterator(map.size());
        // listIterator(map.size()) starts past the last entry, so previous() walks backwards. For
        // example, entries iterated as A, B, C give keys C, B, A.
        while (it.hasPrevious()) {
            Map.Entry<String, String> entry = it.previous();
            keys.add(entry.getKey());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, keys);

        setAdapter(adapter);
        setAnchorView(anchor);
        setModal(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zjsdk_bg_popup_bg));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same keys list backs the adapter, so position picks the shown key and map
                // supplies its paired value as the password. dismiss runs after the listener
                // returns.
                listener.onSelected(keys.get(position), map.get(keys.get(position)));
                KeyValuePopup.this.dismiss();
            }
        });
    }

    public interface SelectListener {
        void onSelected(String account, String password);
    }
}
