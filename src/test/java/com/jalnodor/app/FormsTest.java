/*
 * Tests the form overlays in the second section of issue 101. The first form page holds a name
 * field, a comment area and a newsletter checkbox at overlay indexes 0 to 2, a page clear at 3 and
 * a send at 4. The second page holds an e-mail field at 0 and a clear at 1. openIssue101 runs
 * before each test and fills the activity field. The helpers click and send build send and clear
 * overlays in code and wire them to a chosen page and the current fragment. The helpers values and
 * fill read and write the overlay models directly, with no views.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.overlays.FormCheckboxOverlay;
import com.jalnodor.app.model.overlays.FormClearOverlay;
import com.jalnodor.app.model.overlays.FormSendOverlay;
import com.jalnodor.app.model.overlays.FormTextAreaOverlay;
import com.jalnodor.app.model.overlays.FormTextFieldOverlay;
import com.jalnodor.app.model.overlays.Overlay;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTestSupport {

    private IssueActivity activity;

    @Before
    public void openIssue101() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        activity = openIssue(channel, 101);
    }

    private static TextView text(PageFragment page, int index) {
        // Overlay views keep the order of the page's overlay list, so index n here is overlay n of
        // the page.
        return (TextView) page.getOverlayViews().get(index);
    }

    /** Clicks a form overlay made with the given content on the given page. */
    private View click(Overlay overlay, Page page) {
        PageFragment fragment = activity.getCurrentPageFragment();
        overlay.setPage(page);
        // Any overlay that is not a send is cast to FormClearOverlay, so this helper works only
        // for these two types.
        if (overlay instanceof FormSendOverlay) {
            ((FormSendOverlay) overlay).setFragment(fragment);
        } else {
            ((FormClearOverlay) overlay).setFragment(fragment);
        }
        View view = overlay.createOverlayView(activity, activity);
        view.performClick();
        return view;
    }

    /** Sends the forms of the given content from the given page; gives the labels posted. */
    private String send(String content, Page page) {
        // Counting the posts already made lets send pick out just the new form at index sent, even
        // after earlier sends in the same test.
        int sent = service.getForms().size();
        // The content string picks what is sent: "page", "section" or "all", as
        // sendTakesTheFieldsOfThePageTheSectionOrAll shows.
        click(new FormSendOverlay(0, null, content, "forms@example.org"), page);
        waitFor(() -> service.getForms().size() > sent);
        StringBuilder labels = new StringBuilder();
        JsonObject form = JsonParser.parseString(service.getForms().get(sent)).getAsJsonObject();
        for (JsonElement field : form.getAsJsonArray("forms")) {
            // Labels are joined by spaces and trimmed, so a post with no fields gives "".
            labels.append(field.getAsJsonObject().get("label").getAsString()).append(' ');
        }
        return labels.toString().trim();
    }

    /** The values of the issue's form fields, in page order. */
    private static String values(Page anyPage) {
        StringBuilder values = new StringBuilder();
        // This always walks section index 1, whatever page is passed, so it reports every form
        // field of the issue. Each value is followed by '|', for example "Ann|Soup|true|…|".
        for (Page page : anyPage.getSection().getIssue().getSections().get(1).getPageList()) {
            for (Overlay overlay : page.getOverlayList()) {
                if (overlay instanceof FormTextFieldOverlay) {
                    values.append(((FormTextFieldOverlay) overlay).getText()).append('|');
                } else if (overlay instanceof FormTextAreaOverlay) {
                    values.append(((FormTextAreaOverlay) overlay).getText()).append('|');
                } else if (overlay instanceof FormCheckboxOverlay) {
                    values.append(((FormCheckboxOverlay) overlay).isChecked()).append('|');
                }
            }
        }
        return values.toString();
    }

    private static void fill(Page anyPage) {
        // Overlays are set by list index: the first form page's 0 to 2 are text field, text area
        // and checkbox, and the second page's 0 is the e-mail field.
        List<Page> pages = anyPage.getSection().getIssue().getSections().get(1).getPageList();
        ((FormTextFieldOverlay) pages.get(0).getOverlayList().get(0)).setText("Ann");
        ((FormTextAreaOverlay) pages.get(0).getOverlayList().get(1)).setText("Soup");
        ((FormCheckboxOverlay) pages.get(0).getOverlayList().get(2)).setChecked(true);
        ((FormTextFieldOverlay) pages.get(1).getOverlayList().get(0)).setText("ann@example.org");
    }

    @Test
    public void formsKeepTheirInputAcrossPagesAndAreSentToTheService() {
        // Typing into views and then moving to 101-2-2 and back checks that view input reaches the
        // models, so a rebuilt fragment shows it again.
        PageFragment page = showLayer(activity, "101-2-1");
        text(page, 0).setText("Ann");
        text(page, 1).setText("Soup");
        // A click on index 2 ticks the newsletter checkbox.
        page.getOverlayViews().get(2).performClick();
        text(showLayer(activity, "101-2-2"), 0).setText("ann@example.org");

        page = showLayer(activity, "101-2-1");
        assertEquals("Ann", text(page, 0).getText().toString());
        assertEquals("Soup", text(page, 1).getText().toString());
        assertTrue(((CheckBox) page.getOverlayViews().get(2)).isChecked());
        // The send at index 4 posts one form holding the fields of both form pages.
        page.getOverlayViews().get(4).performClick();
        waitFor(() -> service.getForms().size() == 1);

        JsonObject form = JsonParser.parseString(service.getForms().get(0)).getAsJsonObject();
        assertEquals("forms@example.org", form.get("recipient").getAsString());
        assertEquals(activity.getString(R.string.app_name), form.get("appname").getAsString());
        assertEquals("101", form.get("issue").getAsString());
        // Fields appear in page order, and a ticked checkbox is posted as the value YES.
        assertEquals("[{\"label\":\"name\",\"value\":\"Ann\"},{\"label\":\"comment\",\"value\":\"Soup\"},"
                + "{\"label\":\"newsletter\",\"value\":\"YES\"},{\"label\":\"email\",\"value\":\"ann@example.org\"}]",
                form.get("forms").toString());
    }

    @Test
    public void formInputIsKeptWhenThePageIsParceled() {
        Page page = showLayer(activity, "101-2-1").getPage();
        fill(page);
        Parcel parcel = Parcel.obtain();
        // Writing the page and reading it back from position 0 yields a new Page. Input that
        // survives this is part of the parcelled state.
        parcel.writeParcelable(page, 0);
        parcel.setDataPosition(0);
        List<Overlay> restored = parcel.<Page>readParcelable(Page.class.getClassLoader()).getOverlayList();
        assertEquals("Ann", ((FormTextFieldOverlay) restored.get(0)).getText());
        assertEquals("Soup", ((FormTextAreaOverlay) restored.get(1)).getText());
        assertTrue(((FormCheckboxOverlay) restored.get(2)).isChecked());
    }

    @Test
    public void sendTakesTheFieldsOfThePageTheSectionOrAll() {
        Page formPage = showLayer(activity, "101-2-2").getPage();
        Page otherSection = formPage.getSection().getIssue().getSections().get(0).getPageList().get(0);
        // From the e-mail page, "page" sends only email and "section" sends all four fields.
        // "section" from section 0 sends nothing, since that section has no fields, while "all"
        // sends the four fields from anywhere.
        assertEquals("email", send("page", formPage));
        assertEquals("name comment newsletter email", send("section", formPage));
        assertEquals("", send("section", otherSection));
        assertEquals("name comment newsletter email", send("all", otherSection));
    }

    @Test
    public void clearResetsThePageTheSectionOrAll() {
        PageFragment first = showLayer(activity, "101-2-1");
        Page otherSection = first.getPage().getSection().getIssue().getSections().get(0).getPageList().get(0);
        fill(first.getPage());
        // Clearing section 0 leaves the form section as filled.
        click(new FormClearOverlay(0, null, "section", ""), otherSection);
        assertEquals("Ann|Soup|true|ann@example.org|", values(first.getPage()));
        // The clear at index 3 resets only the first page. Its fields return to their initial text
        // and an unchecked box, while the e-mail on the second page is kept.
        first.getOverlayViews().get(3).performClick();
        assertEquals("Your name|Your favourite recipe|false|ann@example.org|", values(first.getPage()));
        assertEquals("Your name", text(first, 0).getText().toString());

        fill(first.getPage());
        PageFragment second = showLayer(activity, "101-2-2");
        // The second page's clear at index 1 resets the fields of both form pages.
        second.getOverlayViews().get(1).performClick();
        assertEquals("Your name|Your favourite recipe|false|Your e-mail|", values(first.getPage()));
        assertEquals("Your e-mail", text(second, 0).getText().toString());

        fill(first.getPage());
        // A section clear made in code on the second form page also resets both pages.
        click(new FormClearOverlay(0, null, "section", ""), second.getPage());
        assertEquals("Your name|Your favourite recipe|false|Your e-mail|", values(first.getPage()));
    }
}
