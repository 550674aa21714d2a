package com.jalnodor.app.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IssueFilesTest {

    @Test
    public void unpackMakesFoldersAndSkipsEntriesOutsideTheIssueFolderAndMacMetadata() throws Exception {
        File issue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tok/101");
        issue.mkdirs();
        String path = issue.getPath() + "/";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path + "1.zip"))) {
            for (String name : new String[] {"../outside.png", "__MACOSX/._p1.png", "pages/", "pages/p1.png", "p2.png", "media/a.m4a"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        assertTrue(GetIssueFilesAsyncTask.unpackZip(path, "1.zip"));
        assertFalse(new File(issue.getParentFile(), "outside.png").exists());
        assertFalse(new File(issue, "__MACOSX").exists());
        assertEquals("pages/p1.png".length(), new File(issue, "pages/p1.png").length());
        assertTrue(new File(issue, "p2.png").exists());
        assertTrue(new File(issue, "media/a.m4a").exists());
    }

    @Test
    public void pathsOfChannelsIssuesAndFileNames() {
        Context context = RuntimeEnvironment.getApplication();
        String files = context.getFilesDir().toString();
        assertEquals(files + "/tok/", Paths.buildChannelPath(context, "tok"));
        assertEquals(files + "/tok/101/", Paths.buildIssuePath(context, "tok", 101));
        assertEquals("video.mp4", Paths.extractFileName("http://h/files/video.mp4?v=2&t=1", "/"));
        assertEquals("cover.png", Paths.extractFileName("http://h/files/cover.png", "/"));
    }
}
