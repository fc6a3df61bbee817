/*
 * Walks a group's units one by one. cacheAllInstance restarts at the first unit, and each load
 * failure resumes the walk. next is the index of the unit to try next and is shared by both paths.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Loads its units one at a time in the listed order: the next one only when a load fails.
 */
public class AdInstanceGroupSequential extends AdInstanceGroup {
    private int next;

    public AdInstanceGroupSequential(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }

    @Override
    protected void cacheAllInstance() {
        next = 0;
        cacheNext();
    }

    private void cacheNext() {
        while (next < adInstanceList.size()) {
            AdInstance instance = adInstanceList.get(next++);
            // The walk stops at the first unit that passes both placement checks and whose
            // checkAndCache returns null. When every unit has been passed, next equals the list
            // size, and later failures do nothing until a new round. E.g. with three units, a
            // failure of unit 0 moves on to unit 1.
            if (getPlacement().checkAdInstanceCacheable(instance) && !getPlacement().hasCachedAdInstance(instance)
                    && instance.checkAndCache() == null) {
                return;
            }
        }
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, AdError error) {
        super.onAdLoadFailed(instance, error);
        cacheNext();
    }

    @Override
    protected boolean isSequentialGroup() {
        return true;
    }
}
