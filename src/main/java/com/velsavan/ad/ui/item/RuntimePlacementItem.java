/*
 * Same row as PlacementItem, but a click opens the runtime placement destination and passes adType
 * and adSlot, the keys ZenAdRuntimePlacementFragment reads in onViewCreated.
 */
package com.velsavan.ad.ui.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.Placement;

public class RuntimePlacementItem extends PlacementItem {
    public RuntimePlacementItem(Placement placement) {
        super(placement);

        this.setEnabled(true);
    }

    @Override
    public void onItemClick(Context context, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("adType", placement.getAdType());
        bundle.putString("adSlot", placement.getSlot());
        Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_runtime_placement, bundle);
    }
}
