/*
 * Runs the pitch effect page. The three saved ratios are restored from strings in the
 * "com.valletra" preferences. The spinner picks one of three modes, and the arc bar edits that
 * mode's ratio. showRatio copies the chosen mode's ratio into the static ratio field and into the
 * widgets. It runs after a mode change, after a drag, and when phandler gets message 0.
 */
package com.valletra.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletra.R;
import com.valletra.widget.ArcSeekBar;

/**
 * The Pitch tab page: the effect on or off (ArcSeekBar.isOpen), which of R.array.pitch_mode
 * (pitch, tempo, wave) and its ratio in percent. MainActivity saves the ratios.
 */
public class PitchActivity extends BaseActivity {

	/**
	 * All three ratios are percentages, and 100 means unchanged.
	 */
	public static int pitchRatio = 100;
	public static int tempoRatio = 100;
	public static int waveRatio = 100;
	/**
	 * The ratio of the chosen mode.
	 */
	public static int ratio = 100;
	/**
	 * Index into R.array.pitch_mode.
	 */
	public static int modeID = 0;
	/**
	 * what 0 shows the values again; MusicService sends it when a song starts.
	 */
	public static Handler phandler;
	private ArcSeekBar ratioBar;
	private TextView ratioText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pitch);
		SharedPreferences sharedPreferences = getSharedPreferences("com.valletra", MODE_PRIVATE);
		pitchRatio = savedRatio(sharedPreferences, "pitch");
		tempoRatio = savedRatio(sharedPreferences, "tempo");
		waveRatio = savedRatio(sharedPreferences, "wave");
		ratioBar = (ArcSeekBar) findViewById(R.id.pitch_ratio);
		ratioText = (TextView) findViewById(R.id.pitch_value);
		ToggleButton onOff = (ToggleButton) findViewById(R.id.pitch_switch);
		// The switch state is kept in a static field of ArcSeekBar, not in this page.
		onOff.setChecked(ArcSeekBar.isOpen);
		onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ArcSeekBar.isOpen = isChecked;
			}
		});
		Spinner modes = (Spinner) findViewById(R.id.pitch_modes);
		modes.setSelection(modeID);
		modes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				modeID = position;
				// The bar and text are refreshed so they show the newly chosen mode's ratio.
				showRatio();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ratioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// showRatio's own setProgress also calls this listener, with fromUser false. Only
				// user drags change a ratio, so the two never call each other in a loop.
				if (fromUser) {
					setRatio(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The handler is created on the main thread during onCreate, so its messages run on the UI
		// thread. Each new page replaces it.
		phandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					showRatio();
				}
			}
		};
		showRatio();
	}

	/**
	 * MainActivity stores a ratio as ratio/200*90; 100 when nothing is stored.
	 */
	private static int savedRatio(SharedPreferences sharedPreferences, String key) {
		// Reverses the stored form. For the default "45", 45 / 90 * 200 = 100. A stored "67.5"
		// gives 150. A stored string that is not a number makes parseDouble throw.
		return (int) Math.round(Double.parseDouble(sharedPreferences.getString(key, "45")) / 90 * 200);
	}

	/**
	 * Sets the chosen mode's ratio.
	 */
	private void setRatio(int value) {
		// modeID 0 is pitch, 1 is tempo, and any other index is wave. showRatio uses the same
		// mapping.
		if (modeID == 0) {
			pitchRatio = value;
		} else if (modeID == 1) {
			tempoRatio = value;
		} else {
			waveRatio = value;
		}
		showRatio();
	}

	private void showRatio() {
		// The ratio is picked by the same rule as setRatio, so a value written there reads back
		// unchanged.
		ratio = modeID == 0 ? pitchRatio : modeID == 1 ? tempoRatio : waveRatio;
		ratioBar.setProgress(ratio);
		ratioText.setText(ratio + "%");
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
