/*
 * Checks how the app's Gson turns the sample issue.json and small inline strings into the model.
 * Overlays become the subclass chosen by their type, and overlays or hit areas that cannot be
 * built come out as null entries. Sections, pages and layers keep back references, bounds and hit
 * areas, and issue metadata is read in two different shapes.
 */
package com.jalnodor.app.api.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssueMetadata;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.overlays.*;
import com.jalnodor.app.module.GsonProvider;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueJsonTest {

    /**
     * The same Gson the app builds, so the custom deserializers, including those for Section, Page
     * and Theme, are the ones tested.
     */
    private final Gson gson = new GsonProvider().get();

    private Issue sample() throws Exception {
        return gson.fromJson(new String(Files.readAllBytes(new File("stubs/channels/sample-channel/issues/101/issue.json").toPath()), "UTF-8"), Issue.class);
    }

    @Test
    public void overlaysBecomeTheClassOfTheirType() throws Exception {
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Section section : sample().getSections()) {
            for (Page page : section.getPageList()) {
                for (Overlay overlay : page.getOverlayList()) {
                    types.add(overlay.getClass());
                }
            }
        }
        // Overlays are gathered section by section and page by page, so this list fixes both the
        // order and the exact class of each overlay in the sample.
        assertEquals(Arrays.asList(WeblinkOverlay.class, IFrameOverlay.class, VideoOverlay.class, AudioOverlay.class,
                GalleryOverlay.class, EmailOverlay.class, EventOverlay.class,
                FormTextFieldOverlay.class, FormTextAreaOverlay.class, FormCheckboxOverlay.class, FormClearOverlay.class, FormSendOverlay.class,
                FormTextFieldOverlay.class, FormClearOverlay.class), types);

        String bounds = "\"zIndex\": 1, \"bounds\": {\"x\": 1, \"y\": 2, \"width\": 3, \"height\": 4}";
        // Three inputs give null rather than an exception: an unknown type, a known type with only
        // the common keys, and a weblink without bounds.
        assertNull(gson.fromJson("{\"type\": \"hologram\", " + bounds + "}", Overlay.class));
        assertNull(gson.fromJson("{\"type\": \"video\", " + bounds + "}", Overlay.class));
        assertNull(gson.fromJson("{\"type\": \"weblink\", \"zIndex\": 1, \"target\": \"http://x\"}", Overlay.class));
    }

    @Test
    public void sectionsPagesAndLayersWithHitAreasAndBackReferences() throws Exception {
        Issue issue = sample();
        Section travel = issue.getSections().get(0);
        // The Section and Page deserializers give the page its section; the section's issue must
        // be the parsed Issue itself.
        assertSame(issue, travel.getIssue());
        assertEquals("Where to go this spring", travel.getMetadata().getHeadline());
        Page page = travel.getPageList().get(0);
        assertSame(travel, page.getSection());
        Bounds weblink = page.getOverlayList().get(0).getBounds();
        assertEquals(Arrays.asList(10, 10, 130, 40), Arrays.asList(weblink.getX(), weblink.getY(), weblink.getWidth(), weblink.getHeight()));

        Layer layer = page.getLayerList().get(0);
        assertEquals("s1p1.png", layer.getSource());
        // The second hit area of the first layer carries its target id, the largest int as z
        // index, and its own bounds.
        HitAreaOverlay hitArea = layer.getHitAreaOverlayList().get(1);
        assertEquals("101-2-2", hitArea.getTargetId());
        assertEquals(Integer.MAX_VALUE, hitArea.getZIndex());
        assertEquals(Arrays.asList(160, 380, 130, 30), Arrays.asList(hitArea.getBounds().getX(), hitArea.getBounds().getY(),
                hitArea.getBounds().getWidth(), hitArea.getBounds().getHeight()));

        // A numeric index is read back as the string "2". A hit area with only an x key still
        // takes a slot in the list, as null.
        Layer malformed = gson.fromJson("{\"id\": \"l\", \"source\": \"s.png\", \"index\": 2, \"HitAreas\": [{\"x\": 1}]}", Layer.class);
        assertEquals("2", malformed.getIndex());
        assertEquals(1, malformed.getHitAreaOverlayList().size());
        assertNull(malformed.getHitAreaOverlayList().get(0));
    }

    @Test
    public void issueMetadataHasTwoShapes() {
        // One shape carries resourcesBasePath and no title; the other carries dates, read the way
        // Timestamp.valueOf reads them into milliseconds, along with id and title. In each shape
        // the keys of the other stay null.
        IssueMetadata base = gson.fromJson("{\"orientation\": \"Landscape\", \"resourcesBasePath\": \"res/\"}", IssueMetadata.class);
        assertEquals("res/", base.getResourcesBasePath());
        assertEquals("Landscape", base.getOrientation());
        assertNull(base.getTitle());

        IssueMetadata full = gson.fromJson("{\"orientation\": \"Portrait\", \"created\": \"2026-11-01 10:00:00\", \"modified\": \"2026-11-02 09:30:00\","
                + " \"description\": \"d\", \"id\": 7, \"title\": \"t\"}", IssueMetadata.class);
        assertEquals(Timestamp.valueOf("2026-11-01 10:00:00").getTime(), full.getCreated());
        assertEquals(Timestamp.valueOf("2026-11-02 09:30:00").getTime(), full.getModified());
        assertEquals(7, full.getId());
        assertEquals("t", full.getTitle());
        assertNull(full.getResourcesBasePath());
    }
}
