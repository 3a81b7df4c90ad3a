/*
 * Robolectric tests that drive the app end to end against the local RecipeServer. The JVM's
 * http.proxyHost and proxyPort properties are pointed at that server, so the app's plain-HTTP
 * requests reach it. The helpers launch MainActivity, take the intent it starts, and build
 * resultlist from that intent. They then poll the main looper until rows or a toast appear. The
 * list helpers read the pull-to-refresh list, whose adapter positions are shifted by one header
 * frame. pull fakes a drag with synthetic touch events.
 */
package gerry.recipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.baidu.appx.BDBannerAd;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mob.apicloud.RecipeServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    /**
     * Zero until the first proxy() call starts a server; kept static so later calls reuse that
     * port instead of starting another.
     */
    static int port;

    @Before
    public void proxy() throws Exception {
        if (port == 0) {
            port = RecipeServer.start();
        }
        // Set again on every call because errors() points the port at 1 and then calls proxy() to
        // restore it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    static void await(BooleanSupplier done) throws Exception {
        // Each round runs posted main-thread callbacks and then sleeps in real time, so Volley's
        // background threads can finish. On timeout it returns quietly and the assertions that
        // follow report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Returns the intent MainActivity asked to start instead of running it, or null if the click
     * started nothing.
     */
    static Intent launch(String word) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.<EditText>findViewById(R.id.main_word).setText(word);
        main.findViewById(R.id.main_search).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Searches through the launcher and waits for resultlist's rows or toast. */
    static resultlist search(String word) throws Exception {
        resultlist a = Robolectric.buildActivity(resultlist.class, launch(word)).setup().get();
        // Stops at the first row or at any toast, so callers check which of the two they got.
        await(() -> rows(a) > 0 || getTextOfLatestToast() != null);
        return a;
    }

    static ListView list(resultlist a) {
        return a.<PullToRefreshListView>findViewById(R.id.resultlist_list).getRefreshableView();
    }

    static int rows(resultlist a) {
        return list(a).getCount() - 2; // less the library's header and footer frames
    }

    static View row(resultlist a, int i) {
        // i + 1 skips the header frame, so data row 0 is adapter position 1.
        return list(a).getAdapter().getView(i + 1, null, list(a));
    }

    static String name(resultlist a, int i) {
        return row(a, i).<TextView>findViewById(R.id.cell_text).getText().toString();
    }

    /** A footer pull (up at the list's end) or a header pull (down at its top). */
    static void pull(resultlist a, boolean up) {
        // Up selects position rows(a), at the list's end, so the drag reaches the footer; down
        // selects the top, for the header.
        list(a).setSelection(up ? rows(a) : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = a.findViewById(R.id.resultlist_list);
        // 22 events 10 ms apart: i = 0 is DOWN, 1 to 20 are MOVE and 21 is UP.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Step 0.045 over 21 steps spans 0.945 of the height: up runs from 0.8 to -0.145, down
            // from 0.2 to 1.145, past the view's edges.
            float y = up ? 0.8f - 0.045f * i : 0.2f + 0.045f * i;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, y * view.getHeight(), 0));
        }
    }

    @Test
    public void launcherOpensResultlistWithTheWord() {
        Intent started = launch("鸡");
        assertEquals(resultlist.class.getName(), started.getComponent().getClassName());
        assertEquals("鸡", started.getStringExtra("key"));
    }

    @Test
    public void searchShowsTitleAndFirstPage() throws Exception {
        resultlist a = search("鸡");
        assertEquals("鸡", a.<TextView>findViewById(R.id.resultlist_title).getText().toString());
        assertEquals(20, rows(a));
        assertEquals("宫保鸡丁", name(a, 0));
    }

    @Test
    public void footerPullAppendsNextPageAndHeaderPullReloadsFirstPage() throws Exception {
        resultlist a = search("鸡");
        // Kept to check that the next page and the reload go through the same static queue.
        Object queue = resultlist.mQueue;
        pull(a, true);
        await(() -> rows(a) > 20);
        assertEquals("鸡丝凉面", name(a, 20));
        pull(a, false);
        // The header pull replaces the appended rows, so the count falls back to the first page's
        // 20.
        await(() -> rows(a) == 20);
        assertEquals(20, rows(a));
        assertSame(queue, resultlist.mQueue); // one queue for every load
    }

    @Test
    public void tapOpensTheRecipeAndAnUnknownOneToastsTheServersMsg() throws Exception {
        resultlist a = search("鸡");
        // Position 2 counts the header frame, so this taps the second data row.
        list(a).performItemClick(null, 2, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        TextView text = detail.findViewById(R.id.detail_text);
        await(() -> text.length() > 0);
        assertEquals("辣子鸡", detail.getTitle().toString());
        assertEquals("鸡,盐\n\n烤", text.getText().toString());
        // This intent has only menuid 99, with no name extra; the server answers msg "no such
        // menuId", which show puts in a toast.
        Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("menuid", "99")).setup();
        await(() -> getTextOfLatestToast() != null);
        assertEquals("no such menuId", getTextOfLatestToast());
    }

    @Test
    public void errors() throws Exception {
        // An empty word gets msg "q is empty" and no list, so search returns on the toast.
        search("");
        assertEquals("q is empty", getTextOfLatestToast());
        resultlist a = search("鸡");
        ImageView image = row(a, 2).findViewById(R.id.cell_image);
        await(() -> image.getDrawable() != null); // the entry without a thumbnail gets the fallback image
        assertEquals("白切鸡", name(a, 2));
        assertNotNull(image.getDrawable());
        // Port 1 makes the next load fail to connect. The count must exceed 1 because the "q is
        // empty" toast was already shown.
        System.setProperty("http.proxyPort", "1");
        pull(a, true);
        await(() -> shownToastCount() > 1);
        assertEquals("网络故障", getTextOfLatestToast());
        proxy();
        pull(a, true);
        await(() -> rows(a) > 20);
        // 21 rows means the failed pull appended nothing and the retry fetched the next page.
        assertEquals(21, rows(a));
    }

    @Test
    public void backClosesTheList() throws Exception {
        resultlist a = search("鸡");
        a.findViewById(R.id.resultlist_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerIsPlacedInTheAdView() throws Exception {
        ViewGroup adView = search("鸡").findViewById(R.id.list_adView);
        assertTrue(adView.getChildAt(0) instanceof BDBannerAd);
    }
}
