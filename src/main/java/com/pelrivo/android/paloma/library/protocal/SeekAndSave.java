package com.pelrivo.android.paloma.library.protocal;

/**
 * To be used together with Seekable and StorableDataObject.
 * This object has a unique ID that is used to find the object for requesting
 * duration and last position information.  
 *
 */
public interface SeekAndSave extends Seekable, SavedPath, Identified {

}
