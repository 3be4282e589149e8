/*
 * Robolectric tests of the live TV screen MainActivity on a fixed landscape configuration. open
 * stores the channel and EPG feed addresses in MyPrefs as the home screen does, builds the
 * activity and settles. The helpers read rows of the category, channel and program lists and send
 * key presses. The tests cover browsing and playing, EPG matching by epgSameAs with UTC times
 * shown in local HH:mm, bad feeds, the adult password prompt, the home broadcast, the wake lock,
 * the exit prompt and engine reports. The default time zone is saved before and restored after
 * each test.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.minenia.vivense.start.LocalServer;
import com.minenia.vivense.start.Screens;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest extends AppTest {
    private static final int CATEGORIES = R.id.recycler_view_categories;
    private static final int CHANNELS = R.id.recycler_view_channels;
    private static final int PROGRAMS = R.id.recycler_view_programs;
    /**
     * The default TimeZone is shared by the whole JVM, and one test changes it, so it is restored
     * to keep local-time formatting correct in later tests.
     */
    private TimeZone zone;
    private ActivityController<MainActivity> controller;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The live screen as the home screen leaves it: the feed addresses in MyPrefs. */
    private MainActivity open(String channels, String epg) {
        // commit returns after the write, so the addresses are in place before MainActivity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("ch_url", channels).putString("epg_url", epg).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // This overload waits only a fixed time, not for content, so tests with bad feeds can
        // still inspect whatever loaded.
        Screens.settle(1000);
        return activity;
    }

    private MainActivity open() {
        MainActivity activity = open(LocalServer.BASE + "channels.json", LocalServer.BASE + "epg.json");
        // The default open also waits until the program list has rows.
        assertTrue(Screens.waitFor(() -> !texts(activity, PROGRAMS).isEmpty()));
        return activity;
    }

    private static List<String> texts(Activity activity, int list) {
        return Screens.texts(activity.findViewById(list));
    }

    /**
     * findViewByPosition returns only rows that are laid out, so a position off screen gives null
     * here.
     */
    private static View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    private static void focus(Activity activity, int list, int position) {
        // requestFocus returns false when the row cannot take focus; the tests select categories
        // by focus alone, so the assertion guards every such step.
        assertTrue(row(activity, list, position).requestFocus());
        Screens.settle(50);
    }

    private static void click(Activity activity, int list, int position) {
        row(activity, list, position).performClick();
        Screens.settle(50);
    }

    private static String playing(Activity activity) {
        PlayerView player = activity.findViewById(R.id.exoplayer_view);
        return player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * A key down and a key up are both dispatched, as a remote sends them, before settling.
     */
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        Screens.settle(50);
    }

    @Test
    public void browseChannelsAndPlayThem() {
        MainActivity activity = open();
        // The categories appear in feed order. The channel list holds only the first category's
        // channels, so Canal Três is absent, and Futebol Ao Vivo is not among the programs shown.
        assertEquals(List.of("Abertos", "Notícias", "Adultos"), texts(activity, CATEGORIES));
        List<String> channels = texts(activity, CHANNELS);
        assertTrue(channels.containsAll(List.of("Canal Um", "Canal Dois")) && !channels.contains("Canal Três"));
        List<String> programs = texts(activity, PROGRAMS);
        assertTrue(programs.containsAll(List.of("Jornal da Manhã", "Sessão da Tarde")) && !programs.contains("Futebol Ao Vivo"));
        // Only the first program row shows the playback icon; clicking it starts
        // VideoPlayerActivity with that program's vod address.
        assertEquals(View.VISIBLE, row(activity, PROGRAMS, 0).findViewById(R.id.imageViewPlayback).getVisibility());
        assertEquals(View.GONE, row(activity, PROGRAMS, 1).findViewById(R.id.imageViewPlayback).getVisibility());

        click(activity, PROGRAMS, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "vod/jornal-da-manha.mp4", video.getStringExtra("video_url"));

        focus(activity, CHANNELS, 0);
        assertEquals(0, ((ChannelAdapter) ((RecyclerView) activity.findViewById(CHANNELS)).getAdapter()).getFocusedChannelPosition());
        // Clicking a channel plays its tvbus address and hides the channel list, and DPAD_CENTER
        // brings the list back.
        click(activity, CHANNELS, 0);
        assertEquals(LocalServer.BASE + "tvbus/canal-um", playing(activity));
        assertEquals(View.GONE, shown(activity, CHANNELS));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, shown(activity, CHANNELS));
        // OK on the channel already playing keeps the lists on screen and the stream going.
        click(activity, CHANNELS, 0);
        assertEquals(View.VISIBLE, shown(activity, CHANNELS));
        assertEquals(LocalServer.BASE + "tvbus/canal-um", playing(activity));

        // Switching to Canal Dois plays its live .ts address and hides the category list as well.
        click(activity, CHANNELS, 1);
        assertEquals(LocalServer.BASE + "live/canal-dois.ts", playing(activity));
        assertEquals(View.GONE, shown(activity, CATEGORIES));
    }

    @Test
    public void epgGoesToChannelsByEpgSameAsInLocalTime() {
        // A zone other than UTC where it is now between 06:00 and 18:00, so now ± 1 h stays today.
        int offset = Math.floorMod(24 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24) - 12;
        // An offset of 0 would mean UTC itself, so +3 is used instead and local time is then
        // 15:xx. "%+03d" gives a signed two-digit hour, such as "GMT-03:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset == 0 ? 3 : offset)));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Group 10 has a current event from now − 1 h to now + 1 h, an earlier event at fixed UTC
        // times, and an entry with only an id. Group 20 has a single event without endTime. All
        // times are written in UTC.
        server.serve("/epg.json", 200, "[{\"epgSameAs\": 10, \"epg\": ["
                + "{\"id\": \"1\", \"name\": \"Agora\", \"time\": \"" + utc.format(new Date(now - 3600_000))
                + "\", \"endTime\": \"" + utc.format(new Date(now + 3600_000)) + "\"},"
                + "{\"id\": \"2\", \"name\": \"Cedo\", \"time\": \"2024-05-01 09:00\", \"endTime\": \"2024-05-01 10:30\"},"
                + "{\"id\": \"3\"}]},"
                + "{\"epgSameAs\": 20, \"epg\": [{\"id\": \"4\", \"name\": \"Outro\", \"time\": \"2024-05-01 09:00\"}]}]");
        MainActivity activity = open();

        // Canal Um's row shows its current event's name, Agora, and Canal Dois's row shows no
        // event.
        assertEquals(List.of("Canal Um", "Agora"), Screens.texts(row(activity, CHANNELS, 0)));
        assertEquals(List.of("Canal Dois"), Screens.texts(row(activity, CHANNELS, 1)));
        SimpleDateFormat local = new SimpleDateFormat("HH:mm", Locale.US);
        String start = local.format(new Date(now - 3600_000));
        String end = local.format(new Date(now + 3600_000));
        // Date.UTC counts years from 1900 and months from 0, so 124 and 4 mean May 2024, matching
        // "2024-05-01 09:00" in the feed.
        String early = local.format(new Date(Date.UTC(124, 4, 1, 9, 0, 0)));
        String earlyEnd = local.format(new Date(Date.UTC(124, 4, 1, 10, 30, 0)));
        // Each event adds a start time, " - " with its end time, and its name, all in local time.
        // The id-only entry has no times or name, so it adds just " - ", which ends the list.
        assertEquals(List.of(start, " - " + end, "Agora", early, " - " + earlyEnd, "Cedo", " - "), texts(activity, PROGRAMS));

        // Another category's channel with the same epgSameAs shares the events.
        focus(activity, CATEGORIES, 1);
        assertEquals(List.of("Canal Três", "Agora"), texts(activity, CHANNELS));
    }

    @Test
    public void badFeedsLeaveWhatCouldBeRead() {
        // A truncated channels.json gives no categories, and an https address on port 1 of
        // localhost, which cannot be reached, gives none either.
        server.serve("/channels.json", 200, "{\"data\": [");
        assertTrue(texts(open(LocalServer.BASE + "channels.json", LocalServer.BASE + "epg.json"), CATEGORIES).isEmpty());
        assertTrue(texts(open("https://localhost:1/channels.json", "https://localhost:1/epg.json"), CATEGORIES).isEmpty());

        // A channel with only a name is still listed, while an EPG cut off inside its first group
        // yields no programs.
        server.serve("/channels.json", 200, "{\"data\": [{\"name\": \"Sem Dados\"}]}");
        server.serve("/epg.json", 200, "[{\"epgSameAs\": 0, \"epg\": [");
        MainActivity partial = open(LocalServer.BASE + "channels.json", LocalServer.BASE + "epg.json");
        assertTrue(Screens.waitFor(() -> texts(partial, CHANNELS).equals(List.of("Sem Dados"))));
        Screens.settle(500);
        assertTrue(texts(partial, PROGRAMS).isEmpty());
    }

    @Test
    public void adultCategoryAsksForThePassword() {
        MainActivity activity = open();
        // Moving focus to category 1 and then to 2 gives the adult category focus again each time,
        // which opens the prompt.
        focus(activity, CATEGORIES, 1);
        focus(activity, CATEGORIES, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText("0000");
        dialog.findViewById(R.id.submitPasswordButton).performClick();
        assertEquals("Senha incorreta!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancelButton).performClick();
        Screens.settle(50);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Canal Três"), texts(activity, CHANNELS));

        // A click waits for the password too.
        click(activity, CATEGORIES, 2);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // While the prompt is open the channel list does not take focus.
        assertFalse(activity.findViewById(CHANNELS).hasFocus());
        asked.findViewById(R.id.cancelButton).performClick();
        // Back on the prompt does what Cancelar does.
        focus(activity, CATEGORIES, 1);
        focus(activity, CATEGORIES, 2);
        // cancel() acts as Back on the dialog.
        ShadowDialog.getLatestDialog().cancel();
        Screens.settle(50);
        assertEquals(List.of("Canal Três"), texts(activity, CHANNELS));

        focus(activity, CATEGORIES, 1);
        focus(activity, CATEGORIES, 2);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.passwordEditText)).setText("1234");
        again.findViewById(R.id.submitPasswordButton).performClick();
        Screens.settle(50);
        assertFalse(again.isShowing());
        assertEquals(List.of("Canal Quatro"), texts(activity, CHANNELS));

        // The password is a setting; once it is set, 1234 no longer opens the category.
        activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("adult_password", "4321").commit();
        focus(activity, CATEGORIES, 1);
        focus(activity, CATEGORIES, 2);
        Dialog changed = ShadowDialog.getLatestDialog();
        ((EditText) changed.findViewById(R.id.passwordEditText)).setText("1234");
        changed.findViewById(R.id.submitPasswordButton).performClick();
        // With adult_password set to 4321, "1234" is rejected and the prompt stays open.
        assertTrue(changed.isShowing());
    }

    @Test
    public void homeStopsTheChannelUntilTheUserIsBackAndLeavingReleasesTheWakeLock() {
        MainActivity activity = open();
        Player player = ((PlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer();
        focus(activity, CHANNELS, 1);
        click(activity, CHANNELS, 1);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the test uses for Home; it must leave the
        // player idle. The restart cycle must then make it buffer the same Canal Dois address
        // again.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Screens.settle(50);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        controller.pause().stop().restart().start().resume();
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertEquals(LocalServer.BASE + "live/canal-dois.ts", playing(activity));

        // The wake lock is held while the screen lives and released once it is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = open();
        // Back opens the exit dialog: btnNao keeps the activity, while btnSim finishes it.
        press(activity, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnNao).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        press(activity, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSim).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineReportsDriveTheStatus() throws Exception {
        MainActivity activity = open();
        // The engine's listener is read from TVCore's private field, so the test can call its
        // callbacks as the engine would.
        Field listener = TVCore.class.getDeclaredField("listener");
        listener.setAccessible(true);
        TVListener engine = (TVListener) listener.get(TVCore.getInstance());
        TextView status = activity.findViewById(R.id.text_status);

        // A report before any channel plays shows the rate and starts nothing.
        engine.onInfo("{\"download_rate\": 2500000}");
        Screens.settle(50);
        // 2500000 divided by 1000000 with two decimals gives "2.50 Mbps"; trim drops the padding
        // around it.
        assertEquals("2.50 Mbps", status.getText().toString().trim());
        assertEquals(View.VISIBLE, shown(activity, CHANNELS));

        // A stop report with errno −5 shows "stop: −5", and a later report with errno 0 leaves
        // that text unchanged.
        engine.onStop("{\"errno\": -5}");
        assertEquals("stop: -5", status.getText().toString());
        engine.onStop("{\"errno\": 0}");
        assertEquals("stop: -5", status.getText().toString());
    }
}
