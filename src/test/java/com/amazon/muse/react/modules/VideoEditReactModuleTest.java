/*
 * Runs the video-edit React module end to end under Robolectric. A real VideoEditController chain
 * applies edits, given as JSON, to a generated MP4, and the module settles a JsPromise that each
 * test waits on. The workflow given to the module forwards every call to a real
 * PublishStoryWorkflow, so folder handling still takes place. It also records each workflowId
 * passed to editComplete in editsCompleted. The tests cover a trim that writes into the workflow's
 * publish folder and deletes the source, rejections for an unknown action and for a missing file,
 * and an empty edit list that resolves with the source path.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.publish.PublishStoryEndState;
import com.amazon.muse.publish.PublishStoryWorkflow;
import com.amazon.muse.react.JsPromise;
import com.amazon.muse.videoediting.TestMp4;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;
import com.facebook.react.bridge.ReactApplicationContext;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoEditReactModuleTest {
    /**
     * Shared by the anonymous workflow and the assertions. JUnit builds a new test instance for
     * each test method, so the list starts empty in every test.
     */
    private final List<String> editsCompleted = new ArrayList<>();
    private Application app;
    private VideoEditReactModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's workflow, counting the edit steps it is told of.
        IPublishStoryWorkflow workflow = new IPublishStoryWorkflow() {
            // This inner field named app hides the outer Application field, so the outer one has
            // to be reached as VideoEditReactModuleTest.this.app.
            private final IPublishStoryWorkflow app = new PublishStoryWorkflow(VideoEditReactModuleTest.this.app);

            @Override
            public void init(String workflowId) {
                app.init(workflowId);
            }

            @Override
            public void editComplete(String workflowId) {
                // Records each id in the order the calls arrive, then passes the call on so the
                // real workflow still does its own work.
                editsCompleted.add(workflowId);
                app.editComplete(workflowId);
            }

            @Override
            public void complete(String workflowId, String storyId, PublishStoryEndState endState) {
                app.complete(workflowId, storyId, endState);
            }
        };
        // Built as MuseReactPackage builds it, with the controller chain of ApplicationModule.
        module = new VideoEditReactModule(new ReactApplicationContext(app),
                new VideoEditController(new VideoEditorFactory(new VideoTrimmer())), workflow);
    }

    @Test
    public void trimWritesAShorterClipIntoThePublishFolder() throws Exception {
        // The source is written to the cache directory, outside the publish folder, so the result
        // can be told apart from it.
        File source = TestMp4.write(new File(app.getCacheDir(), "recording.mp4"), 30);

        JsPromise promise = new JsPromise();
        // Asks for a TRIM from 1300 ms to 1600 ms with audio kept. deleteAfterProcessing is true,
        // so the module should remove the source once the clip exists.
        module.processVideo("wf1", source(source, true),
                "[{\"editAction\":\"TRIM\",\"startTimeMs\":1300,\"endTimeMs\":1600,\"audioOn\":true}]",
                promise);

        // await returns the value the promise resolved with, here the clip's path as a String.
        File clip = new File((String) promise.await());
        // Canonical files are compared so that differently spelled paths to the same directory
        // still count as equal.
        assertEquals(new File(app.getFilesDir(), "publish/wf1").getCanonicalFile(),
                clip.getParentFile().getCanonicalFile());
        Movie movie = MovieCreator.build(clip.getPath());
        // Two tracks with the same sample count each show that the trim cut the video and audio
        // tracks alike.
        assertEquals(2, movie.getTracks().size());
        for (Track track : movie.getTracks()) {
            assertEquals(11, track.getSamples().size());
        }
        // deleteAfterProcessing was true and the trim succeeded, so the source is gone.
        assertFalse(source.exists());
        // Exactly one completed edit was reported, for wf1.
        assertEquals(Collections.singletonList("wf1"), editsCompleted);

        // Completing the workflow removes its folder with the clip.
        new PublishStoryWorkflow(app).complete("wf1", "story1", PublishStoryEndState.SUCCESS);
        // The clip sits in publish/wf1, so completing wf1 with SUCCESS removes it. A new
        // PublishStoryWorkflow can do this because the folder is found from the workflow id alone.
        assertFalse(clip.exists());
    }

    @Test
    public void aFailedEditRejectsAndKeepsTheSource() throws Exception {
        File source = TestMp4.write(new File(app.getCacheDir(), "recording.mp4"), 30);

        JsPromise promise = new JsPromise();
        module.processVideo("wf2", source(source, true),
                "[{\"editAction\":\"BLUR\",\"startTimeMs\":0,\"endTimeMs\":1000}]", promise);
        // awaitRejection returns the rejection code, here the name of the exception raised for the
        // BLUR action.
        assertEquals("IllegalArgumentException", promise.awaitRejection());

        promise = new JsPromise();
        // This file was never written and deleteAfterProcessing is false, so the rejection can
        // only come from the missing input.
        module.processVideo("wf2", source(new File(app.getCacheDir(), "missing.mp4"), false),
                "[{\"editAction\":\"TRIM\",\"startTimeMs\":0,\"endTimeMs\":1000}]", promise);
        assertEquals("FileNotFoundException", promise.awaitRejection());

        // No edit: the source itself is the result and stays.
        promise = new JsPromise();
        // The source survived the failed BLUR call, which is why it can be passed again here.
        module.processVideo("wf2", source(source, true), "[]", promise);
        assertEquals(source.getPath(), promise.await());
        assertTrue(source.exists());
        // Only this last call reports a completed edit. Neither rejection reached editComplete.
        assertEquals(Collections.singletonList("wf2"), editsCompleted);
    }

    /**
     * Builds the JSON object the module reads as its source, holding the video path and the delete
     * flag.
     */
    private static String source(File video, boolean deleteAfterProcessing) {
        return "{\"videoPath\":\"" + video.getPath() + "\",\"deleteAfterProcessing\":" + deleteAfterProcessing + "}";
    }
}
