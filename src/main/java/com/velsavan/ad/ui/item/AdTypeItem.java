/*
 * List row that turns one ad type on or off. Each bind sets the title, sets the switch from
 * AdManager's current enabled state, then attaches a listener that writes changes back.
 */
package com.velsavan.ad.ui.item;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

public class AdTypeItem extends ListItem {
    private String adType;
    public AdTypeItem(String adType) {
        this.adType = adType;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_adtype;
    }

    @Override
    public void updateViewContent(View view) {
        TextView tv = view.findViewById(R.id.listitem_title);
        tv.setText(this.adType);

        Switch isEnableSwitch = view.findViewById(R.id.listitem_adtype_enabled);
        // The checked state is set before this row's listener is attached, so binding does not
        // call setAdTypeEnabled for this ad type.
        isEnableSwitch.setChecked(AdManager.getInstance().isAdTypeEnabled(adType));
        isEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdManager.getInstance().setAdTypeEnabled(adType, isChecked);
            }
        });
    }
}
