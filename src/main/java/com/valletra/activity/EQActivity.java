/*
 * Builds the equalizer page from the "com.valletra" preferences. It reads the on/off flag, then
 * adds a name label and a seek bar for each band in eq, in order. The current values stay in the
 * static fields eqIsOn and vBar for other code to read. The switch only updates eqIsOn, and the
 * band levels are held only by the bars, not in any separate field.
 */
package com.valletra.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletra.R;

/**
 * The EQ tab page: the equalizer on or off, and a bar per band. MainActivity saves them.
 */
public class EQActivity extends BaseActivity {

	public static boolean eqIsOn = false;
	/**
	 * The bands, each the preferences key of its level.
	 */
	public static final String[] eq = new String[] { "60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz" };
	/**
	 * Slot j belongs to band eq[j]. onCreate fills the slots, so they are null until this page has
	 * been created.
	 */
	public static SeekBar[] vBar = new SeekBar[eq.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_eq);
		SharedPreferences sharedPreferences = getSharedPreferences("com.valletra", MODE_PRIVATE);
		eqIsOn = sharedPreferences.getBoolean("eqIsOn", false);
		ToggleButton onOff = (ToggleButton) findViewById(R.id.eq_switch);
		onOff.setChecked(eqIsOn);
		onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the static flag changes here; this page writes nothing back to preferences.
				eqIsOn = isChecked;
			}
		});
		LinearLayout bands = (LinearLayout) findViewById(R.id.eq_bands);
		for (int j = 0; j < eq.length; j++) {
			TextView name = new TextView(this);
			name.setText(eq[j]);
			bands.addView(name);
			vBar[j] = new SeekBar(this);
			// The levels run from 0 to 30, and a band with no saved level starts at 15, the
			// middle.
			vBar[j].setMax(30);
			vBar[j].setProgress(sharedPreferences.getInt(eq[j], 15));
			bands.addView(vBar[j]);
		}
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
