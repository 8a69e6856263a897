package com.aldetro.drasticcn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.aldetro.drasticcnqv.R;

/**
 * Names the selected keymap slot: a name field and OK, which returns result code 4112 with
 * DEVICENAME, the typed name.
 */
public class KeyNamer extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.keynamer);
		findViewById(R.id.btn_keynamer_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		data.putExtra("DEVICENAME", ((EditText)findViewById(R.id.keynamer_name)).getText().toString());
		setResult(4112, data);
		finish();
	}
}
