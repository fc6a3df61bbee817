/*
 * Row that shows this device as Build.DEVICE(Build.MODEL), for example "device(model)", next to a
 * check box bound to BadDeviceManager's enabled flag.
 */
package com.velsavan.ad.ui.item;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.core.ui.listview.ListItem;

public class BadDeviceItem extends ListItem {
    public BadDeviceItem() {
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_baddevicemgr;
    }

    @Override
    public void updateViewContent(View view) {
        TextView tv = view.findViewById(R.id.device_id);
        tv.setText(String.format("%s(%s)", Build.DEVICE,Build.MODEL));

        CheckBox isEnableBox = view.findViewById(R.id.baddevicemgr_isenabled);
        // Set before the listener is attached, so binding does not write the value back.
        isEnableBox.setChecked(BadDeviceManager.getInstance().isEnabled());
        isEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes only when the value differs, so a check change that already matches the
                // manager's state makes no setEnabled call.
                if(BadDeviceManager.getInstance().isEnabled() != isChecked) {
                    BadDeviceManager.getInstance().setEnabled(isChecked);
                }
            }
        });
    }
}
