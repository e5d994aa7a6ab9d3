package com.valletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletra.activity.EQActivity;
import com.valletra.activity.ModeActivity;
import com.valletra.activity.PitchActivity;
import com.valletra.widget.ArcSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valletra.MainActivity;
import valletra.ValleTra;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	private ActivityController<MainActivity> controller;

	@Before
	public void start() {
		controller = AppHost.start();
	}

	private Activity page(String name) {
		return MainActivity.manager.getActivity(name);
	}

	/** Turns the page's on/off control on or off, and chooses item of its list. */
	private void set(String name, int switchId, int listId, boolean on, int item) {
		ToggleButton onOff = (ToggleButton) page(name).findViewById(switchId);
		if (onOff.isChecked() != on) {
			onOff.performClick();
		}
		if (listId != 0) {
			((Spinner) page(name).findViewById(listId)).setSelection(item);
		}
		AppHost.idle();
	}

	private void showThePlayTabAgain() {
		controller.get().getMainHandler().sendEmptyMessage(ValleTra.PITCHACTIVITY);
		controller.get().getMainHandler().sendEmptyMessage(ValleTra.PLAYACTIVITY);
		AppHost.idle();
	}

	private int visibility(int id) {
		return page("PlayActivity").findViewById(id).getVisibility();
	}

	@Test
	public void eachPagesValuesAreSavedAndComeBackAfterARestart() {
		set("EQActivity", R.id.eq_switch, 0, true, 0);
		EQActivity.vBar[2].setProgress(25);
		set("PitchActivity", R.id.pitch_switch, R.id.pitch_modes, false, 1);
		SeekBar ratio = (SeekBar) page("PitchActivity").findViewById(R.id.pitch_ratio);
		shadowOf(ratio).getOnSeekBarChangeListener().onProgressChanged(ratio, 150, true);
		set("ModeActivity", R.id.mode_switch, R.id.mode_types, true, 2);
		controller.pause();

		EQActivity.eqIsOn = ModeActivity.isOn = false;
		PitchActivity.tempoRatio = ModeActivity.modeType = 0;
		controller = AppHost.start();
		assertTrue(EQActivity.eqIsOn);
		assertTrue(((ToggleButton) page("EQActivity").findViewById(R.id.eq_switch)).isChecked());
		assertEquals(25, EQActivity.vBar[2].getProgress());
		assertEquals(150, PitchActivity.tempoRatio);
		assertEquals(100, PitchActivity.pitchRatio);
		assertTrue(ModeActivity.isOn);
		assertEquals(2, ModeActivity.modeType);
	}

	@Test
	public void thePlayersLabelsFollowThePagesOnOffState() {
		set("EQActivity", R.id.eq_switch, 0, true, 0);
		set("PitchActivity", R.id.pitch_switch, R.id.pitch_modes, true, 2);
		set("ModeActivity", R.id.mode_switch, R.id.mode_types, true, 1);
		showThePlayTabAgain();
		assertEquals(View.VISIBLE, visibility(R.id.eq));
		assertEquals("Wave:100%", ((TextView) page("PlayActivity").findViewById(R.id.pitch)).getText().toString());
		assertEquals("Surround", ((TextView) page("PlayActivity").findViewById(R.id.concert)).getText().toString());

		set("EQActivity", R.id.eq_switch, 0, false, 0);
		set("PitchActivity", R.id.pitch_switch, 0, false, 0);
		set("ModeActivity", R.id.mode_switch, 0, false, 0);
		assertFalse(ArcSeekBar.isOpen);
		showThePlayTabAgain();
		assertEquals(View.INVISIBLE, visibility(R.id.eq));
		assertEquals(View.GONE, visibility(R.id.pitch));
		assertEquals(View.INVISIBLE, visibility(R.id.concert));
	}
}
