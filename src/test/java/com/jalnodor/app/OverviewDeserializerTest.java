/*
 * Checks the Gson built by GsonProvider when it reads a channel overview and issue previews. An
 * error code in the overview throws JalnodorApiException. Malformed issues, media and sort entries
 * each follow their own rule, and missing fields get defaults. preview builds one valid preview
 * object, and each test removes or replaces parts of its text.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.jalnodor.app.api.impl.JalnodorApiException;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.module.GsonProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverviewDeserializerTest {

    private final Gson gson = new GsonProvider().get();

    private static String preview(int id, String more) {
        // more is placed just before the closing brace, so a non-empty value must start with a
        // comma.
        return "{\"id\": " + id + ", \"title\": \"T" + id + "\", \"description\": \"D\", \"tags\": \"A\", \"active\": 1,"
                + " \"published\": \"2026-11-01 10:00:00\", \"updated\": \"2026-11-02 10:00:00\", \"sort_id\": " + id + more + "}";
    }

    private IssuePreview parse(String json) {
        return gson.fromJson(json, IssuePreview.class);
    }

    @Test
    public void anErrorCodeIsThrownInsteadOfTheOverview() {
        try {
            // The error field must throw with its code even though issues are present. fail() runs
            // only if nothing is thrown.
            gson.fromJson("{\"error\": 5003, \"issues\": [" + preview(1, "") + "]}", Channel.class);
            fail();
        } catch (JalnodorApiException e) {
            assertEquals(5003, e.getErrorCode());
        }
    }

    @Test
    public void malformedPreviewsStayAsNullsMalformedMediaAreDroppedAndSortedIssuesOverrideSortIds() {
        // issues holds a full preview, one without a title, the bare number 7 and another full
        // preview. The title-less one stays as null and the 7 is dropped, leaving 3. Only the
        // first media entry, with a channel and a valid date, is kept, and its missing url becomes
        // "". For id 3 the later sort entry, 11, wins, the id-less entry is ignored, and issue 1
        // keeps its own sort_id 1.
        String json = "{\"issues\": [" + preview(1, "") + ", " + preview(2, "").replace("\"title\": \"T2\",", "") + ", 7, " + preview(3, "") + "],"
                + " \"media\": [{\"id\": 4, \"channel\": \"tok\", \"updated\": \"2026-11-01 10:00:00\"},"
                + " {\"id\": 5, \"url\": \"u\", \"updated\": \"2026-11-01 10:00:00\"}, {\"id\": 6, \"channel\": \"x\", \"updated\": \"today\"}],"
                + " \"sorted_issues\": [{\"id\": 3, \"sort_id\": 10}, {\"id\": 3, \"sort_id\": 11}, {\"sort_id\": 12}]}";
        Channel channel = gson.fromJson(json, Channel.class);
        List<IssuePreview> issues = channel.getIssuePreviewList();
        assertEquals(3, issues.size());
        assertNull(issues.get(1));
        assertEquals(1, issues.get(0).getSorting());
        assertEquals(11, issues.get(2).getSorting());
        assertEquals(1, channel.getChannelMediaList().size());
        assertEquals("", channel.getChannelMediaList().get(0).getUrl());
        assertEquals("tok", channel.getChannelToken());

        // An empty object gives an empty issue list and an empty token, not nulls.
        Channel empty = gson.fromJson("{}", Channel.class);
        assertEquals(0, empty.getIssuePreviewList().size());
        assertEquals("", empty.getChannelToken());
    }

    @Test
    public void subscriptionIsTrueForTrueTAndYOnly() {
        // The JSON value true and the strings "true", "T", "y" and "Y" count as subscribed. false,
        // other letters, the number 1, null and an absent field do not. Each value is the
        // assertion message.
        String[] subscribed = {"true", "\"true\"", "\"T\"", "\"y\"", "\"Y\""};
        String[] not = {"false", "\"f\"", "\"n\"", "1", "null"};
        for (String value : subscribed) {
            assertEquals(value, true, parse(preview(1, ", \"subscription\": " + value)).isSubscription());
        }
        for (String value : not) {
            assertEquals(value, false, parse(preview(1, ", \"subscription\": " + value)).isSubscription());
        }
        assertEquals(false, parse(preview(1, "")).isSubscription());
    }

    @Test
    public void previewFieldRules() {
        // A null tags value becomes "", and the missing url and thumbnail also become "". active 1
        // reads true and 2 reads false. A preview with no tags field, or with a date lacking its
        // time, parses to null.
        IssuePreview preview = parse(preview(1, "").replace("\"A\"", "null"));
        assertEquals("", preview.getTags());
        assertEquals("", preview.getUrl());
        assertEquals("", preview.getThumbnail());
        assertEquals(true, preview.isActive());
        assertEquals(false, parse(preview(1, "").replace("\"active\": 1", "\"active\": 2")).isActive());
        assertNull(parse(preview(1, "").replace("\"tags\": \"A\",", "")));
        assertNull(parse(preview(1, "").replace("2026-11-01 10:00:00", "2026-11-01")));
    }
}
