/*
 * Checks the events and images sections of the UI library, which AllSectionsApplication switches
 * on, logging in as anne against the stub server. Events are read from the RecyclerView's laid-out
 * rows, images from a GridView, and a tap on an image opens GalleryActivity. Two tests make the
 * server refuse the session or go away, and check the warning bar and the swipe that reloads. One
 * test calls ChildImageServiceClient directly to see how a reply that is not JSON fails and what
 * the debug log holds.
 */
package no.ralmetix.vigilo;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.remoteservices.ChildImageServiceClient;
import no.ralmetix.vigilo.apilibrary.remoteservices.asynctasks.OnRequestListener;
import no.ralmetix.vigilo.apilibrary.remoteservices.reponses.BaseResponse;
import no.ralmetix.vigilo.apilibrary.remoteservices.requests.GetChildImageListParams;
import no.ralmetix.vigilo.stub.VigiloStubServer;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.GalleryActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.fragments.ChildImagesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI library's events and images sections, turned on by the app: anne's children are Ola
 * (incidents 601, 602, image 931) and Kari (incident 603, image 932).
 */
@Config(application = JobTestBase.AllSectionsApplication.class)
public class SectionsTest extends JobTestBase {

    /**
     * Reads titles from the laid-out child views, not from an adapter, so it sees only rows on
     * screen. Callers wait for the child count first.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.txt_event_title));
        }
        return titles;
    }

    @Test
    public void eventsListTheChildrensIncidentsNewestFirstAndTheChildFilterNarrowsThem() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openSection(main, R.id.drawer_events);
        RecyclerView list = shown(main, R.id.lv_events);
        waitFor(() -> list.getChildCount() == 3);
        // The three incidents of both children are listed newest first, with a date and an hour on
        // each row.
        assertEquals(Arrays.asList("Glemte matpakke", "Sjekket ut", "Sjekket inn"), titles(list));
        View newest = list.getChildAt(0);
        assertEquals("11:00", text(newest, R.id.txt_event_hour));
        assertEquals("05.03.2025", text(newest, R.id.txt_event_date));
        // A tap expands the row to show its description.
        newest.performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.txtNewsDescription).getVisibility());
        assertEquals("Fikk mat fra kantinen", text(newest, R.id.txtNewsDescription));

        // Kari off: only Ola's incidents
        chooseChildren(main, 1);
        waitFor(() -> list.getChildCount() == 2);
        // The two remaining incidents are Ola's, still newest first.
        assertEquals(Arrays.asList("Sjekket ut", "Sjekket inn"), titles(list));
    }

    @Test
    public void imagesShowTheChildrensImagesAndATapOpensTheGalleryAtThatImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openSection(main, R.id.drawer_image);
        GridView grid = shown(main, R.id.gv_child_photos);
        waitFor(() -> grid.getChildCount() == 2);

        // Tapping the second cell opens the gallery at that image, 2 of 2, and the gallery then
        // fetches image 931.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        GalleryActivity gallery = next(main, GalleryActivity.class);
        assertEquals("2 of 2", text(gallery, R.id.txtImageIndex));
        assertEquals("Matpause", text(gallery, R.id.txtImageDescription));
        waitFor(() -> downloaded("/demo/file/viewbyid/id/931"));
    }

    @Test
    public void imagesRefusedByTheServerShowTheWarningAndAReplyThatIsNoJsonFails() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        // The password was changed elsewhere, so the server refuses the stored key
        demo().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
        openSection(main, R.id.drawer_image);
        View warning = shown(main, R.id.ll_warning_message);
        // The refused key shows the warning bar in the images section instead of a grid.
        waitFor(() -> warning.getVisibility() == View.VISIBLE);

        // One child's list asked of a server name the stand-in answers with a plain page, in a
        // debug build, which logs the requests
        main.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        GetChildImageListParams params = new GetChildImageListParams();
        params.setPrivateKey("key-of-anne");
        BaseResponse[] failed = new BaseResponse[1];
        // The client is built for the server name "nosuch". The listener keeps only the failure,
        // and the wait needs onServiceFail to be called.
        new ChildImageServiceClient(main, "nosuch").getImageList(params, new OnRequestListener() {
            public void onServiceSuccess(BaseResponse response) { }
            public void onServiceFail(BaseResponse response) { failed[0] = response; }
            public void onSessionExpired() { }
        });
        waitFor(() -> failed[0] != null);
        // The failure carries the app's invalid-response message.
        assertEquals(main.getString(R.string.server_invalid_response_error), failed[0].getMessage());
        // No log line may contain the private key, even with request logging on.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("key-of-anne"));
        }
    }

    @Test
    public void imagesThatFailedToLoadComeWithASwipe() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        // The port is kept so that the restarted server is reached at the same address. The load
        // that failed while the server was down leaves the grid empty until onRefresh asks again.
        int port = server.getPort();
        server.stop();
        openSection(main, R.id.drawer_image);
        GridView grid = shown(main, R.id.gv_child_photos);
        waitFor(() -> main.findViewById(R.id.ll_warning_message).getVisibility() == View.VISIBLE);
        server = VigiloStubServer.start(port, new File("stubs/server-data.json"));
        ((ChildImagesFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment")).onRefresh();
        waitFor(() -> grid.getChildCount() == 2);
    }
}
