/*
 * Section header for an ad instance group: the group's name goes to the SectionItem constructor,
 * but getTitle returns the group's debug title in its place.
 */
package com.velsavan.ad.ui.item;

import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.core.ui.listview.SectionItem;

public class AdInstanceGroupItem extends SectionItem {
    AdInstanceGroup group;

    public AdInstanceGroupItem(AdInstanceGroup group) {
        super(group.getName());
        this.group = group;
    }

    @Override
    protected String getTitle() {
        return group.getDebugTitle();
    }
}
