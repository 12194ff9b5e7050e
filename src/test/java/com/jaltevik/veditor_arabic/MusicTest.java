/*
 * Covers the ways the music tab adds sound clips: bundled music clips and sound effects, a picked
 * audio file, and a voice recording. It also covers the timeline block that draws a clip's
 * waveform and opens a panel for volume and removal. setUp records every media player as it is
 * created, so that playing() can find the one playing a given file. The helper playAndSelect opens
 * a list dialog, checks one row, previews it and adds it, then hands back the added file. The
 * voice test reads the dialog's private recorder and player fields, and fakes the microphone by
 * writing the recording file with ffmpeg.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.clips.MusicClip;
import com.jaltevik.veditor_arabic.views.MusicClipView;
import com.jaltevik.veditor_arabic.views.WaveformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music clips, sound effects, my music, voice record, the waveform and music panel. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by the create listener in setUp; holds every player the editor makes during a test,
	 * in creation order.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private VideoEditActivity editor;

	@Before
	public void setUp() throws Exception {
		TestSupport.home();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A 160x120, two-second video; the two-second music clip below lasts as long as the video.
		editor = TestSupport.openEditor(TestSupport.makeVideo(folder.getRoot() + "/video.mp4", 160, 120, 2));
	}

	/** The player now playing the file, or null. */
	private ShadowMediaPlayer playing(String path) {
		for (ShadowMediaPlayer player : players) {
			// Matches only a started player whose data source equals the path's. A player that is
			// paused, stopped or finished does not count.
			if (player.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(path).equals(player.getDataSource())) {
				return player;
			}
		}
		return null;
	}

	private void openMusicPanel(int button) {
		editor.findViewById(R.id.btn_music).performClick();
		// Lets the music tab open before one of its buttons is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.tap(editor.findViewById(button));
	}

	private static MusicClip lastClip() {
		return (MusicClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
	}

	/** Opens a clip dialog, checks its list, plays and selects its row; returns the file added. */
	private String playAndSelect(int button, String assets, int icon, int row) throws Exception {
		openMusicPanel(button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listMusics);
		String[] files = editor.getAssets().list(assets);
		assertEquals(files.length, list.getAdapter().getCount());
		// Runs pending main-thread work so that the list's rows exist before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		View item = list.getChildAt(row);
		assertEquals(editor.getResources().getStringArray(R.array.arabic_clip)[row], ((TextView) item.findViewById(R.id.txt_title)).getText());
		assertEquals(icon, shadowOf(((ImageView) item.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

		// The clip points at the copy in the app folder, not at the asset, so the path joins the
		// app folder, the asset folder and the file name.
		String file = TestSupport.APP_FOLDER + assets + "/" + files[row];
		TestSupport.tap(item.findViewById(R.id.btn_play));
		ShadowMediaPlayer preview = playing(file);
		assertNotNull(preview);
		TestSupport.tap(item.findViewById(R.id.btn_select));
		assertFalse(dialog.isShowing());
		// Selecting stops the preview: the player that was playing goes back to IDLE.
		assertEquals(ShadowMediaPlayer.State.IDLE, preview.getState());
		assertEquals(file, lastClip().getMusicFile());
		return file;
	}

	@Test
	public void musicClipsAndSoundEffectsListTheirOwnFoldersPreviewAndAddClips() throws Exception {
		playAndSelect(R.id.btn_music_clips, "musicclips", R.drawable.ic_music_clip, 1);
		// Durations are in milliseconds: row 1 of the music clips is 2000 ms, row 1 of the sound
		// effects 600 ms.
		assertEquals(2000, lastClip().getDuration());
		playAndSelect(R.id.btn_sound_effects, "soundeffects", R.drawable.ic_sound_effect, 1);
		assertEquals(600, lastClip().getDuration());
	}

	@Test
	public void aPickedAudioFileBecomesAMusicClipWithATimelineBlock() throws Exception {
		String song = folder.getRoot() + "/song.mp3";
		TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=330:d=1.5", song);
		openMusicPanel(R.id.btn_my_music);
		IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("audio/*", picker.intent.getType());
		shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.MediaStoreStandIn.add(song)));

		assertEquals(song, lastClip().getMusicFile());
		// The picked file's duration from ffmpeg, in seconds, times 1000 must match the clip's
		// length within 30 ms.
		assertEquals(TestSupport.duration(song) * 1000, lastClip().getDuration(), 30);
		assertNotNull(TestSupport.find(EditorTest.timeline(editor).findViewById(R.id.cliplist_layout), MusicClipView.class));
	}

	@Test
	public void aVoiceRecordingIsPlayedBackAndAddedAsAMusicClip() throws Exception {
		// The device's alarm volume is up: the dialog plays back on that stream.
		AudioManager audio = (AudioManager) editor.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		openMusicPanel(R.id.btn_voice_record);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_record).performClick();
		// The recorder is a private field of the dialog, read by reflection, so that its state and
		// output path can be checked.
		ShadowMediaRecorder microphone = shadowOf((MediaRecorder) ReflectionHelpers.getField(dialog, "mMediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());

		// The microphone's part: one second of AAC in MPEG-4 where the dialog records.
		String recording = microphone.getOutputPath();
		// Overwrites (-y) the recorder's output path, so the dialog plays back a real one-second
		// file.
		TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=220:d=1", "-c:a", "aac", "-f", "mp4", recording);
		// The player checks its state as on a device.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(dialog, "mMediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		dialog.findViewById(R.id.btn_play).performClick();
		assertNotNull(playing(recording));
		// Once it has played to its end, Play plays it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(playing(recording));
		// With state checks on, this second Play only works if the dialog brings the completed
		// player back to a playable state.
		dialog.findViewById(R.id.btn_play).performClick();
		assertNotNull(playing(recording));

		dialog.findViewById(R.id.btn_select).performClick();
		assertFalse(dialog.isShowing());
		// Selecting the recording releases the recorder as well as closing the dialog.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
		assertEquals(recording, lastClip().getMusicFile());
		assertEquals(1000, lastClip().getDuration(), 30);
	}

	/** Pixels of the waveform's colour in one column of the picture. */
	private static int level(Bitmap waveform, int x) {
		int count = 0;
		for (int y = 0; y < waveform.getHeight(); y++) {
			count += TestSupport.near(waveform.getPixel(x, y), 0xff1b5e20) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aMusicBlockShowsItsWaveformAndItsPanelSetsTheVolumeAndRemovesIt() throws Exception {
		// The first sound effect fades out over its second.
		String file = playAndSelect(R.id.btn_sound_effects, "soundeffects", R.drawable.ic_sound_effect, 0);
		MusicClip clip = lastClip();
		MusicClipView block = TestSupport.find(EditorTest.timeline(editor).findViewById(R.id.cliplist_layout), MusicClipView.class);
		WaveformView waveform = TestSupport.find(block, WaveformView.class);
		// The waveform is drawn only after layout and once its levels are ready, so this waits
		// until column 1 shows some colour.
		TestSupport.waitFor(() -> waveform.getWidth() > 0 && level(TestSupport.draw(waveform), 1) > 0);
		Bitmap levels = TestSupport.draw(waveform);
		// The effect fades, so column 1 near the start must be more than twice as tall as column
		// 30.
		assertTrue(level(levels, 1) > 2 * level(levels, 30));

		// A double tap on the waveform opens the clip's panel, with its remove button and volume
		// bar.
		TestSupport.doubleTap(waveform, 20, waveform.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View remove = editor.findViewById(R.id.btn_remove);
		assertTrue(remove.isShown());
		((SeekBar) ((View) remove.getParent()).findViewById(R.id.seekbar)).setProgress(40);
		assertEquals(40, clip.getVolume());
		// Volume is kept in percent and passed to the playing player as a fraction: 40 gives 0.4.
		assertEquals(0.4f, playing(file).getLeftVolume(), 0.001f);

		remove.performClick();
		assertFalse(VideoEditActivity.gClipList.contains(clip));
		// Removing the clip also removes its music block from the timeline.
		assertNull(TestSupport.find(EditorTest.timeline(editor).findViewById(R.id.cliplist_layout), MusicClipView.class));
	}
}
