/*
 * Whichever dialog button is clicked, starts the game-resource thread through
 * DraSticEmuActivityInject.startGameResourceThread for the activity it was given.
 */
package com.qv.game.nds.activity;

import android.content.DialogInterface;

/**
 * 确认释放游戏资源后启动ROM释放线程
 */
final class RomExtractListener implements DialogInterface.OnClickListener {
	final DraSticEmuActivityInject inject;

	RomExtractListener(DraSticEmuActivityInject inject) {
		this.inject = inject;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DraSticEmuActivityInject.startGameResourceThread(this.inject);
	}
}
