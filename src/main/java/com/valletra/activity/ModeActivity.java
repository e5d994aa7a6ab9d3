/*
 * Builds the sound mode page from the "com.valletra" preferences. The on/off flag and the chosen
 * mode index are loaded into static fields, and the widgets are set from those values. From then
 * on, the toggle and the spinner listeners keep the fields in step with the user's choices.
 * Nothing here writes to preferences.
 */
package com.valletra.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.valletra.R;

/**
 * The sound mode tab page: the mode on or off, and which of R.array.mode_type. MainActivity saves
 * them.
 */
public class ModeActivity extends BaseActivity {

	/**
	 * Index into R.array.mode_type.
	 */
	public static int modeType = 0;
	public static boolean isOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mode);
		SharedPreferences sharedPreferences = getSharedPreferences("com.valletra", MODE_PRIVATE);
		// The preference keys are "modeType" and "modeIsOn". The second one does not match the
		// field name isOn.
		modeType = sharedPreferences.getInt("modeType", 0);
		isOn = sharedPreferences.getBoolean("modeIsOn", false);
		ToggleButton onOff = (ToggleButton) findViewById(R.id.mode_switch);
		onOff.setChecked(isOn);
		onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOn = isChecked;
			}
		});
		Spinner types = (Spinner) findViewById(R.id.mode_types);
		// The listener is attached after this call. Only the spinner's later selection events
		// reach modeType, so the loaded index is kept until the user picks another mode.
		types.setSelection(modeType);
		types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is an index into the spinner's items, the same index space as
				// modeType.
				modeType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onInitEnd() {
	}

	@Override
	public void onVisible() {
	}

	@Override
	public void onInvisible() {
	}
}
