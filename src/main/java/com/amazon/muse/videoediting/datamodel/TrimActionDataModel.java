/*
 * Trim settings: the inherited action name and time range, plus whether audio is kept.
 */
package com.amazon.muse.videoediting.datamodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class TrimActionDataModel extends VideoEditActionDataModel {
    private boolean audioOn;
}
