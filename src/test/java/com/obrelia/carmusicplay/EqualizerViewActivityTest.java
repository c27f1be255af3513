/*
 * Robolectric tests of the equalizer screen and of how presets are stored. Each test starts with
 * TestHost.newProcess, opens the main screen over music in a temporary folder, and then opens the
 * Rock folder's playlist. The first test gives the player's equalizer a known set of device bands.
 * It then drives the screen by touch, checking the labels and bar ranges, enabling the equalizer,
 * moving a band, and saving, picking and deleting presets. Last, it checks that the selected
 * preset is applied when the next track plays. The other two tests check how presets are kept by
 * name and how a numeric selection is read.
 */
package com.obrelia.carmusicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.obrelia.carmusicplay.access.SettingsPreferences;
import com.obrelia.carmusicplay.bean.PresetsBean;
import com.obrelia.carmusicplay.service.EqualizerService;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EqualizerViewActivityTest {

    /**
     * Gives each test a new folder for its music files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        main = TestHost.openMainWithMusic(folder.getRoot());
        // Every test starts from the Rock playlist, whose rows are played through TestHost.play.
        list = TestHost.openFolder(main, "Rock");
    }

    private static SettingsPreferences settings() {
        return SingletonUtility.getSettingsPreferences(TestHost.app());
    }

    private static Equalizer equalizer() {
        // Goes through the static media player helper, so the test reads the same Equalizer object
        // the screen and the service change.
        return MediaPlayerService.getMediaPlayerHelper().getEqualizerService().getmEqualizer();
    }

    /**
     * The device's equalizer: a range of -15 to 15 dB, the five bands' centre frequencies, and
     * each band at 0 dB (Robolectric's equalizer has no level for a band until one is set).
     */
    private static void deviceBands(Equalizer equalizer) {
        // The level range is in millibels: -1500 to 1500 is -15 to 15 dB. It gives the "-15 db"
        // and "15 db" labels and a bar maximum of 3000.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        // Centre frequencies in millihertz: 60000 is 60 Hz and 14000000 is 14 kHz, shown as "60
        // Hz" and "14.0 Khz".
        int[] milliHertz = {60000, 230000, 910000, 3600000, 14000000};
        for (int band = 0; band < milliHertz.length; band++) {
            equalizer.setParameter(new int[] {Equalizer.PARAM_CENTER_FREQ, band}, new int[] {milliHertz[band]});
            // A level of 0 puts each band at the middle of its bar, progress 1500 out of 3000.
            equalizer.setBandLevel((short) band, (short) 0);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Dispatched rather than sent to onTouchEvent, so the view's full touch path runs.
        // TestHost.idle(0) then runs before any result is read.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        TestHost.idle(0);
    }

    private static MaterialDialog dialog() {
        TestHost.idle(0);
        // Returns only the most recent dialog, so each call must come right after the action that
        // opens the dialog it expects.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void savePreset(EqualizerViewActivity screen, String name) {
        View wheel = screen.findViewById(R.id.preset_wheel_wv);
        // The wheel's first slot, at its top, holds "+" as the device has no built-in presets.
        float ring = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 0.7f;
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f - ring);
        // The first dialog's positive button opens a second dialog, which takes the name in its
        // text field.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog input = dialog();
        input.getInputEditText().setText(name);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void equalizerScreenControlsBandsAndPresets() {
        TestHost.play(list, "a.mp3");
        deviceBands(equalizer());
        main.findViewById(R.id.equilizer_iv).performClick();
        EqualizerViewActivity screen = TestHost.openStartedActivity(EqualizerViewActivity.class);

        assertEquals("60 Hz", ((TextView) screen.findViewById(R.id.equi_one_top_tv)).getText().toString());
        assertEquals("14.0 Khz", ((TextView) screen.findViewById(R.id.equi_five_top_tv)).getText().toString());
        assertEquals("4", ((TextView) screen.findViewById(R.id.equi_five_bottom_tv)).getText().toString());
        assertEquals("-15 db", ((TextView) screen.findViewById(R.id.band_min_tv)).getText().toString());
        assertEquals("15 db", ((TextView) screen.findViewById(R.id.band_max_tv)).getText().toString());
        SeekBar band = (SeekBar) screen.findViewById(R.id.equalizer_one_esb);
        // 3000 is the span of the range, 1500 - (-1500). Progress 1500 stands for a level of 0 mB.
        assertEquals(3000, band.getMax());
        assertEquals(1500, band.getProgress());

        Switch enable = (Switch) screen.findViewById(R.id.equalizer_enable_sw);
        assertFalse(enable.isChecked());
        assertFalse(equalizer().getEnabled());
        assertTrue(screen.findViewById(R.id.masking_view_rl).isClickable());
        // Checking the switch must save the setting, enable the equalizer and stop the masking
        // view from taking clicks.
        enable.setChecked(true);
        assertTrue(settings().isEqualizerEnabled());
        assertTrue(equalizer().getEnabled());
        assertFalse(screen.findViewById(R.id.masking_view_rl).isClickable());

        // y = 0 is the top of the upright bar, its maximum 3000, which the check reads as a level
        // of 1500 mB.
        touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, 0);
        assertEquals(1500, equalizer().getBandLevel((short) 0));

        // A blank name saves nothing.
        savePreset(screen, "");
        assertTrue(settings().getEqualizerPresets().isEmpty());
        // A saved preset becomes the selected one and brings up the delete icon.
        savePreset(screen, "Night");
        assertEquals("Preset saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Night", settings().getEqualizerSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_preset_iv).getVisibility());

        // y = height is the bottom of the bar, progress 0, which is a level of -1500 mB.
        touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, band.getHeight());
        assertEquals(-1500, equalizer().getBandLevel((short) 0));
        savePreset(screen, "Flat");
        View wheel = screen.findViewById(R.id.preset_wheel_wv);
        float ring = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 0.7f;
        // Now that presets exist, the same top-slot tap opens a dialog with a list, which is read
        // below.
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f - ring);
        RecyclerView presets = dialog().getRecyclerView();
        // The dialog's list is measured and laid out by hand at 480 by 800 so that its rows exist
        // as children before they are searched.
        presets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        presets.layout(0, 0, 480, 800);
        // Each row is a TextView holding a preset name. Clicking "Night" selects it and restores
        // its level of 1500.
        for (int i = 0; i < presets.getChildCount(); i++) {
            TextView name = (TextView) presets.getChildAt(i);
            if (name.getText().toString().equals("Night")) {
                name.performClick();
            }
        }
        assertEquals("Night", settings().getEqualizerSelected());
        assertEquals(1500, equalizer().getBandLevel((short) 0));

        // Deleting the selected preset sets the selection to "0" and leaves only "Flat" stored.
        screen.findViewById(R.id.delete_preset_iv).performClick();
        assertEquals("Preset deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", settings().getEqualizerSelected());
        assertEquals(1, settings().getEqualizerPresets().size());

        // Selecting "Flat" and playing the next track must apply Flat's level of -1500 to the
        // equalizer.
        settings().setEqualizerSelected("Flat");
        TestHost.play(list, "b.mp3");
        assertEquals(-1500, equalizer().getBandLevel((short) 0));
    }

    @Test
    public void savedNameReplacesItsPresetAndDeleteRemovesIt() {
        // The two names differ only in case and surrounding spaces, and the second save replaces
        // the first. The stored entry keeps the later name and levels.
        settings().saveEqualizerPresets("Night", new short[] {1, 2});
        settings().saveEqualizerPresets(" night ", new short[] {3, 4});
        assertEquals(1, settings().getEqualizerPresets().size());
        // Each stored entry is a PresetsBean written as JSON text, read back here with Gson.
        PresetsBean saved = new Gson().fromJson(settings().getEqualizerPresets().iterator().next(), PresetsBean.class);
        assertEquals(" night ", saved.getPresetName());
        assertEquals(3, saved.getBandLevels()[0]);

        settings().saveEqualizerPresets("Day", new short[] {5, 6});
        // Deleting by " night " removes that entry and leaves only "Day".
        settings().deleteEqualizerPreset(" night ");
        assertEquals(1, settings().getEqualizerPresets().size());
        assertTrue(settings().getEqualizerPresets().iterator().next().contains("Day"));

        // A name inside another preset's name, or inside the stored text, is a preset of its own.
        settings().saveEqualizerPresets("Rock 2", new short[] {7, 8});
        settings().saveEqualizerPresets("Rock", new short[] {9, 10});
        settings().saveEqualizerPresets("Levels", new short[] {11, 12});
        // Four entries now exist, Day, Rock 2, Rock and Levels, and none of these saves replaced
        // another.
        assertEquals(4, settings().getEqualizerPresets().size());
        // Deleting "Rock" and "Day" must remove exactly those two and leave "Rock 2" and "Levels".
        settings().deleteEqualizerPreset("Rock");
        settings().deleteEqualizerPreset("Day");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String stored : settings().getEqualizerPresets()) {
            names.add(new Gson().fromJson(stored, PresetsBean.class).getPresetName());
        }
        // The names are sorted so the check does not depend on the order in which the stored
        // entries come back.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("Levels", "Rock 2"), names);
    }

    @Test
    public void storedNumericSelectionIsABuiltInPresetIndex() {
        TestHost.play(list, "a.mp3");
        // A selection made of digits is taken as the index of a built-in preset, so starting the
        // equalizer applies preset 3.
        settings().setEqualizerSelected("3");
        // startEqualizer returns the service itself, whose Equalizer is then checked.
        EqualizerService service = new EqualizerService().startEqualizer(TestHost.app());
        assertEquals(3, service.getmEqualizer().getCurrentPreset());
    }
}
