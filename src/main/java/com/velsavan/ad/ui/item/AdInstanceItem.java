/*
 * Extends the ad unit row with an instance's live state. The parent binds the partner, id and ecpm
 * of adInstance.adunit, then a status line shows the showing, loading and ready flags read at bind
 * time.
 */
package com.velsavan.ad.ui.item;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.AdInstance;

public class AdInstanceItem extends AdunitItem {
    AdInstance adInstance;

    public AdInstanceItem(AdInstance adInstance){
        super(adInstance.adunit);
        this.adInstance = adInstance;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_adinstance;
    }

    @Override
    public void updateViewContent(View view) {
        super.updateViewContent(view);

        TextView statusView = view.findViewById(R.id.status);

        statusView.setText(" isShowing:" + adInstance.isShowing() + " isLoading: " + adInstance.isLoading() + " isReady: " + adInstance.isReady());
    }
}
