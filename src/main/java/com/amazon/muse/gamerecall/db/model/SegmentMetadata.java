/*
 * Wraps a BasicMetadata for one recorded segment with start and end times, an optional video id
 * and a videoGenerated flag, and orders segments by creation time.
 */
package com.amazon.muse.gamerecall.db.model;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class SegmentMetadata implements Comparable<SegmentMetadata> {

    private long id;

    private BasicMetadata metadata;

    /**
     * Boxed so that null can mean no video is assigned; the builder never sets this field or id.
     */
    private Long videoId = null;

    private boolean videoGenerated;
    private Date startTimeStamp;
    private Date endTimeStamp;

    @Builder
    public SegmentMetadata(BasicMetadata metadata, boolean videoGenerated, Date startTimeStamp, Date endTimeStamp) {
        this.metadata = metadata;
        this.videoGenerated = videoGenerated;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
    }

    // newest first: segments created later sort before older ones
    @Override
    public int compareTo(SegmentMetadata that) {
        // A segment created 5 s after another returns -1 against it, so it sorts first; a null
        // metadata or createdDate throws NullPointerException here.
        if (this.getMetadata().getCreatedDate().before(that.getMetadata().getCreatedDate())) {
            return 1;
        }

        if (this.getMetadata().getCreatedDate().after(that.getMetadata().getCreatedDate())) {
            return -1;
        }

        return 0;
    }
}
