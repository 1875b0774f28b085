/*
 * Segment-table operations beyond the inherited inserts: lookup by package and capture mode, a
 * length update for one segment, and two deletions by id set.
 */
package com.amazon.muse.gamerecall.db;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;

import java.util.List;
import java.util.Set;

public interface SegmentMetadataDao extends MuseDao<SegmentMetadata> {

    List<SegmentMetadata> selectByPackageAndMode(String packageId, CaptureMode captureMode);

    void updateVideoLength(Long segmentId, long length);

    void deleteN(Set<Long> segmentIds);

    void deleteNDash(Set<Long> segmentIds, String packageId);

}
