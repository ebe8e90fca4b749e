/*
 * Robolectric tests of the news screen opened from the drawer. They cover the first page, paging
 * by clicking the list's last row, refresh, falling back to saved items when loading fails, and
 * opening one item. list and clickRow work on the news ListView of the activity that launch
 * starts. storedNews counts NewsItem rows in the default Realm, so each test checks what the
 * fragment saved as well as what it shows.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.Test;

import ru.meldatro.radio.model.pojo.NewsItem;
import ru.meldatro.radio.viewmodel.fragments.NewsFragment;
import ru.meldatro.radio.viewmodel.fragments.NewsItemFragment;

public class NewsTest extends AppTestSupport {

    private ListView list() {
        return activity.findViewById(R.id.news_list);
    }

    private void clickRow(int position) {
        ListView list = list();
        // Builds the row view through the adapter and fires performItemClick on it, then calls
        // idle so the click's effects are in place before the caller asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int storedNews() {
        return Realm.getDefaultInstance().where(NewsItem.class).findAll().size();
    }

    @Test
    public void newsLoadsStoresAndPagesUntilNoMore() throws Exception {
        launch(null);
        click(R.id.d_news);
        // Six rows are five news items plus the one footer row checked next, and the first page
        // has stored exactly those five items in Realm.
        waitFor(() -> list().getAdapter() != null && list().getCount() == 6);
        assertEquals(1, list().getFooterViewsCount());
        assertEquals("Behind the scenes at the station", ((NewsItem) list().getItemAtPosition(0)).getTitle());
        assertEquals(5, storedNews());

        // Position 5 is the footer after items 0 to 4, and clicking it fetches the next page. That
        // gives 11 rows (ten items plus footer), ten stored items, and id 107 for the sixth item.
        clickRow(5);
        waitFor(() -> list().getCount() == 11);
        assertEquals(10, storedNews());
        assertEquals(107L, ((NewsItem) list().getItemAtPosition(5)).getId());
        // Clicking the footer at position 10 brings the count to 12 with no footer, so twelve
        // items: a page of only two ends paging.
        clickRow(10);
        waitFor(() -> list().getCount() == 12);
        assertEquals(0, list().getFooterViewsCount());

        ((NewsFragment) currentFragment()).onRefresh();
        // Refresh drops back to the first page: Realm holds five items again, and the footer
        // returns for paging.
        waitFor(() -> storedNews() == 5 && list().getCount() == 6);
        assertEquals(1, list().getFooterViewsCount());
    }

    @Test
    public void failedLoadListsTheStoredNews() throws Exception {
        launch(null);
        click(R.id.d_news);
        // The first visit stores five items. After going back, the second visit fails and shows
        // exactly those five, with no footer to page with.
        waitFor(() -> storedNews() == 5);
        activity.onBackPressed();
        idle();
        server.failing = true;
        click(R.id.d_news);
        waitFor(() -> list().getAdapter() != null && list().getCount() == 5);
        assertEquals(0, list().getFooterViewsCount());
    }

    @Test
    public void newsItemShowsItsPageWithLinksOutsideAndHeaderGoesBack() throws Exception {
        installBrowser();
        launch(null);
        click(R.id.d_news);
        waitFor(() -> list().getAdapter() != null && list().getCount() == 6);
        // Row 1 is the second item, and clicking it replaces the list with a NewsItemFragment
        // showing its title, date and HTML body.
        clickRow(1);
        NewsItemFragment page = (NewsItemFragment) currentFragment();
        assertEquals("Weekend playlist refresh", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("2026-11-11 10:00", ((TextView) page.getView().findViewById(R.id.date)).getText().toString());
        android.webkit.WebView web = page.getView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Weekend playlist refresh."));

        // Calls the WebView client's override directly, as a tapped link would. The link must
        // leave the app as a started activity carrying the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://radio.example/news/111");
        assertEquals("https://radio.example/news/111", nextStartedActivity().getDataString());

        page.getView().findViewById(R.id.news_item_header).performClick();
        assertEquals(NewsFragment.class, currentFragment().getClass());
    }
}
