package com.obleno.sdk.csapi;

import java.util.List;

/**
 * One name and value that selects ads instead of a zone id.
 */
public class AdQueryComponent {
	public final String name;
	public final String value;

	public AdQueryComponent(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The components as name=value pairs joined by '&amp;', or null when there are none.
	 */
	public static String toString(List<AdQueryComponent> components) {
		if (components == null || components.isEmpty()) {
			return null;
		}
		StringBuilder query = new StringBuilder();
		for (AdQueryComponent component : components) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(component.name).append('=').append(component.value);
		}
		return query.toString();
	}
}
