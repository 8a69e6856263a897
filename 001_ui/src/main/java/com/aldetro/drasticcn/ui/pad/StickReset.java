package com.aldetro.drasticcn.ui.pad;

/**
 * Lifts the stick's touch a short while after the stick came back to the centre. The pad clears
 * touchActive on every stick move; this sets it when made, so it still being set after the wait
 * means no new stick input came.
 */
public class StickReset implements Runnable {
	private static final int WAIT = 100;

	private VirtualPad pad;

	public StickReset(VirtualPad pad) {
		this.pad = pad;
		pad.touchActive = true;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(WAIT);
		} catch (InterruptedException e) {
			return;
		}
		if (pad.touchActive) {
			pad.padTouch = 0;
			pad.padState &= ~(1 << 31);
			pad.listener.onPadStateChanged(pad.padState, pad.padTouch);
		}
	}
}
