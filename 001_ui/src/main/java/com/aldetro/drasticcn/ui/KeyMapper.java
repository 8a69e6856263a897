package com.aldetro.drasticcn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.ui.pad.VirtualPad;
import com.aldetro.drasticcnqv.R;

/**
 * Maps keys to the selected keymap slot. It asks for each button in turn, the named buttons 0-15
 * or, with INPUTTYPEEXT true, the actions 16-24, and stores each pressed key code in
 * DrasticSettings.buttonMappings. After the last one it returns result code 4106 with DEVICENAME,
 * the name of the input device the keys came from. Back stops it; keys pressed so far stay
 * mapped.
 */
public class KeyMapper extends Activity {
	private int[] indices;
	private int count;
	private int current;
	private String deviceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.keymapper);

		boolean extra = getIntent().getBooleanExtra("INPUTTYPEEXT", false);
		int first = extra ? 16 : 0;
		int last = extra ? 24 : 15;
		indices = new int[last - first + 1];
		count = 0;
		for (int i = first; i <= last; i++)
			if (VirtualPad.getButtonName(i) != null)
				indices[count++] = i;
		current = 0;
		showPrompt();
	}

	private void showPrompt() {
		((TextView)findViewById(R.id.keymapper_prompt)).setText(getResources().getString(R.string.str_km_prompt,
				VirtualPad.getButtonName(indices[current]), current + 1, count));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// A held key repeats; only its first press counts.
		if (event.getRepeatCount() > 0)
			return true;

		DrasticSettings.buttonMappings[indices[current]] = keyCode;
		if (event.getDevice() != null)
			deviceName = event.getDevice().getName();

		current++;
		if (current < count) {
			showPrompt();
		} else {
			Intent data = new Intent();
			data.putExtra("DEVICENAME", deviceName);
			setResult(4106, data);
			finish();
		}
		return true;
	}
}
