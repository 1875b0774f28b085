/*
 * Tests MuseDatabase through its DAOs on a Room database held in memory, which is built with each
 * test instance and closed after each test. Rows go in through the builders and come back filtered
 * by package and capture mode, with the mode, codecs, length and dates read back as they were
 * written, including null mode and audio codec.
 */
package com.amazon.muse.gamerecall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import com.amazon.muse.gamerecall.AudioMIMEType;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuseDatabaseTest {

    /**
     * In memory, so each test instance starts empty; main-thread queries are allowed because the
     * tests call the DAOs directly on the test thread.
     */
    private final MuseDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
            MuseDatabase.class).allowMainThreadQueries().build();

    @After
    public void close() {
        db.close();
    }

    @Test
    public void segmentsComeBackByPackageAndModeWithTheirTypes() {
        SegmentMetadataDao dao = db.segmentDao();
        // insert returns the new row id, used below to update the row and to check which row a
        // query returns.
        long recall = dao.insert(segment("com.game", CaptureMode.RECALL));
        long video = dao.insert(segment("com.game", CaptureMode.VIDEO));
        dao.insert(segment("com.other", CaptureMode.RECALL));
        // Rows are built with length -1, so reading 4000 shows the update reached this row.
        dao.updateVideoLength(recall, 4000);

        List<SegmentMetadata> rows = dao.selectByPackageAndMode("com.game", CaptureMode.RECALL);
        // Only the RECALL row of com.game matches: the VIDEO row and the other package's row are
        // filtered out.
        assertEquals(1, rows.size());
        assertEquals(recall, rows.get(0).getId());
        BasicMetadata metadata = rows.get(0).getMetadata();
        assertEquals(CaptureMode.RECALL, metadata.getCaptureMode());
        assertEquals(AudioMIMEType.AAC, metadata.getAudioCodec());
        assertEquals(VideoMIMEType.H_264, metadata.getVideoCodec());
        assertEquals(4000, metadata.getLength());
        // The created date comes back equal to the Date(1000) the row was built with.
        assertEquals(new Date(1000), metadata.getCreatedDate());

        rows = dao.selectByPackageAndMode("com.game", CaptureMode.VIDEO);
        assertEquals(video, rows.get(0).getId());
        assertEquals(CaptureMode.VIDEO, rows.get(0).getMetadata().getCaptureMode());
    }

    @Test
    public void aClipWithoutModeOrAudioReadsBackWithout() {
        CaptureMetadataDao dao = db.captureDao();
        // Built without a capture mode, and the audio codec is then cleared too, so both columns
        // are stored as null.
        BasicMetadata metadata = metadata("com.game", null);
        metadata.setAudioCodec(null);
        long id = dao.insert(CaptureMetadata.builder().metadata(metadata).build());

        CaptureMetadata row = dao.selectByPackage("com.game").get(0);
        assertEquals(id, row.getId());
        assertNull(row.getMetadata().getCaptureMode());
        assertNull(row.getMetadata().getAudioCodec());
        assertEquals(VideoMIMEType.H_264, row.getMetadata().getVideoCodec());

        dao.delete(id);
        // Deleting by the returned id leaves the table empty, so the one row was removed.
        assertTrue(dao.selectAll().isEmpty());
    }

    private static SegmentMetadata segment(String packageId, CaptureMode mode) {
        return SegmentMetadata.builder().metadata(metadata(packageId, mode)).startTimeStamp(new Date(1000)).build();
    }

    /**
     * Every row shares the identifier, codecs, unfinished length and created date; only package
     * and mode vary.
     */
    private static BasicMetadata metadata(String packageId, CaptureMode mode) {
        return BasicMetadata.builder().packageId(packageId).captureMode(mode).identifier("segment.mp4")
                .videoCodec(VideoMIMEType.H_264).audioCodec(AudioMIMEType.AAC).length(-1)
                .createdDate(new Date(1000)).build();
    }
}
