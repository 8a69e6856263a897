package com.aldetro.drasticcn.ui.pad;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Closes a pad's overlay menu once holdTimer (ms, restarted by the pad on presses) has counted
 * down to 0. Each opening of the menu starts one; a newer one for the same pad takes over the
 * count, so the count never runs at double speed and an older one never closes a menu opened
 * again after it.
 */
public class DelayedReset implements Runnable {
	private static final int STEP = 50;
	private static final Map<VirtualPad, DelayedReset> current = Collections.synchronizedMap(new WeakHashMap<VirtualPad, DelayedReset>());

	private VirtualPad pad;

	public DelayedReset(VirtualPad pad) {
		this.pad = pad;
		current.put(pad, this);
	}

	@Override
	public void run() {
		try {
			while (pad.holdTimer > 0) {
				Thread.sleep(STEP);
				if (current.get(pad) != this)
					return;
				pad.holdTimer -= STEP;
			}
		} catch (InterruptedException e) {
			return;
		}
		if (current.remove(pad) == this)
			pad.setMenuOpen(false);
	}
}
