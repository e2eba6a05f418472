/*
 * Starts the app at LogoPage against the fresh stub server that StubServerTest launches for each
 * test, waits for the app to open Home and then for Home's latest list to hold ten rows, and
 * checks two header texts and the first row's fields and thumbnail URL against the stub's data.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.model.ComList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StubServerTest {

    @Test
    public void logoPageOpensHomeListingTheServersPositions() throws Exception {
        // Home is not built here: waitForActivity picks up the intent LogoPage starts and builds
        // Home from it.
        Robolectric.buildActivity(LogoPage.class).setup();
        Home home = waitForActivity(Home.class);
        ListView list = view(home, R.id.lv_home_latest_com);
        // Waits for exactly ten rows, not just a non-empty list, so the checks below see the full
        // first page; waitUntil fails after 20 s.
        waitUntil("Home's first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        assertEquals("1", ((TextView) view(home, R.id.tv_home_news_content_latestnoleft)).getText().toString());
        assertEquals("14", ((TextView) view(home, R.id.tv_home_news_content_latestnoright)).getText().toString());
        // A null convertView makes the adapter inflate a fresh row, so this does not depend on the
        // ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新城塑胶", ((TextView) row.findViewById(R.id.lvtv_home_displayname)).getText().toString());
        assertEquals("普工", ((TextView) row.findViewById(R.id.lvtv_home_workposition)).getText().toString());
        assertEquals("¥4000 - 6000", ((TextView) row.findViewById(R.id.lvtv_home_salary)).getText().toString());
        assertEquals("宝安石岩", ((TextView) row.findViewById(R.id.lvtv_home_worklocation)).getText().toString());
        // The expected URL is built from AppConfig.ServerImagePath, not a fixed host.
        assertEquals(AppConfig.ServerImagePath + "5/thumbnail.jpg", ((ComList) list.getAdapter().getItem(0)).getThumbnailUrl());
    }
}
