package com.pelrivo.android.library.data;

/**
 * A "config" record: "k1" holds the config key and "k2" its value.
 */
public class ConfigDataObject extends BaseDataObject {
	private static final long serialVersionUID = 1L;

	public ConfigDataObject(BaseDataObject data) {
		super(data.getId(), data.getParent(), data.getChildren(), data.getValues());
	}
}
