package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.R;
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
    private LinearLayout items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.social_debug_list, container, false);
        items = root.findViewById(R.id.social_debug_items);
        showProperties();
        return root;
    }

    private List<ZenListProperty> getProperties() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey("loginType")) {
            return LoginManager.getInstance().getDebugItems();
        }
        LoginInstance instance = LoginManager.getInstance()
                .getLoginInstance(SocialConstant.LoginPlatform.fromInt(args.getInt("loginType")));
        return instance == null ? new ArrayList<ZenListProperty>() : instance.getDebugProperties();
    }

    private void showProperties() {
        items.removeAllViews();
        for (final ZenListProperty property : getProperties()) {
            View row = getLayoutInflater().inflate(R.layout.social_debug_item, items, false);
            ((TextView) row.findViewById(R.id.social_item_title)).setText(property.title);
            ((TextView) row.findViewById(R.id.social_item_detail)).setText(property.detail);
            Button button = row.findViewById(R.id.social_item_button);
            if (property.onClick == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(property.buttonTitle);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        property.onClick.call(v, null);
                        // The callable may change what the properties show (login, logout).
                        if (isAdded() && getView() != null) {
                            showProperties();
                        }
                    }
                });
            }
            items.addView(row);
        }
    }
}
