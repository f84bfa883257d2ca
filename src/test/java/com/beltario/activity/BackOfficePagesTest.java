/*
 * Robolectric tests that open back-office screens and check what they show: single-text pages show
 * their string resource, and pager screens report their page count and the pages built so far.
 * Every test ends with backToBackOffice. It clicks the first view of the activity's layout and
 * expects a TabHolderActivity start with the back-office tab current.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltario.utils.TabHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackOfficePagesTest {

    /* What the pager's pages (the ones made so far) show: a page's text or a web page's address. */
    static List<String> pages(ViewPager pager) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a ViewGroup whose first child is the content. A WebView is read
            // through its shadow's last loaded URL; any other view is cast to TextView, so a page
            // of another view type would make the cast fail.
            View v = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            shown.add(v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : ((TextView) v).getText().toString());
        }
        return shown;
    }

    static void backToBackOffice(Activity a) {
        // The activity's own layout root is the first child of android.R.id.content, and the
        // root's first child is clicked as the back control.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertEquals(TabHolderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("TAG_BACKOFFICE", TabHistory.getCurrentTab(a));
    }

    @Test
    public void plainPagesShowTheirPage() {
        Object[][] screens = {{MoneyBackGuaranteeActivity.class, R.string.moneyback_page},
                {KeywordActivity.class, R.string.keyword_page}, {AlphabeticalListActivity.class, R.string.alphabetical_page}};
        for (Object[] s : screens) {
            // Each row pairs an activity class with the string resource its textView_page must
            // show. The unchecked cast lets buildActivity take the class out of an Object array.
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            assertEquals(a.getString((Integer) s[1]), ((TextView) a.findViewById(R.id.textView_page)).getText().toString());
            backToBackOffice(a);
        }
    }

    @Test
    public void downloadsOpenWithTheirPages() {
        DownloadNewActivity a = Robolectric.buildActivity(DownloadNewActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // At start the pager has built only its first page and the neighbour, so two of the six
        // pages exist.
        assertEquals(List.of("Download 1", "Download 2"), pages(pager));
        pager.setCurrentItem(5, false);
        // Jumping to index 5 without animation builds the last page, which is expected as the last
        // child.
        assertEquals("Download 6", pages(pager).get(pages(pager).size() - 1));
        backToBackOffice(a);
    }

    @Test
    public void auctionsOpenWithTheirPages() {
        AuctionActivity a = Robolectric.buildActivity(AuctionActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first of four pages is a web page, known by the address it loaded; the second shows
        // text.
        assertEquals(List.of("http://auction.app-vendor.example/seat_auction.html", "Auction coming soon"), pages(pager));
        backToBackOffice(a);
    }
}
