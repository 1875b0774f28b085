/*
 * Abstract base for edit actions: an action name plus start and end times in milliseconds.
 */
package com.amazon.muse.videoediting.datamodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public abstract class VideoEditActionDataModel {
    private String editAction;
    private double startTimeMs;
    private double endTimeMs;
}
