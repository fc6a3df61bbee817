/*
 * Binds a partner name to AdPartnerDebugSwitch. The state is read from the switch when the row is
 * built, and each toggle is written back at once. addPartners fills rows from AdConfigManager's
 * partner list, all sharing the partner manager's one debug switch. The superclass binds the
 * state, and this class adds the label.
 */
package com.velsavan.ad.ui.item;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerDebugSwitch;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.core.ui.listview.ListItem;

import java.util.List;

/**
 * Switch row of one partner's AdPartnerDebugSwitch: switched off, the partner makes no ads
 * outside production.
 */
public class PartnerSwitchItem extends BannerSwitchItem {
    String partnerName;

    public PartnerSwitchItem(final AdPartnerDebugSwitch debugSwitch, final String partnerName) {
        // The listener captures debugSwitch and partnerName, so the row writes to the same switch
        // entry it read from.
        super(debugSwitch.getSwitchState(partnerName), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                debugSwitch.setSwitchState(partnerName, isChecked);
            }
        });
        this.partnerName = partnerName;
    }

    /**
     * Adds one row per partner of the config.
     */
    public static void addPartners(List<ListItem> items) {
        AdPartnerDebugSwitch debugSwitch = AdManager.getInstance().getPartnerManager().getDebugSwitch();
        for (AdPartner partner : AdConfigManager.getInstance().getAdPartnerList()) {
            // Only the name is used, so a partner listed twice gets two rows driving the same
            // switch state.
            items.add(new PartnerSwitchItem(debugSwitch, partner.name));
        }
    }

    @Override
    public void updateViewContent(View view) {
        // Super binds the state first; the label is then set on the same switch view.
        super.updateViewContent(view);
        ((Switch) view.findViewById(R.id.listitem_bannerswitch)).setText(partnerName);
    }
}
