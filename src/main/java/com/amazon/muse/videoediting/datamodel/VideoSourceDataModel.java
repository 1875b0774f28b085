/*
 * Source video path, thumbnail path and a delete-after-processing flag, exposed through Lombok
 * getters.
 */
package com.amazon.muse.videoediting.datamodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class VideoSourceDataModel {
    String videoPath;
    String thumbnailPath;
    boolean deleteAfterProcessing;
}
