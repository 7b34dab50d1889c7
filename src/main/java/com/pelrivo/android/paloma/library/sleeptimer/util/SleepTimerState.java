/*
 * The three sleep timer states that SleepTimerManager stores in preferences as an int.
 */
package com.pelrivo.android.paloma.library.sleeptimer.util;

public enum SleepTimerState 
{
	UNSET(0),
	RUNNING(1),
	PAUSED(2);

	private int typeId;
	
	private SleepTimerState(int typeId) {
		this.typeId = typeId;
	}
	
	/**
	 * Matches on typeId, which equals the stored ordinal; an unknown id such as 7 returns null.
	 */
	public static SleepTimerState fromInt(int typeId){
		SleepTimerState retCode = null;
		
		for (SleepTimerState type : values()) {
			if (type.typeId==typeId) {
				retCode = type;
				break;
			}
		}
		return retCode;
	} 
}
