package com.pelrivo.android.library.data;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The records a query or an update pass gave, with the state of that data.
 */
public class DataContainer<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public enum DataState {
		/** the data changed, or is delivered to a listener for the first time */
		NEW,
		/** an update pass found nothing new */
		UNCHANGED,
		/** the update pass failed; the stored data stays */
		ERROR
	}

	private DataState dataState;

	public DataContainer(DataState dataState) {
		this.dataState = dataState;
	}

	public DataContainer(DataState dataState, Collection<? extends T> items) {
		super(items);
		this.dataState = dataState;
	}

	public DataState getDataState() {
		return dataState;
	}
}
