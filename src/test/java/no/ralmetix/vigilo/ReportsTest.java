/*
 * Drives the reports section of the main screen through Robolectric against the stub server. Each
 * test logs in as a parent and checks what the list, details screen, drawer, gallery and child
 * selector show, and what the server's demo data holds afterwards. Small helpers wait for the list
 * to fill, read its titles, open a row into ReportDetailsActivity, swipe the gallery and pick a
 * file option, and the tests chain them in the order a person would. The server's demo data is
 * shared state, so tests read or change it inside a block synchronized on server. Some tests stop
 * and restart the server on the same port to go offline and come back.
 */
package no.ralmetix.vigilo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.helpers.BitmapHelper;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.GetReportListAsyncTask;
import no.ralmetix.vigilo.stub.VigiloStubServer;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.GalleryActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.ReportDetailsActivity;
import no.ralmetix.vigilo.ui.library.adapters.NewGalleryAdapter;
import no.ralmetix.vigilo.ui.library.fragments.ChildrenSelectorFragment;
import no.ralmetix.vigilo.ui.library.fragments.ReportsFragment;
import no.ralmetix.vigilo.ui.library.services.GCMIntentService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reports section against the stand-in: per has Nils (report 302, no main image) and Siri
 * (report 303, liked by per); the news report 304 is not a report of the list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest extends JobTestBase {

    /**
     * Waits for both a filled adapter and at least one laid-out row, because callers click rows
     * through getChildAt, and those rows exist only after layout, not as soon as the adapter has
     * items.
     */
    private ListView reports(MainMaterialActivity main) throws Exception {
        final ListView list = main.findViewById(R.id.lv_reports);
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /**
     * Reads titles from the adapter, not from the row views, so every report counts even when its
     * row is not laid out. An empty adapter gives an empty list, and every item is cast to
     * GetReportListAsyncTask.Report.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((GetReportListAsyncTask.Report) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** A finger drawn in steps from the right edge across the whole view. */
    private static void swipeLeft(View view) {
        // All eleven events share one down time, so they form a single gesture, and each event is
        // 10 ms later than the one before.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int step = 0; step <= 10; step++) {
            // Step 0 is DOWN, step 10 is UP, and steps 1 to 9 are MOVE, so the finger stays
            // pressed for the whole drag.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x starts 10 px in from the right edge and moves left by 2/9 of the width per step.
            // For a width of 900 it goes 890, 690, 490 and so on, and ends at 890 - 2000 = -1110,
            // far past the left edge.
            float x = view.getWidth() - 10 - step * view.getWidth() * 2 / 9f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * step, action, x, y, 0));
        }
    }

    /** Whether the gallery's page has loaded its image. */
    private static boolean loaded(NewGalleryAdapter pages, int page) {
        // A page counts as loaded once its progress bar pgbGallery is GONE. The page's fragment
        // and view must already exist, so this is only called while waiting on a page the pager
        // has created.
        return pages.getFragment(page).getView().findViewById(R.id.pgbGallery).getVisibility() == View.GONE;
    }

    private static ReportDetailsActivity open(MainMaterialActivity main, ListView list, int position) throws Exception {
        // Clicks the laid-out row at that position, so the row must be on screen, as reports
        // ensures, then returns the details activity that the click starts.
        list.performItemClick(list.getChildAt(position), position, 0);
        return next(main, ReportDetailsActivity.class);
    }

    /** The accounts that like the report on the stand-in, read while it answers nothing. */
    private String likes(int reportId) {
        // Holds the server's lock while scanning, so the demo JSON does not change mid-loop. It
        // returns the likes array as JSON text, for example "[502]" after one like, and null when
        // no report has that id.
        synchronized (server) {
            for (JsonElement report : demo().getAsJsonArray("reports")) {
                if (report.getAsJsonObject().get("id").getAsInt() == reportId) {
                    return report.getAsJsonObject().get("likes").toString();
                }
            }
            return null;
        }
    }

    /** Share button, then a row of the file options dialog. */
    private static void chooseFileOption(GalleryActivity gallery, int row) throws Exception {
        // Keeps the latest dialog before the click, so the wait can tell by identity when the
        // share button has opened a new one rather than seeing a dialog left from an earlier
        // choice.
        Dialog before = ShadowDialog.getLatestDialog();
        click(gallery, R.id.btn_gallery_share);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The row index follows the dialog's item order: the tests use 0 to save and 1 to email.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
    }

    @Test
    public void listShowsTheServersReportsAndALikeReachesTheServer() throws Exception {
        MainMaterialActivity main = loginToMain("per", "per123");
        ListView list = reports(main);
        // Only per's two child reports are listed, in this order, and report 304 never appears.
        assertEquals(Arrays.asList("Skidag", "Besøk på museet"), titles(list));
        assertEquals("Skidag", text(list.getChildAt(0), R.id.tv_title));
        // The date in the row is shown as day.month.year.
        assertEquals("07.03.2025", text(list.getChildAt(0), R.id.tv_date));
        // The main image of Skidag, at the size that fits its row
        waitFor(() -> downloaded("/demo/file/viewbyid/id/914/type/8"));

        // Row 1 is Nils's report 302, which nobody likes yet. One click on Like must put per's
        // account 502 into the server's likes for 302.
        ReportDetailsActivity details = open(main, list, 1);
        assertEquals("Klassen besøkte Vikingskipshuset.", text(details, R.id.txtNewsDescription));
        assertEquals("Like", text(details, R.id.txtLike));
        click(details, R.id.btnLike);
        waitFor(() -> likes(302).equals("[502]"));
        // The label is checked only after the server holds the like, and it counts that single
        // like.
        assertEquals("Liked (1 likes)", text(details, R.id.txtLike));
    }

    @Test
    public void theChildSelectorFiltersTheListAndAlwaysKeepsOneChild() throws Exception {
        MainMaterialActivity main = loginToMain("per", "per123");
        ListView list = reports(main);
        // A bare RoboMenuItem carrying only the children title is passed to the options handler,
        // as if the toolbar action had been tapped.
        RoboMenuItem childrenItem = new RoboMenuItem();
        childrenItem.setTitle(main.getString(R.string.children));
        main.onOptionsItemSelected(childrenItem);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ChildrenSelectorFragment") != null);
        // The selector's rows are read from its dialog: row 0 is Nils and row 1 is Siri, and both
        // start selected.
        ListView children = ((ChildrenSelectorFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ChildrenSelectorFragment")).getDialog().findViewById(R.id.lv_children);

        // Siri off: only Nils's report
        children.performItemClick(children.getChildAt(1), 1, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Besøk på museet"), titles(list));
        // Nils is the last child selected and stays so
        children.performItemClick(children.getChildAt(0), 0, 0);
        // Nothing should change here, so the wait has no real condition. The assertion then shows
        // that clicking the last selected child left it on and the list as it was.
        waitFor(() -> true);
        assertEquals(Arrays.asList("Besøk på museet"), titles(list));
        // Siri on again: both
        children.performItemClick(children.getChildAt(1), 1, 0);
        // Turning Siri back on restores both reports in their first order.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Skidag", "Besøk på museet"), titles(list));
    }

    @Test
    public void unlikingReachesTheServerAndTheListShowsTheStateOnReturn() throws Exception {
        MainMaterialActivity main = loginToMain("per", "per123");
        ListView list = reports(main);
        // Row 0 is Siri's report 303, which per already likes, so the label starts at one like.
        ReportDetailsActivity details = open(main, list, 0);
        assertEquals("Liked (1 likes)", text(details, R.id.txtLike));
        click(details, R.id.btnLike);
        // An empty likes array for 303 on the server shows that the unlike reached it.
        waitFor(() -> likes(303).equals("[]"));
        assertEquals("Like", text(details, R.id.txtLike));

        // Back on the list, which reads the reports from the store again
        details.finish();
        // Main is paused and resumed by hand, because finishing the details screen does not drive
        // main's lifecycle in this test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> true);
        // A freshly opened details screen for row 0 shows the unlike as stored, not the state of
        // the screen that was already open.
        assertEquals("Like", text(open(main, list, 0), R.id.txtLike));
    }

    @Test
    public void storedReportsStayWhenTheServerFails() throws Exception {
        MainMaterialActivity main = loginToMain("per", "per123");
        ListView list = reports(main);
        // With the server stopped the refresh must fail and show the warning bar, while the list
        // keeps the reports it already had.
        server.stop();
        ((ReportsFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment")).onRefresh();
        waitFor(() -> main.findViewById(R.id.ll_warning_message).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Skidag", "Besøk på museet"), titles(list));

        // Opening the section again shows the stored reports without the server
        openSection(main, R.id.drawer_reports);
        waitFor(() -> main.findViewById(R.id.lv_reports) != list);
        assertEquals(Arrays.asList("Skidag", "Besøk på museet"), titles(reports(main)));
        // The warning from the failed refresh does not carry over into the new section.
        assertEquals(View.GONE, main.findViewById(R.id.ll_warning_message).getVisibility());
    }

    @Test
    public void drawerShowsTheAppsSectionsAndTappingAPendingCountClearsItAndReloads() throws Exception {
        MainMaterialActivity main = loginToMain("per", "per123");
        reports(main);
        Menu drawer = ((NavigationView) main.findViewById(R.id.nv_main_menu)).getMenu();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            // Only visible drawer items are counted, so hidden sections do not appear in the list
            // compared below.
            if (drawer.getItem(i).isVisible()) {
                sections.add(drawer.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Reports", "Messages", "Absences", "Settings"), sections);

        // The server gets a new report and its push arrives
        synchronized (server) {
            // A deep copy of an existing report gives the new one every field, and only id,
            // content and date change. The list later shows Konsert as its title, taken from
            // content.
            JsonObject report = demo().getAsJsonArray("reports").get(2).getAsJsonObject().deepCopy();
            report.addProperty("id", 305);
            report.addProperty("content", "Konsert");
            report.addProperty("date", "2025-03-08 18:00:00");
            demo().getAsJsonArray("reports").add(report);
        }
        // Delivers a push with vigilo_reports set to "2" straight to the service. The badge then
        // shows that number as sent, even though only one report was added.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("vigilo_reports", "2")).handleIntent();
        View badge = drawer.findItem(R.id.drawer_reports).getActionView();
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", text(badge, R.id.tv_counter));

        main.onNavigationItemSelected(drawer.findItem(R.id.drawer_reports));
        // The badge hides as soon as the section is chosen, before the reload brings the third
        // report in at the top.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        waitFor(() -> ((ListView) main.findViewById(R.id.lv_reports)).getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Konsert", "Skidag", "Besøk på museet"), titles(main.findViewById(R.id.lv_reports)));
    }

    @Test
    public void galleryPagesThroughAReportsImagesAndSavesOrSharesOne() throws Exception {
        // Saving writes to external storage, so that permission is granted before the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMaterialActivity main = loginToMain("anne", "anne123");
        ReportDetailsActivity details = open(main, reports(main), 0);
        ViewGroup strip = details.findViewById(R.id.news_images_list);
        // anne's first report has two images, and each appears as one view in the strip.
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(0).performClick();
        GalleryActivity gallery = next(details, GalleryActivity.class);
        assertEquals("1 of 2", text(gallery, R.id.txtImageIndex));
        assertEquals("Bål i skogen", text(gallery, R.id.txtImageDescription));
        NewGalleryAdapter adapter = (NewGalleryAdapter) ((ViewPager) gallery.findViewById(R.id.galleryPager)).getAdapter();
        // The swipe starts only once page 0 shows its image, and it must move the pager to page 2
        // of 2.
        waitFor(() -> loaded(adapter, 0));
        swipeLeft(gallery.findViewById(R.id.gestureCaptureView));
        assertEquals("2 of 2", text(gallery, R.id.txtImageIndex));
        // The second image at the size of the screen, shown once loaded
        waitFor(() -> downloaded("/demo/file/viewbyid/id/912/type/4"));
        waitFor(() -> loaded(adapter, 1));

        // Save: the shown image goes to storage
        chooseFileOption(gallery, 0);
        // The saved picture is read as the first file in the Vigilo folder under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Vigilo");
        waitFor(() -> gallery.getString(R.string.picture_saved).equals(ShadowToast.getTextOfLatestToast()));
        File saved = folder.listFiles()[0];
        byte[] png = Files.readAllBytes(saved.toPath());
        // skog.png is #785014; the app holds it in 16-bit colour
        int pixel = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
        assertEquals(0x78, Color.red(pixel), 8);
        assertEquals(0x50, Color.green(pixel), 8);
        assertEquals(0x14, Color.blue(pixel), 8);

        // Email: the same file is shared
        chooseFileOption(gallery, 1);
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        // The email share attaches the very file the save wrote, as a file Uri.
        assertEquals(Uri.fromFile(saved), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anImageReadFromAFileStreamDecodesAfterItsSizeIsRead() throws Exception {
        // A 40x30 PNG is written to the cache dir and read back through a FileInputStream, which
        // does not support mark and reset. compressedBitmapStream must still decode the pixels
        // after reading the size, and with both extra arguments null the width stays 40.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(40, BitmapHelper.compressedBitmapStream(in, null, null).getWidth());
        }
    }

    @Test
    public void aSwipeAfterAFailedLoadShowsTheReportsAgain() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        ListView list = reports(main);
        ReportsFragment fragment = (ReportsFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment");
        // A load asked for on return fails offline, and a swipe once online brings the reports
        int port = server.getPort();
        server.stop();
        // setShouldRefresh(true) asks for a load on the next resume, and the pause and resume
        // below trigger it while the server is down.
        fragment.setShouldRefresh(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> main.findViewById(R.id.ll_warning_message).getVisibility() == View.VISIBLE);
        // A new server loaded from the same stub file replaces the stopped one on the same port
        // before the swipe.
        server = VigiloStubServer.start(port, new File("stubs/server-data.json"));
        fragment.onRefresh();
        // The list must be visible again, not just filled, after the failed load.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
    }
}
