/*
 * Robolectric tests of the main screen's flows over music that TestHost writes into a temporary
 * folder. They cover rescanning storage, opening and searching a folder's playlist, and playing,
 * stepping and ending tracks. They also cover the now-playing page and its controls, back
 * navigation, the proximity mode prompt, ad requests and the phone state permission request. In
 * these tests currentPage is 0 at home, 1 on a folder's playlist and 2 on now playing. Each test
 * begins with TestHost.newProcess and a new main activity.
 */
package com.obrelia.carmusicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the music files for one test only and is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        // Every test begins with the main activity already over the temporary folder's music.
        main = TestHost.openMainWithMusic(folder.getRoot());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int iconOf(int id) {
        // getCreatedFromResId gives the resource a drawable was loaded from, so icons are compared
        // by resource id rather than by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rescanShowsItsToastsAndListsAgain() throws Exception {
        // Jazz is created after the activity started, so only a rescan can list it.
        TestHost.mp3(new File(folder.getRoot(), "storage/emulated/0/Jazz"), "x.mp3", 1000, null);
        main.findViewById(R.id.force_sync_iv).performClick();
        assertEquals("Scanning for music…", ShadowToast.getTextOfLatestToast());
        // Lets the scan run for 500 ms before the completion toast is checked.
        TestHost.idle(500);
        assertEquals("Scan completed.", ShadowToast.getTextOfLatestToast());
        LinearLayout list = (LinearLayout) main.findViewById(R.id.dir_list_ll);
        // Row 0 is the storage header and the folder rows follow, Jazz before Rock. Each shows its
        // path below the storage root.
        assertEquals("Internal", text(list.getChildAt(0), R.id.storage_name_tv));
        assertEquals("Jazz", text(list.getChildAt(1), R.id.dir_name_tv));
        assertEquals("/Jazz", text(list.getChildAt(1), R.id.dir_path_tv));
        assertEquals("Rock", text(list.getChildAt(2), R.id.dir_name_tv));
    }

    @Test
    public void folderRowOpensPlaylistOfItsTracks() {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        // Opening a folder moves the pager to page 1, where its three tracks a, b and c are
        // listed.
        assertEquals(1, main.currentPage);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("a.mp3", text(first, R.id.music_name_tv));
        assertEquals("First", text(first, R.id.album_tv));
        // a's length is shown as minutes and seconds.
        assertEquals("00:03", text(first, R.id.duration_tv));
        assertEquals("--", text(list.getChildAt(1), R.id.album_tv));
        assertEquals(R.mipmap.ic_music_album,
                shadowOf(((ImageView) first.findViewById(R.id.album_cover_iv)).getDrawable()).getCreatedFromResId());
        View indicator = main.findViewById(R.id.fast_scroller_section_title_indicator);
        assertTrue(TestHost.textsOf(indicator).contains("a"));
    }

    @Test
    public void searchKeepsMatchingPathsAndClosingShowsAll() throws Exception {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        main.findViewById(R.id.search_icon_iv).performClick();
        EditText search = (EditText) main.findViewById(R.id.search_et);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The upper-case "B.MP" still matches b.mp3, so the filter ignores case and matches part
        // of the path.
        search.setText("B.MP");
        // The count is polled with waitFor because it is not updated at once.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The regex strips everything up to the last slash, leaving the file name.
        assertEquals("b.mp3", ((PlaylistAdapter) list.getAdapter()).getFilePathByIndex(0).replaceAll(".*/", ""));

        // A second tap on the search icon hides the field and brings back all three rows.
        main.findViewById(R.id.search_icon_iv).performClick();
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, search.getVisibility());
    }

    @Test
    public void tappedTrackPlaysHighlightedWithItsProgress() {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        TestHost.play(list, "b.mp3");
        assertEquals("b.mp3", TestHost.playing());
        // Lets b play past one second, so the times read 00:01 of 00:04.
        TestHost.idle(1100);
        assertNotNull(TestHost.row(list, "b.mp3").getBackground());
        assertFalse(TestHost.row(list, "a.mp3").getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals("00:04", text(main.findViewById(R.id.volume_control_rl), R.id.track_total_duration_tv));
        assertEquals("00:01", text(main.findViewById(R.id.volume_control_rl), R.id.track_current_duration_tv));

        View slider = main.findViewById(R.id.volume_control_rl).findViewById(R.id.progress_s);
        // A tap at three quarters of a four-second track should land past 2500 ms.
        TestHost.tapSlider(slider, 0.75f);
        // Without the seek it would stand near 1600 ms.
        assertTrue(MediaPlayerService.getMediaPlayerHelper().getMPlayerInstance().getMPlayer().getCurrentPosition() > 2500);
    }

    @Test
    public void stopNextPreviousAndRandomWalkTheFolder() {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        View controls = main.findViewById(R.id.volume_control_rl);
        TestHost.play(list, "a.mp3");
        // Back from the first track wraps round to the last one, c, and next steps forward in
        // folder order: c, a, b.
        TestHost.step(controls.findViewById(R.id.music_back_iv));
        assertEquals("c.mp3", TestHost.playing());
        TestHost.step(controls.findViewById(R.id.music_next_iv));
        assertEquals("a.mp3", TestHost.playing());
        TestHost.step(controls.findViewById(R.id.music_next_iv));
        assertEquals("b.mp3", TestHost.playing());

        // One tap switches to random mode, after which next may pick any of the three tracks.
        main.findViewById(R.id.mode_loop_iv).performClick();
        assertEquals(R.mipmap.ic_mode_random, iconOf(R.id.mode_loop_iv));
        TestHost.step(controls.findViewById(R.id.music_next_iv));
        assertTrue(java.util.Arrays.asList("a.mp3", "b.mp3", "c.mp3").contains(TestHost.playing()));

        // Stop leaves nothing playing and sets the now-playing page's play/pause icon to play.
        controls.findViewById(R.id.music_stop_iv).performClick();
        assertNull(TestHost.playing());
        ImageView nowPlayingIcon = (ImageView) TestHost.page(main, R.id.current_track_name_tv).findViewById(R.id.music_stop_iv);
        assertEquals(R.mipmap.ic_play, shadowOf(nowPlayingIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void endedTrackAdvancesButNotAfterAStop() {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        TestHost.play(list, "a.mp3");
        // Runs past a's three seconds so a ends. decoderPrepared then lets the next track, b,
        // start.
        TestHost.idle(3000 + 600);
        TestHost.decoderPrepared();
        assertEquals("b.mp3", TestHost.playing());

        main.findViewById(R.id.volume_control_rl).findViewById(R.id.music_stop_iv).performClick();
        // After a stop, five seconds pass with no advance: nothing plays and b stays selected.
        TestHost.idle(5000);
        assertNull(MediaPlayerService.getMediaPlayerHelper().getMPlayerInstance().getMPlayer().isPlaying() ? "playing" : null);
        assertEquals("b.mp3", new File(MediaPlayerService.getMediaPlayerHelper().getSelectedMusicForPlay()).getName());
    }

    @Test
    public void nowPlayingShowsTheTrackAndControlsIt() {
        RecyclerView list = TestHost.openFolder(main, "Rock");
        TestHost.play(list, "b.mp3");
        // The now-playing icon moves the pager to page 2 once idle(1100) has run.
        main.findViewById(R.id.now_playing_iv).performClick();
        TestHost.idle(1100);
        assertEquals(2, main.currentPage);
        View page = TestHost.page(main, R.id.current_track_name_tv);
        // The track title is shown without its ".mp3" ending.
        assertEquals("b", text(page, R.id.current_track_name_tv));
        assertEquals("00:04", text(page, R.id.track_total_duration_tv));
        assertEquals("00:01", text(page, R.id.track_current_duration_tv));
        assertEquals(R.mipmap.bg_music_album_vertical,
                shadowOf(((ImageView) page.findViewById(R.id.album_cover_iv)).getDrawable()).getCreatedFromResId());

        ImageView playPause = (ImageView) page.findViewById(R.id.music_stop_iv);
        // The same view toggles: the first tap pauses and shows the play icon, the second resumes
        // b and shows the pause icon.
        playPause.performClick();
        assertNull(TestHost.playing());
        assertEquals(R.mipmap.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals("b.mp3", TestHost.playing());
        assertEquals(R.mipmap.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // The page's next and back rows step through the folder the same way the control bar does.
        TestHost.step(page.findViewById(R.id.music_next_ll));
        assertEquals("c.mp3", TestHost.playing());
        TestHost.step(page.findViewById(R.id.music_back_ll));
        assertEquals("b.mp3", TestHost.playing());

        // Two backs with a second of idle each take page 2 to page 0. The action button then jumps
        // straight back to page 2.
        main.onBackPressed();
        TestHost.idle(1000);
        main.onBackPressed();
        TestHost.idle(1000);
        assertEquals(0, main.currentPage);
        main.findViewById(R.id.action_button).performClick();
        TestHost.idle(1000);
        assertEquals(2, main.currentPage);

        // Exit stops playback, finishes the activity and stops a service.
        page.findViewById(R.id.exit_iv).performClick();
        assertNull(TestHost.playing());
        assertTrue(main.isFinishing());
        assertNotNull(shadowOf(TestHost.app()).getNextStoppedService());
    }

    @Test
    public void backStepsToThePreviousPageAndTwiceOnHomeExits() {
        TestHost.openFolder(main, "Rock");
        main.findViewById(R.id.now_playing_iv).performClick();
        TestHost.idle(1000);
        // Back goes down one page at a time, 2 to 1 to 0.
        main.onBackPressed();
        TestHost.idle(1000);
        assertEquals(1, main.currentPage);
        main.onBackPressed();
        TestHost.idle(1000);
        assertEquals(0, main.currentPage);
        // On the home page the first back only shows a toast, and a second back finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void proximityIconAsksBeforeEnablingAndDisablesAtOnce() {
        // With no proximity sensor, the icon only opens an information dialog and changes no
        // setting.
        main.findViewById(R.id.proximity_iv).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device has no proximity sensor.", dialog.getContentView().getText().toString());
        dialog.dismiss();

        // Once the sensor feature is reported, enabling waits for the dialog's positive button,
        // but a later tap disables at once with no dialog.
        shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        main.findViewById(R.id.proximity_iv).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(SingletonUtility.getSettingsPreferences(main).isProximityModeEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SingletonUtility.getSettingsPreferences(main).isProximityModeEnabled());
        assertEquals("Proximity mode enabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_proximity, iconOf(R.id.proximity_iv));

        main.findViewById(R.id.proximity_iv).performClick();
        assertFalse(SingletonUtility.getSettingsPreferences(main).isProximityModeEnabled());
        assertEquals("Proximity mode disabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_proximity_off, iconOf(R.id.proximity_iv));
    }

    @Test
    public void adsGoThroughTheStandInOneInterstitialPerOpening() {
        // Start-up has already recorded a banner request for the home fragment.
        assertTrue(InterstitialAdHolder.getRequests().contains("banner HomeFragment"));
        TestHost.openFolder(main, "Rock");
        main.onBackPressed();
        TestHost.idle(1000);
        // Sending message 1 to the activity's handler records one interstitial request for the
        // playlist fragment. By then the playlist fragment has two banner requests.
        main.handle.sendEmptyMessage(1);
        TestHost.idle(1000);
        assertEquals(java.util.Collections.frequency(InterstitialAdHolder.getRequests(), "banner PlaylistFragment"), 2);
        assertEquals(1, java.util.Collections.frequency(InterstitialAdHolder.getRequests(), "interstitial PlaylistFragment"));

        // A second activity built in the same test adds one more interstitial request, so the
        // count grows by one for each activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.handle.sendEmptyMessage(1);
        TestHost.idle(1000);
        assertEquals(2, java.util.Collections.frequency(InterstitialAdHolder.getRequests(), "interstitial PlaylistFragment"));
    }

    @Test
    public void phoneStatePermissionIsAskedOnlyWhenNotGranted() {
        // With the permission not granted, start-up requests READ_PHONE_STATE.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, a new activity makes no permission request at all.
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
