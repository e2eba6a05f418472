/*
 * Robolectric tests of the latest-news list and detail and of the Baidu map search: a marker for
 * the user and for each company, a marker's position list, the info window and centring on a job's
 * location. The map tests take the BaiduMap from the MapView and call its marker-click listener
 * directly. Timing matters in two tests: one taps a second marker before the first reply lands,
 * and one pauses the stub server's process with signalServer so that the location fix arrives
 * before the company list.
 */
package com.quaretra.kuguajob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.kugua.kuguajob.R;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

public class NewsAndMapTest extends StubServerTest {

    @Test
    public void latestNewsListsTheNewsNewestFirstAndOpensTheirDetail() throws Exception {
        Home home = startHome();
        view(home, R.id.ib_home_latestnews).performClick();
        // The news list is expected to hold three rows.
        LatestNews news = listed(waitForActivity(LatestNews.class), R.id.lv_latestnews, 3);
        assertEquals("1", text(news, R.id.tv_latestnews_content_countsleft));
        assertEquals("14", text(news, R.id.tv_latestnews_content_countsright));
        View row = rowView(news, R.id.lv_latestnews, 1);
        // Each row title is numbered and ends with a space, while the detail page shows the bare
        // title.
        assertEquals("2. 面试报名截止时间说明 ", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Dates show in ISO form, taken from the seeded news dated ten days before today.
        assertEquals(LocalDate.now().minusDays(10).toString(),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        DetailNews detail = clickRow(news, R.id.lv_latestnews, 1, DetailNews.class);
        assertEquals("面试报名截止时间说明", text(detail, R.id.tv_detailNews_title));
        assertEquals("为预留作业时间，面试前一日下午三点后将不能再报名该场面试，请提前预约。",
                text(detail, R.id.tv_detailNews_contant));
    }

    @Test
    public void mapSearchMarksEveryCompanyAndListsAMarkersPositions() throws Exception {
        Home home = logIn(startHome());
        view(home, R.id.ib_home_location).performClick();
        MapSearch map = waitForActivity(MapSearch.class);
        BaiduMap baidu = ((MapView) view(map, R.id.mv_mapsearch)).getMap();
        // Six markers: the user's at index 0, then one for each company in the order the server
        // returns them.
        waitUntil("the markers", () -> baidu.getMarkers().size() == 6);
        List<Marker> markers = baidu.getMarkers();
        assertEquals("user_location", markers.get(0).getTitle());
        assertEquals(22.5431, markers.get(0).getPosition().latitude, 1e-9); // the stand-in's position
        assertEquals(114.0579, baidu.getMapStatus().target.longitude, 1e-9);
        Marker xincheng = markers.get(5); // companies in the server's order: com_id 5 is last
        assertEquals(22.6850, xincheng.getPosition().latitude, 1e-9);
        assertEquals(113.9360, xincheng.getPosition().longitude, 1e-9);

        // Calling the listener directly fills the panel below the map with that company's
        // positions.
        baidu.getOnMarkerClickListener().onMarkerClick(xincheng);
        listed(map, R.id.lv_mapsearch_mappininfo, 2);
        View row = rowView(map, R.id.lv_mapsearch_mappininfo, 1);
        assertEquals("品检", ((TextView) row.findViewById(R.id.tv_mappininfo_position)).getText().toString());
        // The panel shows salaries as "min - max", unlike the "¥min ~ ¥max" of the detail page.
        assertEquals("2500 - 3800", ((TextView) row.findViewById(R.id.tv_mappininfo_salary)).getText().toString());
        JobDetail detail = clickRow(map, R.id.lv_mapsearch_mappininfo, 1, JobDetail.class);
        TextView position = view(detail, R.id.tv_jobdetail_contents_position);
        waitUntil("the job detail", () -> "品检".equals(position.getText().toString()));
        assertEquals("新城塑胶", text(detail, R.id.tvbtn_ab_jobdetail_title));

        // Tapping a marker also opens an info window with the company's name, and tapping that
        // opens the company intro.
        TextView window = (TextView) baidu.getInfoWindow().getView();
        assertEquals("新城塑胶", window.getText().toString());
        window.performClick();
        EnterpriseIntro intro = waitForActivity(EnterpriseIntro.class);
        TextView fullname = view(intro, R.id.tv_enterpriseintro_fullname_data);
        waitUntil("the company", () -> "深圳市新城塑胶制品有限公司".equals(fullname.getText().toString()));
    }

    @Test
    public void aSecondMarkerTappedBeforeTheFirstListArrivesListsOnlyItsOwnPositions() throws Exception {
        view(startHome(), R.id.ib_home_location).performClick();
        MapSearch map = waitForActivity(MapSearch.class);
        BaiduMap baidu = ((MapView) view(map, R.id.mv_mapsearch)).getMap();
        waitUntil("the markers", () -> baidu.getMarkers().size() == 6);
        // Both taps are made before either reply arrives, so the replies can land in either order.
        baidu.getOnMarkerClickListener().onMarkerClick(baidu.getMarkers().get(1)); // 富华电子: 3 positions
        baidu.getOnMarkerClickListener().onMarkerClick(baidu.getMarkers().get(5)); // 新城塑胶: 2
        ListView panel = view(map, R.id.lv_mapsearch_mappininfo);
        waitUntil("the second company's positions", () -> panel.getAdapter().getCount() >= 2);
        // Waits one more second so that a late reply for the first marker would have had time to
        // overwrite the panel.
        long end = System.currentTimeMillis() + 1000; // time for the first reply too
        waitUntil("a second", () -> System.currentTimeMillis() > end);
        // Only the second company's two positions may be listed.
        assertEquals(Arrays.asList("普工", "品检"), texts(panel, R.id.tv_mappininfo_position));
    }

    @Test
    public void companiesThatArriveAfterTheLocationFixAreStillMarked() throws Exception {
        Home home = startHome();
        MapSearch map;
        // STOP pauses the server process, so the company request hangs until CONT.
        signalServer("STOP"); // the companies' reply is held back
        try {
            view(home, R.id.ib_home_location).performClick();
            map = waitForActivity(MapSearch.class);
            // Advancing the main looper's clock by three seconds lets the location fix come in
            // while the companies are still held back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the fix comes first
        } finally {
            // CONT runs in finally so the server always resumes; a paused server would stall every
            // later request.
            signalServer("CONT");
        }
        BaiduMap baidu = ((MapView) view(map, R.id.mv_mapsearch)).getMap();
        // Once the held reply arrives, the companies are marked even though the fix came first.
        waitUntil("the company markers", () -> baidu.getMarkers().size() == 6);
        assertEquals("user_location", baidu.getMarkers().get(0).getTitle());
    }

    /** Sends the stub server's process a signal: STOP holds its replies back, as a slow network would. */
    private static void signalServer(String signal) throws Exception {
        // Searches the JVM's child processes for the one whose command line contains server.py;
        // orElse("") skips processes whose command line cannot be read.
        for (ProcessHandle p : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
            if (p.info().commandLine().orElse("").contains("server.py")) {
                // Runs the system kill command with the signal name, e.g. "kill -STOP 1234", and
                // waits for it to finish before returning.
                new ProcessBuilder("kill", "-" + signal, String.valueOf(p.pid())).start().waitFor();
            }
        }
    }

    @Test
    public void showOnMapFromJobDetailCentresTheMapOnThePosition() throws Exception {
        JobDetail detail = clickRow(startHome(), R.id.lv_home_latest_com, 0, JobDetail.class); // 新城塑胶 普工
        TextView position = view(detail, R.id.tv_jobdetail_contents_position);
        waitUntil("the job detail", () -> position.getText().length() > 0);
        view(detail, R.id.tv_jobdetail_contents_showonmappin).performClick();
        MapSearch map = waitForActivity(MapSearch.class);
        BaiduMap baidu = ((MapView) view(map, R.id.mv_mapsearch)).getMap();
        // The wait ends only when the map status is set at zoom 16, the level used for centring on
        // a job.
        waitUntil("the map centred", () -> baidu.getMapStatus() != null && baidu.getMapStatus().zoom == 16f);
        MapStatus status = baidu.getMapStatus();
        // The centre is the company's stored point, the same 22.6850, 113.9360 the intro passes on
        // as strings.
        assertEquals(22.6850, status.target.latitude, 1e-9);
        assertEquals(113.9360, status.target.longitude, 1e-9);
    }
}
