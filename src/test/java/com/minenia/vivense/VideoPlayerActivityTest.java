/*
 * Drives VideoPlayerActivity with a generated local audio clip and Robolectric's main-looper
 * clock. The tests check the starting position taken from the intent, play and pause from the
 * button and from the remote's OK key, focus moves, the 10 s rewind, the auto-hiding controls, the
 * refreshed time text and finishing on Back. create builds the activity only up to onCreate, so a
 * test can check the player before the lifecycle goes on. Playback advances only when a test idles
 * the main looper, which is why playing and press move the clock in steps.
 */
package com.minenia.vivense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.minenia.vivense.start.Screens;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoPlayerActivityTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoPlayerActivity activity;
    private Player player;

    /**
     * A mu-law WAV lasting 3725.999 s (1000 one-byte samples a second). No renderer here decodes
     * mu-law, so the player plays on its own clock, which is Robolectric's and moves only when a
     * test moves it.
     */
    private Uri clip() throws IOException {
        File file = folder.newFile("clip.wav");
        int size = 3_725_999;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields after "fmt ": format tag 7 (mu-law), 1 channel, 1000 samples per second,
        // 1000 bytes per second, 1 byte per block and 8 bits per sample; the RIFF size is the 36
        // header bytes after it plus the data.
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 7).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(header.array());
            // setLength extends the file to its full size without writing the samples one by one.
            out.setLength(44 + size);
        }
        return Uri.fromFile(file);
    }

    private ActivityController<VideoPlayerActivity> create(Uri uri, long currentTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_url", uri.toString()).putExtra("current_time", currentTime);
        // Only onCreate runs here, so the player is prepared but not yet playing.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        activity = controller.get();
        player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        return controller;
    }

    /** One press of a remote key: its down and its up event. */
    private void press(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Robolectric's activity answers getCurrentFocus() only with what it is told.
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        }
        // Lets the work posted by the key handling run before the test checks its result.
        Screens.settle(100);
    }

    /** The player's thread runs on Robolectric's clock, so the clock moves 10 ms a step here. */
    private boolean playing(boolean playing) {
        return Screens.waitFor(() -> {
            // Moves the clock 10 ms per poll, so waitFor sees playback start or stop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.isPlaying() == playing;
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void playsTheAddressFromCurrentTimeAndTheButtonPausesAndPlays() throws IOException {
        Uri uri = clip();
        ActivityController<VideoPlayerActivity> controller = create(uri, 20_000);
        assertEquals(uri, player.getCurrentMediaItem().localConfiguration.uri);
        // Right after onCreate the player is still buffering, but it is already placed at
        // current_time, 20 s.
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertEquals(20_000, player.getCurrentPosition());

        controller.start().postCreate(null).resume().visible();
        assertTrue(playing(true));
        view(R.id.button_play_pause).performClick();
        assertTrue(playing(false));
        assertFalse(player.getPlayWhenReady());

        // The time text is refreshed each second: whole seconds, hours included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration 3725.999 s is cut to whole seconds: 3725 = 3600 + 120 + 5, shown as 01:02:05;
        // while paused, the position stays at 20 s.
        assertEquals("00:00:20  -  01:02:05", ((TextView) view(R.id.text_duration)).getText().toString());

        view(R.id.button_play_pause).performClick();
        assertTrue(playing(true));

        // Back from the background, the time text goes on being refreshed as playback moves on.
        controller.pause().resume();
        TextView time = (TextView) view(R.id.text_duration);
        // The clock moves in 10 ms steps until playback has passed 21 s, which shows the refresh
        // was started again by resume.
        assertTrue(Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return time.getText().toString().equals("00:00:21  -  01:02:05");
        }));
    }

    @Test
    public void remoteMovesFocusTogglesOnceAPressRewindsAndHidesTheControls() throws IOException {
        create(clip(), 15_000).start().postCreate(null).resume().visible();
        assertTrue(playing(true));
        View button = view(R.id.button_play_pause);
        // The play/pause button takes focus when the screen opens.
        assertTrue(button.isFocused());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(view(R.id.seek_bar).isFocused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(button.isFocused());

        // Down and up of one OK press toggle playback once.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(playing(false));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(playing(true));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Three OK presses leave playback paused, so each press toggled it exactly once.
        assertTrue(playing(false));

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // 15 s minus the 10 s rewind is 5 s; the 100 ms tolerance covers the clock moved while
        // waiting.
        assertEquals(5_000, player.getCurrentPosition(), 100);
        assertEquals("-10s", ShadowToast.getTextOfLatestToast());
        // The down and up events of a single press show only one toast.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // A second rewind from about 5 s stops at 0 instead of going negative.
        assertEquals(0, player.getCurrentPosition());

        // The controls hide after 5 s; OK brings them back without toggling playback.
        int[] controls = {R.id.button_play_pause, R.id.seek_bar, R.id.text_duration};
        // Five idle seconds without a key press hide all three controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int id : controls) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int id : controls) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // Playback was paused by the third OK above and stays paused, so the OK that showed the
        // controls did not toggle it.
        assertFalse(player.getPlayWhenReady());

        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
