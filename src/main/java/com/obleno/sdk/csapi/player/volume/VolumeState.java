package com.obleno.sdk.csapi.player.volume;

/**
 * The player's volume: 1 when audible, 0 when muted.
 */
public final class VolumeState {
	public static int level = 1;

	private VolumeState() {
	}
}
