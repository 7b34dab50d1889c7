package com.pelrivo.android.library.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A generic record: an id, an optional parent, children and flat string values. The data manager
 * fills the values from the columns of a stored row; subclasses copy them in their
 * (BaseDataObject) constructor and add the fields they parse.
 */
public class BaseDataObject implements Serializable, Comparable<BaseDataObject> {
	private static final long serialVersionUID = 1L;

	private String id;
	private BaseDataObject parent;
	private List<BaseDataObject> children;
	private HashMap<String, String> values;

	public BaseDataObject() {
		this(null, null, null, null);
	}

	public BaseDataObject(String id) {
		this(id, null, null, null);
	}

	/**
	 * The children and values are copied, so a subclass that adds values leaves the given object
	 * as it was.
	 */
	public BaseDataObject(String id, BaseDataObject parent, List<BaseDataObject> children, Map<String, String> values) {
		this.id = id;
		this.parent = parent;
		this.children = (children == null) ? new ArrayList<BaseDataObject>() : new ArrayList<BaseDataObject>(children);
		this.values = (values == null) ? new HashMap<String, String>() : new HashMap<String, String>(values);
	}

	public String getId() {
		return id;
	}

	public BaseDataObject getParent() {
		return parent;
	}

	public List<BaseDataObject> getChildren() {
		return children;
	}

	public Map<String, String> getValues() {
		return values;
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getValue(String key) {
		return values.get(key);
	}

	public void addValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Orders by the numeric "sort" value, entries without one last, then by id, so that distinct
	 * records never compare as equal in a sorted set.
	 */
	@Override
	public int compareTo(BaseDataObject other) {
		int bySort = Long.compare(sortOf(this), sortOf(other));
		if (bySort != 0) return bySort;
		String own = getId() == null ? "" : getId();
		return own.compareTo(other.getId() == null ? "" : other.getId());
	}

	private static long sortOf(BaseDataObject data) {
		try {
			return Long.parseLong(data.getValue("sort"));
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o == null || o.getClass() != getClass()) return false;
		BaseDataObject other = (BaseDataObject) o;
		return (id == null ? other.id == null : id.equals(other.id)) && values.equals(other.values);
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + values.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "] " + values;
	}
}
