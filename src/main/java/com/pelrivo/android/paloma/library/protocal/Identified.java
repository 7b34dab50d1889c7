package com.pelrivo.android.paloma.library.protocal;

/**
 * Gives an object a unique int id that other code uses to find it.
 */
public interface Identified {	
	/*
	 * Returns unique identifier of this object
	 */
	int id();
}
