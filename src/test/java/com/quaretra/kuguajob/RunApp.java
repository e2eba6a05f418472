package com.quaretra.kuguajob;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.model.ComList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for running the app here: starts LogoPage under Robolectric against the server
 * already running at AppConfig.ipAddress, lets it reach Home and prints what Home lists.
 * mvn -q test -Dtest=RunApp -Dkugua.server=http://127.0.0.1:8686/
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("server: " + AppConfig.ipAddress);
        Robolectric.buildActivity(LogoPage.class).setup();
        Home home = StubServerTest.waitForActivity(Home.class);
        ListView list = (ListView) home.findViewById(R.id.lv_home_latest_com);
        StubServerTest.waitUntil("Home's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter rows = list.getAdapter();
        System.out.println("Home lists " + rows.getCount() + " positions:");
        for (int i = 0; i < rows.getCount(); i++) {
            ComList com = (ComList) rows.getItem(i);
            System.out.println("  " + com.getDisplayname() + " | " + com.getWorkPosition() + " | " + com.getSalaryToShow()
                    + " | " + com.getWorklocation() + " | " + com.getThumbnailUrl());
        }
    }
}
