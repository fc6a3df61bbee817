/*
 * Binds one ad unit's configuration into a read-only row: partner, id, ecpm, auto-reward seconds
 * and a bidding check box.
 */
package com.velsavan.ad.ui.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.ui.listview.ListItem;

public class AdunitItem extends ListItem {
    protected Adunit adunit;
    public AdunitItem(Adunit adunit) {
        this.adunit = adunit;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_adunit;
    }

    @Override
    public void updateViewContent(View view) {
        TextView partnerTV = view.findViewById(R.id.adunit_partner);
        TextView adunitIdTV = view.findViewById(R.id.adunit_id);
        TextView ecpmTV = view.findViewById(R.id.ecpm);
        CheckBox isBiddingChkBox = view.findViewById(R.id.isbidding);
        TextView autoRewardTV = view.findViewById(R.id.autoRewardAfterSeconds);

        partnerTV.setText(adunit.partner);
        String keyString = adunit.id;
        // A non-empty secondary id is appended after "@", so id 123 with secondary id 45 shows as
        // 123@45; a null or empty secondary id leaves the id alone.
        if(adunit.secondaryId != null && !adunit.secondaryId.isEmpty()){
            keyString += "@" + adunit.secondaryId;
        }

        adunitIdTV.setText(keyString);
        ecpmTV.setText(String.valueOf(adunit.ecpm));
        autoRewardTV.setText(String.valueOf(adunit.autoRewardAfterSeconds));
        isBiddingChkBox.setChecked(adunit.isBidding);
        // Disabled so the check box only displays isBidding and the user cannot change it.
        isBiddingChkBox.setEnabled(false);
    }
}
