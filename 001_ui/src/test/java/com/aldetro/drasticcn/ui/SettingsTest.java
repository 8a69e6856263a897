/*
 * Drives the Settings activity and the KeyMapper and KeyNamer activities it starts. It checks what
 * each screen shows from the static DrasticSettings fields and what each control writes back to
 * them. Before each test, every public non-final static field is copied by reflection and restored
 * afterwards. The keymap, its names, the fullscreen mode and the drive file are then put in a
 * known state. The activity is built through an ActivityController, so tests can later destroy and
 * reopen it or change its window focus. Losing focus is what the tests use to have the nickname
 * and birthday read.
 */
package com.aldetro.drasticcn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldetro.drasticcn.DraSticJNI;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcnqv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<Settings> controller;
	private Settings settings;

	/**
	 * Holds each field's value from before the test, and restore writes them back.
	 */
	private final Map<Field, Object> saved = new HashMap<Field, Object>();

	/** The settings are static: each test starts from these and leaves them as it found them. */
	@Before
	public void save() throws Exception {
		// Final fields are skipped because setting them through reflection would fail.
		for (Field f : DrasticSettings.class.getFields())
			if (!Modifier.isFinal(f.getModifiers()))
				saved.put(f, f.get(null));
		DrasticSettings.selectKeymap(-1);
		// Three name slots, all null, so unnamed slots show the null-keymap string.
		DrasticSettings.keymapNames = new String[3];
		DrasticSettings.fullscreenMode = 0;
		DrasticSettings.driveFile = null;
	}

	@After
	public void restore() throws Exception {
		// Restoring every saved field also undoes the resets made in save.
		for (Map.Entry<Field, Object> e : saved.entrySet())
			e.getKey().set(null, e.getValue());
	}

	private void open() {
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
	}

	private View view(int id) {
		return settings.findViewById(id);
	}

	private boolean checked(int id) {
		return ((CompoundButton)view(id)).isChecked();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensShowingCurrentSettings() {
		DrasticSettings.fastForward = 3;
		DrasticSettings.sound = false;
		DrasticSettings.ctrlAlpha = 0.4f;
		DrasticSettings.nickname = "Ann";
		DrasticSettings.bdayFirst = 3;
		DrasticSettings.bdaySecond = 15;
		DrasticSettings.colorIndex = 17;
		DrasticSettings.keymapNames[1] = "Pad";
		DrasticSettings.selectKeymap(1);
		open();
		// fastForward 3 checks rb_ffwd_300. ctrlAlpha 0.4 shows as a bar value of 40 and the label
		// 40%.
		assertTrue(checked(R.id.rb_ffwd_300));
		assertFalse(checked(R.id.cb_sound));
		assertEquals(40, ((SeekBar)view(R.id.sb_ctrlalpha_value)).getProgress());
		assertEquals("40%", ((TextView)view(R.id.set_ctrlalpha_value)).getText().toString());
		assertEquals("Ann", ((EditText)view(R.id.sys_nick)).getText().toString());
		// Birthday parts 3 and 15 are shown as two digits each, joined by a slash.
		assertEquals("03/15", ((EditText)view(R.id.sys_bday)).getText().toString());
		// Index 17 wraps to the 16-row colour table's row 1.
		assertEquals(0xFFA05C48, ((ColorDrawable)view(R.id.sys_selcol).getBackground()).getColor());
		// The info text is DraSticJNI.getInfoString() exactly as returned.
		assertEquals(DraSticJNI.getInfoString(), ((TextView)view(R.id.system_info)).getText().toString());
		// Keymap 1's name labels its radio, which is checked, and a named slot can be renamed.
		assertEquals("Pad", ((TextView)view(R.id.rb_keymap_1)).getText().toString());
		assertTrue(checked(R.id.rb_keymap_1));
		assertTrue(view(R.id.btn_inputname).isEnabled());
		assertEquals(settings.getString(R.string.str_set_keymapnull), ((TextView)view(R.id.rb_keymap_0)).getText().toString());
		// Bars set, Settings left and opened again: each bar and the opacity label show the value set.
		settings.onProgressChanged((SeekBar)view(R.id.sb_ctrlalpha_value), 53, true);
		settings.onProgressChanged((SeekBar)view(R.id.sb_dpadmod_value), 30, true);
		settings.onProgressChanged((SeekBar)view(R.id.sb_btnmod_value), 80, true);
		// After a full destroy and rebuild, the shown values must come from what onProgressChanged
		// wrote to the settings, not from the old views.
		controller.pause().stop().destroy();
		open();
		assertEquals(53, ((SeekBar)view(R.id.sb_ctrlalpha_value)).getProgress());
		assertEquals("53%", ((TextView)view(R.id.set_ctrlalpha_value)).getText().toString());
		assertEquals(30, ((SeekBar)view(R.id.sb_dpadmod_value)).getProgress());
		assertEquals(80, ((SeekBar)view(R.id.sb_btnmod_value)).getProgress());
	}

	@Test
	public void controlsWriteTheirSettings() {
		DrasticSettings.touchThroughButtons = false;
		DrasticSettings.soundLevel = 1;
		DrasticSettings.threaded = false;
		open();
		// The click flips touchThroughButtons from false to true. rb_ffwd_50 sets fastForward 0,
		// and rb_f_none sets filterMode 0.
		view(R.id.cb_touchthrough).performClick();
		assertTrue(DrasticSettings.touchThroughButtons);
		view(R.id.rb_ffwd_50).performClick();
		assertEquals(0, DrasticSettings.fastForward);
		view(R.id.rb_f_none).performClick();
		assertEquals(0, DrasticSettings.filterMode);
		// A drag past 100 is clamped: the zone scale tops out at 2.00.
		settings.onProgressChanged((SeekBar)view(R.id.sb_dpadmod_value), 130, true);
		assertEquals(2.0f, DrasticSettings.dpadZoneScale, 0.001f);
		// The label prints the scale with two decimals.
		assertEquals("2.00", ((TextView)view(R.id.set_dpadmod_value)).getText().toString());
		// Changing the sound level asks for a restart; picking the same level again does not.
		view(R.id.rb_sl_hi).performClick();
		// soundLevel was 1, so the change to 2 shows the restart dialog.
		assertEquals(2, DrasticSettings.soundLevel);
		assertEquals(settings.getString(R.string.str_set_restart_req), dialogMessage());
		// The threaded box shows its own warning, which becomes the latest dialog. Clicking
		// rb_sl_hi again with the level already 2 opens no new dialog, so the latest stays the
		// same.
		view(R.id.cb_threaded).performClick();
		assertEquals(settings.getString(R.string.str_set_threaded_warn), dialogMessage());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		view(R.id.rb_sl_hi).performClick();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fullscreenRadiosSetModeAndSeekBar() {
		// Mode 7 matches none of the radios checked below: manual 2, none 1, auto 0.
		DrasticSettings.fullscreenMode = 7;
		open();
		// An unknown mode shows "none" but leaves the seek bar usable.
		assertTrue(checked(R.id.rb_fs_none));
		assertTrue(view(R.id.sb_fs_value).isEnabled());
		view(R.id.rb_fs_manual).performClick();
		assertEquals(2, DrasticSettings.fullscreenMode);
		view(R.id.rb_fs_none).performClick();
		assertEquals(1, DrasticSettings.fullscreenMode);
		// Only the none radio disables the seek bar, and auto enables it again.
		assertFalse(view(R.id.sb_fs_value).isEnabled());
		view(R.id.rb_fs_auto).performClick();
		assertEquals(0, DrasticSettings.fullscreenMode);
		assertTrue(view(R.id.sb_fs_value).isEnabled());
	}

	@Test
	public void languageFlagsSelectOneLanguage() {
		DrasticSettings.language = 0;
		open();
		// Each flag has a _1 drawable when selected and a _0 drawable otherwise. Comparing
		// constant states shows which one is set, here for language 0 and then 2.
		assertSame(settings.getDrawable(R.drawable.flag_jp_1).getConstantState(), view(R.id.btn_lang_jp).getBackground().getConstantState());
		view(R.id.btn_lang_fr).performClick();
		assertEquals(2, DrasticSettings.language);
		assertSame(settings.getDrawable(R.drawable.flag_fr_1).getConstantState(), view(R.id.btn_lang_fr).getBackground().getConstantState());
		assertSame(settings.getDrawable(R.drawable.flag_jp_0).getConstantState(), view(R.id.btn_lang_jp).getBackground().getConstantState());
	}

	@Test
	public void keymapSlotIsMappedAndNamed() {
		open();
		view(R.id.rb_keymap_0).performClick();
		assertEquals(0, DrasticSettings.keymapIndex);
		// An unnamed slot can be mapped but not renamed.
		assertTrue(view(R.id.btn_inputconfig).isEnabled());
		assertFalse(view(R.id.btn_inputname).isEnabled());

		view(R.id.btn_inputconfig).performClick();
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// Request code 7 starts KeyMapper. The test builds it from the recorded intent, because
		// Robolectric only records the start.
		assertEquals(7, started.requestCode);
		KeyMapper mapper = Robolectric.buildActivity(KeyMapper.class, started.intent).setup().get();
		// The named buttons 0-7 and 12-15, in turn; a held key's repeats do not count.
		for (int i = 0; i < 24; i++) {
			// i / 2 gives codes 100 to 111, each sent with repeat count 0 and then 1. Only the
			// twelve repeat-0 presses count: 100 to 107 go to slots 0 to 7 and 108 to 111 to slots
			// 12 to 15, so slot 8 stays -1.
			KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 100 + i / 2, i % 2, 0);
			// The device name becomes the slot's label once the result reaches Settings.
			shadowOf(key).setDevice(ShadowInputDevice.makeInputDeviceNamed("Gamepad"));
			mapper.dispatchKeyEvent(key);
		}
		assertEquals(100, DrasticSettings.buttonMappings[0]);
		assertEquals(107, DrasticSettings.buttonMappings[7]);
		assertEquals(-1, DrasticSettings.buttonMappings[8]);
		assertEquals(111, DrasticSettings.buttonMappings[15]);
		// After the last button the mapper finishes with 4106, and receiveResult hands that to
		// Settings.
		assertTrue(mapper.isFinishing());
		assertEquals(4106, shadowOf(mapper).getResultCode());
		shadowOf(settings).receiveResult(started.intent, 4106, shadowOf(mapper).getResultIntent());
		assertEquals("Gamepad", ((TextView)view(R.id.rb_keymap_0)).getText().toString());
		assertTrue(view(R.id.btn_inputname).isEnabled());

		view(R.id.btn_inputname).performClick();
		started = shadowOf(settings).getNextStartedActivityForResult();
		// Request code 13 starts KeyNamer. OK returns 4112 with the typed name, which then labels
		// the radio and is stored as keymap 0's name.
		assertEquals(13, started.requestCode);
		KeyNamer namer = Robolectric.buildActivity(KeyNamer.class, started.intent).setup().get();
		((EditText)namer.findViewById(R.id.keynamer_name)).setText("Mine");
		namer.findViewById(R.id.btn_keynamer_ok).performClick();
		assertEquals(4112, shadowOf(namer).getResultCode());
		shadowOf(settings).receiveResult(started.intent, 4112, shadowOf(namer).getResultIntent());
		assertEquals("Mine", ((TextView)view(R.id.rb_keymap_0)).getText().toString());
		assertEquals("Mine", DrasticSettings.getKeymapName(0));
	}

	@Test
	public void actionMapperAsksForActions() {
		// INPUTTYPEEXT true asks for nine actions, stored in slots 16 to 24. Keys 40 to 48 fill
		// them in order, and slot 0 is left at -1.
		DrasticSettings.selectKeymap(2);
		KeyMapper mapper = Robolectric.buildActivity(KeyMapper.class, new Intent().putExtra("INPUTTYPEEXT", true)).setup().get();
		assertTrue(((TextView)mapper.findViewById(R.id.keymapper_prompt)).getText().toString().contains("Screen-swap (1 of 9)"));
		for (int i = 0; i < 9; i++)
			mapper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 40 + i));
		assertEquals(40, DrasticSettings.buttonMappings[16]);
		assertEquals(48, DrasticSettings.buttonMappings[24]);
		assertEquals(-1, DrasticSettings.buttonMappings[0]);
		assertEquals(4106, shadowOf(mapper).getResultCode());
	}

	@Test
	public void wifiAndResetDriveDialogs() {
		// A drive file set before opening enables reset-drive.
		DrasticSettings.driveFile = "drive.img";
		open();
		view(R.id.btn_wifi).performClick();
		assertEquals(settings.getString(R.string.str_set_wifi_msg), dialogMessage());
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's dismissal run before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi.isShowing());

		// Cancelling the confirmation keeps the drive; OK resets it.
		view(R.id.btn_resetdrive).performClick();
		assertEquals(settings.getString(R.string.str_set_resetdrive_confirm), dialogMessage());
		// Cancelling presses no button, so the file and the button stay as they were.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("drive.img", DrasticSettings.driveFile);
		assertTrue(view(R.id.btn_resetdrive).isEnabled());
		view(R.id.btn_resetdrive).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DrasticSettings.driveFile);
		assertFalse(view(R.id.btn_resetdrive).isEnabled());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With no drive file the button starts disabled.
		open();
		// driveFile is null after the reset, so the new activity starts with the button disabled.
		assertFalse(view(R.id.btn_resetdrive).isEnabled());
	}

	@Test
	public void helpButtonsToggleTheirHints() {
		open();
		// With window focus, the hint starts invisible at height 0. Each help click toggles it,
		// and the looper is idled so the posted changes run.
		controller.windowFocusChanged(true);
		TextView hint = (TextView)view(R.id.hint_threaded);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		assertEquals(0, hint.getHeight());
		view(R.id.btn_help_threaded).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue(hint.getHeight() > 0);
		view(R.id.btn_help_threaded).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, hint.getVisibility());
		assertEquals(0, hint.getHeight());
	}

	@Test
	public void colourNicknameAndBirthdayKeptOnLeaving() {
		open();
		// btn_col_5 sets index 5, and the swatch shows that row's colour.
		view(R.id.btn_col_5).performClick();
		assertEquals(5, DrasticSettings.colorIndex);
		assertEquals(0xFFDCC078, ((ColorDrawable)view(R.id.sys_selcol).getBackground()).getColor());
		((EditText)view(R.id.sys_nick)).setText("Bob");
		((EditText)view(R.id.sys_bday)).setText("12.24");
		// Back finishes the activity. The following focus loss reads the nickname and splits 12.24
		// into 12 and 24.
		view(R.id.btn_settings_back).performClick();
		assertTrue(settings.isFinishing());
		controller.windowFocusChanged(false);
		assertEquals("Bob", DrasticSettings.nickname);
		assertEquals(12, DrasticSettings.bdayFirst);
		assertEquals(24, DrasticSettings.bdaySecond);
	}

	@Test
	public void birthdayParsing() {
		open();
		// input, month, day: only the first separator found of '.', '-', '/' splits; a part that
		// is missing or not a number stays 7.
		String[][] cases = { { "03-15", "3", "15" }, { "12/", "12", "7" }, { "1.2-3", "1", "7" }, { "0315", "7", "7" }, { "x/4", "7", "7" } };
		// For example, "1.2-3" splits at the dot, leaving "2-3", which is not a number, so the day
		// stays 7. "0315" has no separator, so both parts stay 7.
		for (String[] c : cases) {
			((EditText)view(R.id.sys_bday)).setText(c[0]);
			// Each case is read on focus loss. Each assertion's message is the input, which names
			// the failing case.
			controller.windowFocusChanged(false);
			assertEquals(c[0], Integer.parseInt(c[1]), DrasticSettings.bdayFirst);
			assertEquals(c[0], Integer.parseInt(c[2]), DrasticSettings.bdaySecond);
		}
	}
}
