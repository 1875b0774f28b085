/*
 * Maps each video edit action to the data model class that holds its parameters, and getDataModel
 * returns that class.
 */
package com.amazon.muse.videoediting;

import com.amazon.muse.videoediting.datamodel.TrimActionDataModel;
import com.amazon.muse.videoediting.datamodel.VideoEditActionDataModel;

public enum VideoEditAction {
    TRIM(TrimActionDataModel.class),
    /**
     * This semicolon ends the constant list, so each new action goes above it with its own data
     * model class.
     */
    ;

    private Class<? extends VideoEditActionDataModel> dataModel;

    VideoEditAction(Class<? extends VideoEditActionDataModel> dataModel) {
        this.dataModel = dataModel;
    }

    public Class<? extends VideoEditActionDataModel> getDataModel() {
        return dataModel;
    }
}
