/*
 * Shows login debug information as a ListView built in code. Without a "loginType" argument it
 * lists LoginManager's own debug items; with one, it looks up that platform's instance and lists
 * its properties, or nothing if no instance is registered. Each property becomes a subtitle row,
 * plus a button row when it has a click callable. Pressing the button runs the callable and then
 * rebuilds the whole list, so changed values appear.
 */
package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.login.LoginInstance;
import com.velsavan.social.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Both destinations of SocialDebugActivity's navigation: the list of registered login instances,
 * or, with a "loginType" argument, the debug properties of that instance.
 */
public class LoginDebugFragment extends Fragment {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list must exist before showProperties runs, because it fills the list's adapter; a
        // new list is made on every onCreateView.
        list = new ListView(inflater.getContext());
        showProperties();
        return list;
    }

    private List<ZenListProperty> getProperties() {
        Bundle args = getArguments();
        // A missing argument bundle and a bundle without the key both give the top-level list.
        if (args == null || !args.containsKey("loginType")) {
            return LoginManager.getInstance().getDebugItems();
        }
        LoginInstance instance = LoginManager.getInstance()
                .getLoginInstance(SocialConstant.LoginPlatform.fromInt(args.getInt("loginType")));
        // An unregistered platform yields an empty list instead of a null dereference.
        return instance == null ? new ArrayList<ZenListProperty>() : instance.getDebugProperties();
    }

    private void showProperties() {
        List<ListItem> items = new ArrayList<>();
        for (final ZenListProperty property : getProperties()) {
            items.add(new BasicInfoItem(property.title, property.detail, BasicInfoItem.BasicInfoStyle.SubTitle));
            if (property.onClick != null) {
                items.add(new ButtonItem(property.buttonTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        property.onClick.call(v, null);
                        // The callable may change what the properties show (login, logout).
                        if (isAdded()) {
                            // The callable runs first and may have removed this fragment, so the
                            // rebuild is skipped once it is no longer added.
                            showProperties();
                        }
                    }
                }));
            }
        }
        list.setAdapter(new ZenListViewAdapter(items, list.getContext()));
    }
}
