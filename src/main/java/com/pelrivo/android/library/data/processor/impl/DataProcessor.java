package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;

/**
 * Turns the generic records of one data key into their specific type. The data manager creates
 * the processor named for a key in its config file (public no-arg constructor) and builds the
 * objects of that key through it.
 */
public class DataProcessor<T extends BaseDataObject> {

	/**
	 * The base processor hands the generic record on as it is.
	 */
	@SuppressWarnings("unchecked")
	public T createSpecificBDO(BaseDataObject baseDataObject) {
		return (T) baseDataObject;
	}
}
