/*
 * Builds the settings screen from the static DrasticSettings fields and writes each user change
 * straight back into those fields. onCreate inflates the layout, copies every stored value into
 * its widget and registers this activity as the click, touch and seek-bar listener. From then on,
 * onClick dispatches on the view id, and onProgressChanged handles the seek bars. Input-mapping
 * screens are started for a result, and onActivityResult puts the returned device name on the
 * selected keymap slot. Nickname and birthday are written only when the window loses focus, and
 * help hints are measured and collapsed once the window first gains focus.
 */
package com.aldetro.drasticcn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldetro.drasticcn.DraSticJNI;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcnqv.R;

import java.util.Locale;

/**
 * One instance serves as the listener for every widget on the screen, so each handler below tells
 * widgets apart by their view id rather than by separate listener objects.
 */
public class Settings extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Wires the six flag buttons to onClick and marks the stored language with its "_1" drawable,
	 * using the same language indices 0 to 5 (jp, en, fr, de, it, es) that updateLanguageFlags
	 * writes.
	 */
	@SuppressLint("DefaultLocale")
	private void setupLanguageButtons() {
		((Button)findViewById(R.id.btn_lang_jp)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_lang_en)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_lang_fr)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_lang_de)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_lang_it)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_lang_es)).setOnClickListener(this);
		// The English button shows the US flag when the default locale equals Locale.US or
		// Locale.CANADA, and the GB flag for every other locale, including other English locales
		// such as en_AU.
		int resid0 = R.drawable.flag_gb_0;
		int resid1 = R.drawable.flag_gb_1;
		if ( Locale.getDefault().equals(Locale.CANADA) || Locale.getDefault().equals(Locale.US)) {
			resid0 = R.drawable.flag_us_0;
			resid1 = R.drawable.flag_us_1;
		}
		((Button)findViewById(R.id.btn_lang_en)).setBackgroundResource(resid0);
		// Only the currently stored language is switched to its "_1" drawable here; a language
		// value outside 0 to 5 matches no case, so no flag is marked.
		switch (DrasticSettings.language) {
		case 0:
			((Button)findViewById(R.id.btn_lang_jp)).setBackgroundResource(R.drawable.flag_jp_1);
			break;
		case 1:
			((Button)findViewById(R.id.btn_lang_en)).setBackgroundResource(resid1);
			break;
		case 2:
			((Button)findViewById(R.id.btn_lang_fr)).setBackgroundResource(R.drawable.flag_fr_1);
			break;
		case 3:
			((Button)findViewById(R.id.btn_lang_de)).setBackgroundResource(R.drawable.flag_de_1);
			break;
		case 4:
			((Button)findViewById(R.id.btn_lang_it)).setBackgroundResource(R.drawable.flag_it_1);
			break;
		case 5:
			((Button)findViewById(R.id.btn_lang_es)).setBackgroundResource(R.drawable.flag_es_1);
			break;
		}
	}

	/**
	 * Resets all six flags to their "_0" drawable, then marks the clicked one with "_1" and stores
	 * its index in DrasticSettings.language, so exactly one flag is marked after each call.
	 */
	private void updateLanguageFlags(int resId) {
		int resid0 = R.drawable.flag_gb_0;
		int resid1 = R.drawable.flag_gb_1;
		if ( Locale.getDefault().equals(Locale.CANADA) || Locale.getDefault().equals(Locale.US) ) {
			resid0 = R.drawable.flag_us_0;
			resid1 = R.drawable.flag_us_1;
		}
		((Button)findViewById(R.id.btn_lang_jp)).setBackgroundResource(R.drawable.flag_jp_0);
		((Button)findViewById(R.id.btn_lang_en)).setBackgroundResource(resid0);
		((Button)findViewById(R.id.btn_lang_fr)).setBackgroundResource(R.drawable.flag_fr_0);
		((Button)findViewById(R.id.btn_lang_de)).setBackgroundResource(R.drawable.flag_de_0);
		((Button)findViewById(R.id.btn_lang_it)).setBackgroundResource(R.drawable.flag_it_0);
		((Button)findViewById(R.id.btn_lang_es)).setBackgroundResource(R.drawable.flag_es_0);
		// The default label sits in the middle but still matches only ids not listed in another
		// case, so btn_lang_en and any unexpected id both select English: for example btn_lang_en
		// gives language 1 with the en flag marked.
		switch ( resId ) {
		case R.id.btn_lang_jp:
			((Button)findViewById(R.id.btn_lang_jp)).setBackgroundResource(R.drawable.flag_jp_1);
			DrasticSettings.language = 0;
			break;
		default:
			((Button)findViewById(R.id.btn_lang_en)).setBackgroundResource(resid1);
			DrasticSettings.language = 1;
			break;
		case R.id.btn_lang_fr:
			((Button)findViewById(R.id.btn_lang_fr)).setBackgroundResource(R.drawable.flag_fr_1);
			DrasticSettings.language = 2;
			break;
		case R.id.btn_lang_de:
			((Button)findViewById(R.id.btn_lang_de)).setBackgroundResource(R.drawable.flag_de_1);
			DrasticSettings.language = 3;
			break;
		case R.id.btn_lang_it:
			((Button)findViewById(R.id.btn_lang_it)).setBackgroundResource(R.drawable.flag_it_1);
			DrasticSettings.language = 4;
			break;
		case R.id.btn_lang_es:
			((Button)findViewById(R.id.btn_lang_es)).setBackgroundResource(R.drawable.flag_es_1);
			DrasticSettings.language = 5;
			break;
		}
	}

	/**
	 * Posts a MessageTask to the UI thread, so callers need not already be on that thread.
	 */
	private void showMessage(String message) {
		runOnUiThread(new MessageTask(Settings.this, message));
	}

	/**
	 * Stores a sound level only when it differs from the current one, and asks for a restart only
	 * in that case; clicking the already selected level does nothing.
	 */
	private void setSoundLevel(int level)
	{
		if ( level != DrasticSettings.soundLevel )
		{
			// Levels 0 and 1 are stored as given, and any other value is stored as 2; for example
			// setSoundLevel(5) stores 2.
			switch ( level )
			{
			case 0:
				DrasticSettings.soundLevel = 0;
				break;
			case 1:
				DrasticSettings.soundLevel = 1;
				break;
			default:
				DrasticSettings.soundLevel = 2;
				break;
			}
			showMessage(getResources().getString(R.string.str_set_restart_req));
		}
	}

	/**
	 * Receives the device name chosen on the KeyMapper or KeyNamer screen and applies it to the
	 * keymap slot that is selected at that moment. A null Intent, an unexpected code pair or a
	 * missing name changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( data != null )
		{
			// Only these two request and result code pairs are accepted; 7 is the request code
			// used for both KeyMapper launches and 13 the one used for KeyNamer in onClick.
			if ( (requestCode == 7 && resultCode == 4106) || (requestCode == 13 && resultCode == 4112) )
			{
				String keyName = data.getExtras().getString("DEVICENAME");
				if ( keyName != null )
				{
					// DrasticSettings.keymapIndex picks which radio label to rename; with no slot
					// selected (for example -1), no label changes, but setKeymapName is still
					// called below.
					switch ( DrasticSettings.keymapIndex )
					{
					case 0:
						((RadioButton)findViewById(R.id.rb_keymap_0)).setText(keyName);
						break;
					case 1:
						((RadioButton)findViewById(R.id.rb_keymap_1)).setText(keyName);
						break;
					case 2:
						((RadioButton)findViewById(R.id.rb_keymap_2)).setText(keyName);
						break;
					}
					// After a name is stored, the naming button is enabled and shown at full
					// opacity, since the slot now has a name to edit.
					DrasticSettings.setKeymapName(keyName);
					((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
					((Button)findViewById(R.id.btn_inputname)).setTextColor(0xFFFFFFFE);
				}
			}
		}
	}

	/**
	 * Handles every click on the screen by view id: most cases copy a radio choice or checkbox
	 * state into one DrasticSettings field, some launch another activity or a dialog, and the
	 * default case covers the help and color buttons listed in the static tables.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.btn_settings_back:
			finish();
			break;
		// Fullscreen codes are 1 for none, 0 for auto and 2 for manual; the fsValue seek bar is
		// enabled only for auto and manual, matching what onCreate sets up.
		case R.id.rb_fs_none:
			DrasticSettings.fullscreenMode = 1;
			((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(false);
			break;

		case R.id.rb_fs_auto:
			DrasticSettings.fullscreenMode = 0;
			((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(true);
			break;

		case R.id.rb_fs_manual:
			DrasticSettings.fullscreenMode = 2;
			((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(true);
			break;

		// The fast-forward choices map in order to indices 0 to 4, the same indices onCreate uses
		// to restore the checked radio button.
		case R.id.rb_ffwd_50:
			DrasticSettings.fastForward = 0;
			break;

		case R.id.rb_ffwd_150:
			DrasticSettings.fastForward = 1;
			break;

		case R.id.rb_ffwd_200:
			DrasticSettings.fastForward = 2;
			break;

		case R.id.rb_ffwd_300:
			DrasticSettings.fastForward = 3;
			break;

		case R.id.rb_ffwd_400:
			DrasticSettings.fastForward = 4;
			break;

		case  R.id.rb_f_none:
			DrasticSettings.filterMode = 0;
			break;
		case R.id.rb_f_linear:
			DrasticSettings.filterMode = 1;
			break;
		case R.id.rb_f_s2x:
			DrasticSettings.filterMode = 2;
			break;

		// Turning the threaded option on shows its warning text, and turning it off shows the
		// restart notice instead.
		case R.id.cb_threaded:
			DrasticSettings.threaded = ((CheckBox)view).isChecked();
			if (DrasticSettings.threaded)
				showMessage(getResources().getString(R.string.str_set_threaded_warn));
			else
				showMessage(getResources().getString(R.string.str_set_restart_req));
			break;

		case R.id.cb_sound:
			DrasticSettings.sound = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_mic:
			DrasticSettings.mic = ((CheckBox)view).isChecked();
			break;

		// Sound levels go through setSoundLevel so a restart notice is shown only on an actual
		// change.
		case R.id.rb_sl_low:
			setSoundLevel(0);
			break;
		case R.id.rb_sl_med:
			setSoundLevel(1);
			break;
		case R.id.rb_sl_hi:
			setSoundLevel(2);
			break;
		// Selecting no keymap disables and dims all three mapping buttons; 0x55 is the lower alpha
		// byte of the ARGB text color, against 0xFF for enabled.
		case R.id.rb_keymap_none:
			DrasticSettings.selectKeymap(-1);
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0x55FFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0x55FFFFFE);
			((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputname)).setTextColor(0x55FFFFFE);
			break;
		// Selecting a slot always enables the two mapping buttons, but the naming button only when
		// that slot already has a name, because KeyNamer edits an existing name.
		case R.id.rb_keymap_0:
			DrasticSettings.selectKeymap(0);
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0xFFFFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0xFFFFFFFE);
			if ( DrasticSettings.getKeymapName(0) == null )
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0x55FFFFFE);
			}
			else
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0xFFFFFFFE);
			}
			break;
		case R.id.rb_keymap_1:
			DrasticSettings.selectKeymap(1);
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0xFFFFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0xFFFFFFFE);
			if ( DrasticSettings.getKeymapName(1) == null )
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0x55FFFFFE);
			}
			else
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0xFFFFFFFE);
			}
			break;
		case R.id.rb_keymap_2:
			DrasticSettings.selectKeymap(2);
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0xFFFFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0xFFFFFFFE);
			if ( DrasticSettings.getKeymapName(2) == null )
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0x55FFFFFE);
			}
			else
			{
				((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
				((Button)findViewById(R.id.btn_inputname)).setTextColor(0xFFFFFFFE);
			}
			break;
		// Both mapping buttons start KeyMapper with request code 7 and differ only in the boolean
		// INPUTTYPEEXT extra, so onActivityResult handles their results identically.
		case R.id.btn_inputconfig:
		{
			Intent intent = new Intent(Settings.this, KeyMapper.class);
			intent.putExtra("INPUTTYPEEXT", false);
			startActivityForResult(intent, 7);
		} 	break;
		case R.id.btn_inputconfig_extra:
		{
			Intent intent = new Intent(Settings.this, KeyMapper.class);
			intent.putExtra("INPUTTYPEEXT", true);
			startActivityForResult(intent, 7);
		} 	break;
		// KeyNamer uses request code 13, which onActivityResult pairs with result code 4112.
		case R.id.btn_inputname:
		{
			Intent intent = new Intent(Settings.this, KeyNamer.class);
			startActivityForResult(intent, 13);
		} 	break;
		case R.id.cb_disablemapped:
			DrasticSettings.hideMappedButtons = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_showmore:
			DrasticSettings.keepStartSelectVisible = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_touchthrough:
			DrasticSettings.touchThroughButtons = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_devicebtn:
			DrasticSettings.deviceButton = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_menubtn:
			DrasticSettings.menuButton = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_haptic:
			DrasticSettings.haptic = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_nodiagonals:
			DrasticSettings.squareDpadZones = ((CheckBox)view).isChecked();
			break;
		// The analog options are stored only on API level 12 or higher; below that onCreate leaves
		// these checkboxes disabled and unchecked.
		case R.id.cb_analogtriggers:
			if (Build.VERSION.SDK_INT >= 12)
				DrasticSettings.analogTriggers = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_analogtouch:
			if (Build.VERSION.SDK_INT >= 12)
				DrasticSettings.analogCursor = ((CheckBox)view).isChecked();
			break;
		case R.id.rb_analogmode_fps:
			DrasticSettings.analogMode = 0;
			break;
		case R.id.rb_analogmode_stick:
			DrasticSettings.analogMode = 1;
			break;

		case R.id.cb_showfps:
			DrasticSettings.showFps = ((CheckBox)view).isChecked();
			break;
		case R.id.cb_autosave:
			DrasticSettings.autoSave = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_autoresume:
			DrasticSettings.autoResume = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_overwrite:
			DrasticSettings.overwrite = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_loadconfirm:
			DrasticSettings.loadConfirm = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_cheats:
			DrasticSettings.cheats = ((CheckBox)view).isChecked();
			break;

		// Shows an informational dialog that can be cancelled; the OK button is handled by
		// NogbaDialogListener, and no setting is changed here.
		case R.id.btn_wifi:
			AlertDialog.Builder wifiDialog = new AlertDialog.Builder(this);
			wifiDialog.setMessage(getResources().getString(R.string.str_set_wifi_msg)).setCancelable(true).
			setPositiveButton("OK", new NogbaDialogListener(this));
			wifiDialog.create().show();
			break;

		case R.id.cb_autodrive:
			DrasticSettings.autoDrive = ((CheckBox)view).isChecked();
			break;

		case R.id.btn_resetdrive:
			// driveFile is cleared, and the button disabled, only when the dialog is answered OK
			// (ResetDriveListener); cancelling it changes nothing.
			if (DrasticSettings.driveFile != null)
			{
				AlertDialog.Builder resetDialog = new AlertDialog.Builder(this);
				resetDialog.setMessage(getResources().getString(R.string.str_set_resetdrive_confirm)).setCancelable(true).
				setPositiveButton("OK", new ResetDriveListener(this));
				resetDialog.create().show();
			}
			break;

		// All six flag buttons share one case, and updateLanguageFlags uses the clicked id to
		// decide which language is stored.
		case R.id.btn_lang_jp:
		case R.id.btn_lang_en:
		case R.id.btn_lang_fr:
		case R.id.btn_lang_de:
		case R.id.btn_lang_it:
		case R.id.btn_lang_es:
			updateLanguageFlags(id);
			break;
		// Turning backup-in-save off shows its warning text, and turning it on shows the restart
		// notice.
		case R.id.cb_backupinsave:
			DrasticSettings.backupInSave = ((CheckBox)view).isChecked();
			if (!DrasticSettings.backupInSave)
				showMessage(getResources().getString(R.string.str_set_backupinsave_warn));
			else
				showMessage(getResources().getString(R.string.str_set_restart_req));
			break;
		case R.id.cb_caching:
			DrasticSettings.caching = ((CheckBox)view).isChecked();
			break;

		case R.id.cb_ignorecardlimit:
			DrasticSettings.ignoreCardLimit = ((CheckBox)view).isChecked();
			break;

		default:
		{
			// Help buttons toggle their hint text; otherwise check the color buttons
			boolean found = false;
			for ( int i = 0; i < hintEntries.length; i++ )
				if ( hintEntries[i].buttonId == id )
				{
					// A visible hint is hidden and its height set to 0 so the layout closes the
					// gap; showing it again restores the height that onWindowFocusChanged
					// recorded, which stays 0 if the hint was never measured.
					if ( ((TextView)findViewById(hintEntries[i].textId)).getVisibility() == View.VISIBLE )
					{
						((TextView)findViewById(hintEntries[i].textId)).setVisibility(View.INVISIBLE);
						((TextView)findViewById(hintEntries[i].textId)).setHeight(0);
					}
					else
					{
						((TextView)findViewById(hintEntries[i].textId)).setVisibility(View.VISIBLE);
						((TextView)findViewById(hintEntries[i].textId)).setHeight(hintEntries[i].height);
					}
					found = true;
					break;
				}
			// The color table is scanned only when no help button matched; for example btn_col_3
			// paints sys_selcol with colorTable[3][1] and stores colorIndex 3.
			if ( !found )
				for ( int i = 0; i < colorTable.length; i++ )
					if ( colorTable[i][0] == id )
					{
						findViewById(R.id.sys_selcol).setBackgroundColor(colorTable[i][1]);
						DrasticSettings.colorIndex = i;
						break;
					}
		}	break;
		}
	}



	/**
	 * Copies every stored setting into its widget and registers listeners; DrasticSettings must be
	 * loaded before this activity starts, because all values are read from it here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fullscreen window flag is set before setContentView so the first layout already uses
		// the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The typeface is applied to the whole inflated tree before it becomes the content view,
		// so every text view is covered in one pass.
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.settings, null, false);
		Typeface fnt = ViewHelper.getTypeface(getApplicationContext());
		ViewHelper.applyTypeface(fnt, vg);
		setContentView(vg);
		
		((SeekBar)findViewById(R.id.sb_fs_value)).setProgress(DrasticSettings.fsValue);
		((SeekBar)findViewById(R.id.sb_fs_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_fs_value)).setText("" + DrasticSettings.fsValue);

		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setProgress(Math.round(DrasticSettings.ctrlAlpha * 100.0f));
		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_ctrlalpha_value)).setText(Math.round(DrasticSettings.ctrlAlpha * 100.0f) + "%");
		
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setProgress(Math.round(100.0f*(DrasticSettings.dpadZoneScale-1.0f)));
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_dpadmod_value)).setText(String.format("%2.2f",DrasticSettings.dpadZoneScale));

		((SeekBar)findViewById(R.id.sb_btnmod_value)).setProgress(Math.round(100.0f*(DrasticSettings.buttonZoneScale-1.0f)));
		((SeekBar)findViewById(R.id.sb_btnmod_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_btnmod_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_btnmod_value)).setText(String.format("%2.2f",DrasticSettings.buttonZoneScale));



		((RadioButton)findViewById(R.id.rb_fs_none)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_fs_auto)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_fs_manual)).setOnClickListener(this);
		// Mode 1 disables the seek bar and then falls through into default to check "none"; any
		// other unknown value also checks "none" but leaves the seek bar enabled. For example mode
		// 2 checks "manual".
		switch (DrasticSettings.fullscreenMode) {
		case 0:
			((RadioButton)findViewById(R.id.rb_fs_auto)).setChecked(true);
			break;
		case 1:
			((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(false);
		default:
			((RadioButton)findViewById(R.id.rb_fs_none)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.rb_fs_manual)).setChecked(true);
			break;
		}

		((RadioButton)findViewById(R.id.rb_f_none)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_f_linear)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_f_s2x)).setOnClickListener(this);
		// Filter modes other than 0 and 2 show linear as checked, while filterMode itself keeps
		// its value until the user clicks.
		switch (DrasticSettings.filterMode)
		{
		case 0:
			((RadioButton)findViewById(R.id.rb_f_none)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.rb_f_s2x)).setChecked(true);
			break;
		default:
			((RadioButton)findViewById(R.id.rb_f_linear)).setChecked(true);
			break;
		}

		((RadioButton)findViewById(R.id.rb_sl_low)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_sl_med)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_sl_hi)).setOnClickListener(this);
		// Any stored sound level other than 0 or 1 shows the high option, matching how
		// setSoundLevel maps values to 2.
		switch (DrasticSettings.soundLevel)
		{
		case 0:
			((RadioButton)findViewById(R.id.rb_sl_low)).setChecked(true);
			break;
		case 1:
			((RadioButton)findViewById(R.id.rb_sl_med)).setChecked(true);
			break;
		default:
			((RadioButton)findViewById(R.id.rb_sl_hi)).setChecked(true);
			break;
		}

		((RadioButton)findViewById(R.id.rb_analogmode_fps)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_analogmode_stick)).setOnClickListener(this);
		// An analog mode other than 0 or 1 leaves both options unchecked.
		switch ( DrasticSettings.analogMode )
		{
		case 0:
			((RadioButton)findViewById(R.id.rb_analogmode_fps)).setChecked(true);
			break;
		case 1:
			((RadioButton)findViewById(R.id.rb_analogmode_stick)).setChecked(true);
			break;
		}

		((RadioButton)findViewById(R.id.rb_ffwd_50)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_ffwd_150)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_ffwd_200)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_ffwd_300)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_ffwd_400)).setOnClickListener(this);
		// A fast-forward index outside 0 to 4 leaves all five options unchecked.
		switch (DrasticSettings.fastForward) {
		case 0:
			((RadioButton)findViewById(R.id.rb_ffwd_50)).setChecked(true);
			break;
		case 1:
			((RadioButton)findViewById(R.id.rb_ffwd_150)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.rb_ffwd_200)).setChecked(true);
			break;
		case 3:
			((RadioButton)findViewById(R.id.rb_ffwd_300)).setChecked(true);
			break;
		case 4:
			((RadioButton)findViewById(R.id.rb_ffwd_400)).setChecked(true);
			break;
		}

		((RadioButton)findViewById(R.id.rb_keymap_none)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_keymap_0)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_keymap_1)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.rb_keymap_2)).setOnClickListener(this);

		// Slots without a stored name show the string resource for an empty slot instead of a
		// blank label.
		if ( DrasticSettings.keymapNames[0] == null )
			((RadioButton)findViewById(R.id.rb_keymap_0)).setText(R.string.str_set_keymapnull);
		else
			((RadioButton)findViewById(R.id.rb_keymap_0)).setText(DrasticSettings.keymapNames[0]);
		if ( DrasticSettings.keymapNames[1] == null )
			((RadioButton)findViewById(R.id.rb_keymap_1)).setText(R.string.str_set_keymapnull);
		else
			((RadioButton)findViewById(R.id.rb_keymap_1)).setText(DrasticSettings.keymapNames[1]);
		if ( DrasticSettings.keymapNames[2] == null )
			((RadioButton)findViewById(R.id.rb_keymap_2)).setText(R.string.str_set_keymapnull);
		else
			((RadioButton)findViewById(R.id.rb_keymap_2)).setText(DrasticSettings.keymapNames[2]);

		((RadioButton)findViewById(R.id.rb_keymap_none)).setChecked(true);
		// "None" is checked first, and a slot replaces it only if that slot has a name. For
		// example, keymapIndex 1 with keymapNames[1] null calls setChecked(false) on slot 1, so
		// "none" stays checked.
		switch ( DrasticSettings.keymapIndex )
		{
		case 0:
			((RadioButton)findViewById(R.id.rb_keymap_0)).setChecked(DrasticSettings.keymapNames[0] != null);
			break;
		case 1:
			((RadioButton)findViewById(R.id.rb_keymap_1)).setChecked(DrasticSettings.keymapNames[1] != null);
			break;
		case 2:
			((RadioButton)findViewById(R.id.rb_keymap_2)).setChecked(DrasticSettings.keymapNames[2] != null);
			break;
		default:
			((RadioButton)findViewById(R.id.rb_keymap_none)).setChecked(true);
			break;
		}
		((Button)findViewById(R.id.btn_inputconfig)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_inputconfig_extra)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_inputname)).setOnClickListener(this);
		// The mapping buttons are enabled from the radio state just set, not from keymapIndex, so
		// a selected but unnamed slot opens with all three buttons disabled.
		if ( !((RadioButton)findViewById(R.id.rb_keymap_none)).isChecked() )
		{
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0xFFFFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0xFFFFFFFE);
			((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputname)).setTextColor(0xFFFFFFFE);
		}
		else
		{
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(0x55FFFFFE);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(0x55FFFFFE);
			((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputname)).setTextColor(0x55FFFFFE);
		}
		((Button)findViewById(R.id.btn_inputconfig)).setOnTouchListener(this);
		((Button)findViewById(R.id.btn_inputconfig_extra)).setOnTouchListener(this);
		((Button)findViewById(R.id.btn_inputname)).setOnTouchListener(this);

		// Flags are set up after the keymap controls; the order of these blocks does not matter,
		// because each one touches its own widgets.
		setupLanguageButtons();

		((Button)findViewById(R.id.btn_wifi)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_wifi)).setOnTouchListener(this);

		((CheckBox)findViewById(R.id.cb_sound)).setChecked(DrasticSettings.sound);
		((CheckBox)findViewById(R.id.cb_sound)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_mic)).setChecked(DrasticSettings.mic);
		((CheckBox)findViewById(R.id.cb_mic)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_devicebtn)).setChecked(DrasticSettings.deviceButton);
		((CheckBox)findViewById(R.id.cb_devicebtn)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_menubtn)).setChecked(DrasticSettings.menuButton);
		((CheckBox)findViewById(R.id.cb_menubtn)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_autosave)).setChecked(DrasticSettings.autoSave);
		((CheckBox)findViewById(R.id.cb_autosave)).setOnClickListener(this);

		((CheckBox)findViewById(R.id.cb_backupinsave)).setChecked(DrasticSettings.backupInSave);
		((CheckBox)findViewById(R.id.cb_backupinsave)).setOnClickListener(this);

		((CheckBox)findViewById(R.id.cb_touchthrough)).setChecked(DrasticSettings.touchThroughButtons);
		((CheckBox)findViewById(R.id.cb_touchthrough)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_disablemapped)).setChecked(DrasticSettings.hideMappedButtons);
		((CheckBox)findViewById(R.id.cb_disablemapped)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_showmore)).setChecked(DrasticSettings.keepStartSelectVisible);
		((CheckBox)findViewById(R.id.cb_showmore)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_showfps)).setChecked(DrasticSettings.showFps);
		((CheckBox)findViewById(R.id.cb_showfps)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_haptic)).setChecked(DrasticSettings.haptic);
		((CheckBox)findViewById(R.id.cb_haptic)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_nodiagonals)).setChecked(DrasticSettings.squareDpadZones);
		((CheckBox)findViewById(R.id.cb_nodiagonals)).setOnClickListener(this);
		// The analog checkboxes get a click listener only on API level 12 or higher; on older
		// versions they are disabled and forced unchecked, whatever is stored.
		if ( Build.VERSION.SDK_INT >= 12 )
		{
			((CheckBox)findViewById(R.id.cb_analogtouch)).setOnClickListener(this);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setOnClickListener(this);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setChecked(DrasticSettings.analogTriggers);
			((CheckBox)findViewById(R.id.cb_analogtouch)).setChecked(DrasticSettings.analogCursor);
		}
		else
		{
			((CheckBox)findViewById(R.id.cb_analogtouch)).setEnabled(false);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setEnabled(false);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setChecked(false);
			((CheckBox)findViewById(R.id.cb_analogtouch)).setChecked(false);
		}

		((CheckBox)findViewById(R.id.cb_threaded)).setChecked(DrasticSettings.threaded);
		((CheckBox)findViewById(R.id.cb_threaded)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_overwrite)).setChecked(DrasticSettings.overwrite);
		((CheckBox)findViewById(R.id.cb_overwrite)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_loadconfirm)).setChecked(DrasticSettings.loadConfirm);
		((CheckBox)findViewById(R.id.cb_loadconfirm)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_cheats)).setChecked(DrasticSettings.cheats);
		((CheckBox)findViewById(R.id.cb_cheats)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_caching)).setChecked(DrasticSettings.caching);
		((CheckBox)findViewById(R.id.cb_caching)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_ignorecardlimit)).setChecked(DrasticSettings.ignoreCardLimit);
		((CheckBox)findViewById(R.id.cb_ignorecardlimit)).setOnClickListener(this);


		((CheckBox)findViewById(R.id.cb_autodrive)).setChecked(DrasticSettings.autoDrive);
		((CheckBox)findViewById(R.id.cb_autodrive)).setOnClickListener(this);

		((CheckBox)findViewById(R.id.cb_autoresume)).setChecked(DrasticSettings.autoResume);
		((CheckBox)findViewById(R.id.cb_autoresume)).setOnClickListener(this);

		// The reset button is wired only when driveFile is set; otherwise it stays disabled in
		// grey and never reaches onClick.
		if (DrasticSettings.driveFile != null)
		{
			((Button)findViewById(R.id.btn_resetdrive)).setOnClickListener(this);
			((Button)findViewById(R.id.btn_resetdrive)).setOnTouchListener(this);
		}
		else
		{
			((Button)findViewById(R.id.btn_resetdrive)).setEnabled(false);
			((Button)findViewById(R.id.btn_resetdrive)).setTextColor(0xFF888888);
		}

		// When filterCount is 1 or less the s2x choice is hidden with INVISIBLE, which keeps its
		// space in the layout.
		if (DrasticSettings.filterCount <= 1)
			((RadioButton)findViewById(R.id.rb_f_s2x)).setVisibility(View.INVISIBLE);


		// Every help and color button is routed to this activity's onClick, whose default case
		// searches the two tables by id.
		for ( int i = 0; i < hintEntries.length; i++ )
			((Button)findViewById(hintEntries[i].buttonId)).setOnClickListener(this);

		for ( int i = 0; i < colorTable.length; i++ )
			((Button)findViewById(colorTable[i][0])).setOnClickListener(this);

		((EditText)findViewById(R.id.sys_nick)).setText(DrasticSettings.nickname);
		((EditText)findViewById(R.id.sys_bday)).setText(String.format("%02d/%02d",DrasticSettings.bdayFirst,DrasticSettings.bdaySecond));
		// The stored color index is reduced modulo the table length before lookup, so an index of
		// 17 shows colorTable[1].
		findViewById(R.id.sys_selcol).setBackgroundColor(colorTable[DrasticSettings.colorIndex%colorTable.length][1]);

		((TextView)findViewById(R.id.system_info)).setText(DraSticJNI.getInfoString());

		((LinearLayout)findViewById(R.id.btn_settings_back)).setOnClickListener(this);
	}

	/**
	 * Writes a seek-bar change into DrasticSettings and updates its label, so the stored value and
	 * the text always change together.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes not made by the user are ignored, so calls to setProgress do not write back
		// rounded values.
		if ( !fromUser ) return;
		switch (seekBar.getId())
		{
		// The fullscreen value is stored as the raw progress, with no clamp or scale.
		case R.id.sb_fs_value:
			DrasticSettings.fsValue = progress;
			((TextView)findViewById(R.id.set_fs_value)).setText(""+progress);
			break;
		case R.id.sb_dpadmod_value:
			// The clamp keeps dpadZoneScale between 1.00 and 2.00. For example, progress 25 gives 1.25.
			if ( progress > 100 )
				progress = 100;
			DrasticSettings.dpadZoneScale = 1.0f+(0.01f*progress);
			((TextView)findViewById(R.id.set_dpadmod_value)).setText(String.format("%2.2f",DrasticSettings.dpadZoneScale));
			break;
		// Mirrors the dpad case: progress is clamped to 100, so buttonZoneScale stays between 1.00
		// and 2.00.
		case R.id.sb_btnmod_value:
			if ( progress > 100 )
				progress = 100;
			DrasticSettings.buttonZoneScale = 1.0f+(0.01f*progress);
			((TextView)findViewById(R.id.set_btnmod_value)).setText(String.format("%2.2f",DrasticSettings.buttonZoneScale));
			break;
		// Progress maps linearly to alpha: 75 stores 0.75 and shows "75%", and onCreate reverses
		// this with Math.round(ctrlAlpha * 100).
		case R.id.sb_ctrlalpha_value:
			if ( progress > 100 )
				progress = 100;
			DrasticSettings.ctrlAlpha = progress/100.0f;
			((TextView)findViewById(R.id.set_ctrlalpha_value)).setText(""+progress+"%");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	/**
	 * Recolors a button's text while it is pressed and restores the normal color on release; it is
	 * registered only on Buttons, which the cast relies on.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Button button = (Button) view;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setTextColor(0xFFFF6600);
			break;
		case MotionEvent.ACTION_UP:
			button.setTextColor(0xFFFFFFFE);
			break;
		}

		// Returning false leaves the event unconsumed, so the normal click handling and onClick
		// still run.
		return false;
	}

	/**
	 * Gaining focus is used as the point when layout heights are known; losing focus is when the
	 * text fields are saved, for example when leaving the screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if ( hasFocus ) {
			// Remember each hint's laid-out height, then collapse it
			for ( int i = 0; i < hintEntries.length; i++ )
			{
				int hh = ((TextView)findViewById(hintEntries[i].textId)).getHeight();
				// Only hints with a measured height are stored and collapsed; once collapsed their
				// height reads 0, so later focus changes keep the first stored height.
				if ( hh > 0 )
				{
					hintEntries[i].height = hh;
					((TextView)findViewById(hintEntries[i].textId)).setVisibility(View.INVISIBLE);
					((TextView)findViewById(hintEntries[i].textId)).setHeight(0);
				}
			}
		} else {
			// Store nickname and birthday when the window loses focus
			DrasticSettings.nickname = ((EditText)findViewById(R.id.sys_nick)).getText().toString();
			
			// The birthday text is split into two numbers at the first separator type found,
			// trying "." first, then "-", then "/".
			String input = ((EditText)findViewById(R.id.sys_bday)).getText().toString();
			
			String[] bday = null;
			// split takes a regular expression, so the dot must be escaped to match a literal
			// period.
			if (input.contains(".")) {
				bday  = input.split("\\.");
			} else if (input.contains("-")) {
				bday = input.split("-");
			} else if (input.contains("/")) {
				bday = input.split("/");
			}
			
			// Each part defaults to 7 when no separator is present or a part cannot be read.
			int b0 = 7; int b1 = 7;
			if (bday != null ) {
				try {
					// Parts are parsed in order, so a failure keeps what came before. For example
					// "3/" splits to one part, b0 becomes 3 and reading bday[1] throws, so b1
					// stays 7; "12/25" gives 12 and 25.
					b0 = Integer.parseInt(bday[0]);
					b1 = Integer.parseInt(bday[1]);
				} catch (Exception ex) {
				}
			}
			
			DrasticSettings.bdayFirst = b0; DrasticSettings.bdaySecond = b1;
		}

	}

	/**
	 * Pairs each help button with the hint text it toggles; being static, the heights recorded in
	 * onWindowFocusChanged outlive one activity instance.
	 */
	private static HintEntry[] hintEntries = {
			new HintEntry(R.id.hint_threaded, 0, R.id.btn_help_threaded),
			new HintEntry(R.id.hint_autosave, 0, R.id.btn_help_autosave),
			new HintEntry(R.id.hint_disablemapped, 0, R.id.btn_help_disablemapped),
			new HintEntry(R.id.hint_devicebtn, 0, R.id.btn_help_devicebtn),
			new HintEntry(R.id.hint_haptic, 0, R.id.btn_help_haptic),
			new HintEntry(R.id.hint_autodrive, 0, R.id.btn_help_autodrive)
	};

	/**
	 * Each row pairs a color button id with the ARGB color it selects, and the row index is the
	 * value stored in DrasticSettings.colorIndex.
	 */
	private static int[][] colorTable = {
			{ R.id.btn_col_0, 0xFF708C98 },
			{ R.id.btn_col_1, 0xFFA05C48 },
			{ R.id.btn_col_2, 0xFFBC484C },
			{ R.id.btn_col_3, 0xFFD4A8DC },
			{ R.id.btn_col_4, 0xFFD49060 },
			{ R.id.btn_col_5, 0xFFDCC078 },
			{ R.id.btn_col_6, 0xFFB0CC7C },
			{ R.id.btn_col_7, 0xFF6CBC6C },
			{ R.id.btn_col_8, 0xFF508C64 },
			{ R.id.btn_col_9, 0xFF7CC09C },
			{ R.id.btn_col_10, 0xFF68BCD8 },
			{ R.id.btn_col_11, 0xFF3C88C4 },
			{ R.id.btn_col_12, 0xFF204C7C },
			{ R.id.btn_col_13, 0xFF746CAC },
			{ R.id.btn_col_14, 0xFFA478C4 },
			{ R.id.btn_col_15, 0xFFBC6090 }
	};

}
