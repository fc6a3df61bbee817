/*
 * Holds one configured event name and the recorders it is sent to. addRecorder appends without
 * checking for duplicates, so adding the same recorder twice makes that provider receive the event
 * twice.
 */
package com.velsavan.tracking.model.po;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of "events" in tracking_config.json: the event name and its recorders. The no-arg
 * constructor lets Gson keep an empty recorderGroup when the key is absent.
 */
public class TKEventModel {
    public String name;
    public List<TKEventRecorderModel> recorderGroup = new ArrayList<>();

    public TKEventModel() {
    }

    public TKEventModel(String name) {
        this.name = name;
    }

    public void addRecorder(TKEventRecorderModel recorderModel) {
        recorderGroup.add(recorderModel);
    }
}
