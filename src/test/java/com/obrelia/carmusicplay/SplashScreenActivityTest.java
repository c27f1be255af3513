/*
 * Robolectric tests of the ways the app opens: from the launcher, from an audio file's view
 * intent, and as a MainActivity restored before any service runs. The tests do the host's part
 * through TestHost. They create the service that the app asks for and open the activity it starts.
 * The main looper must run past the splash delay before MainActivity is requested.
 */
package com.obrelia.carmusicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelia.carmusicplay.service.MediaPlayerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Clears the static state, so that each launch behaves like the first in a new process.
        TestHost.newProcess();
    }

    @Test
    public void launcherStartsServiceThenOpensHomeListingMusicFolders() throws Exception {
        File root = TestHost.storage(folder.getRoot());
        // b.mp3 is written before a.mp3. Only the count of two is checked below.
        TestHost.mp3(new File(root, "Music/Rock"), "b.mp3", 1000, null);
        TestHost.mp3(new File(root, "Music/Rock"), "a.mp3", 1000, null);
        // A start that the system refuses, as it does from the background, leaves the next one free.
        MediaPlayerService.startService(new ContextWrapper(TestHost.app()) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service");
            }
        });

        // The splash asks for the service at once, but delays MainActivity, so none is started
        // yet.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(TestHost.serveStartedService());
        assertNull(TestHost.openStartedActivity(MainActivity.class));

        // After 1 s the splash has started MainActivity, which opens on the home page, index 0.
        TestHost.idle(1000);
        MainActivity main = TestHost.openStartedActivity(MainActivity.class);
        assertNotNull(main);
        assertEquals(0, main.currentPage);
        LinearLayout list = (LinearLayout) main.findViewById(R.id.dir_list_ll);
        // Robolectric's app files lie on a second volume, which gets a header of its own.
        assertEquals(3, list.getChildCount());
        assertEquals("Internal", ((TextView) list.getChildAt(0).findViewById(R.id.storage_name_tv)).getText().toString());
        assertEquals("Rock", ((TextView) list.getChildAt(1).findViewById(R.id.dir_name_tv)).getText().toString());
        // The path is shown relative to the storage root.
        assertEquals("/Music/Rock", ((TextView) list.getChildAt(1).findViewById(R.id.dir_path_tv)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.dir_files_count_btn)).getText().toString());
    }

    @Test
    public void audioFileOpenedFromOutsidePlaysOnNowPlaying() throws Exception {
        // A 5000 ms track outside the Music folder, with an album set.
        String path = TestHost.mp3(new File(TestHost.storage(folder.getRoot()), "Downloads"), "song.mp3", 5000, "Album");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "audio/mpeg");

        // ACTION_VIEW with a file URI and an audio type, as a file manager sends.
        Robolectric.buildActivity(SplashScreenActivity.class, view).setup();
        TestHost.serveStartedService();
        TestHost.idle(1000);
        MainActivity main = TestHost.openStartedActivity(MainActivity.class);
        // MainActivity is open before the decoder reports the track prepared. After that it must
        // be on page 2 with song.mp3 playing.
        TestHost.decoderPrepared();
        TestHost.idle(1000);
        assertEquals(2, main.currentPage);
        assertEquals("song.mp3", TestHost.playing());
    }

    @Test
    public void mainActivityRestoredBeforeTheServiceRunsOpensAndCloses() {
        // Built directly, with no splash and no service start.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(1000);
        assertEquals(0, main.get().currentPage);
        // Destroying it still records a service stop.
        main.destroy();
        assertNotNull(org.robolectric.Shadows.shadowOf(TestHost.app()).getNextStoppedService());
    }
}
