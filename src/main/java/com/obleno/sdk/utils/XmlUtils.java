package com.obleno.sdk.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads elements and their text from a parsed ad response.
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	/**
	 * The trimmed text of the first descendant with that tag, or null when there is none.
	 */
	public static String getElementValue(Element parent, String tag) {
		Element element = getChildElement(parent, tag, true);
		return element == null ? null : element.getTextContent().trim();
	}

	/**
	 * The elements with that tag: all descendants when deep, else only the direct children.
	 */
	public static NodeList getNodeList(Element parent, String tag, boolean deep) {
		if (deep) {
			return parent.getElementsByTagName(tag);
		}
		final ArrayList<Node> children = new ArrayList<Node>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && tag.equals(child.getNodeName())) {
				children.add(child);
			}
		}
		return new NodeList() {
			@Override
			public Node item(int index) {
				return index < children.size() ? children.get(index) : null;
			}

			@Override
			public int getLength() {
				return children.size();
			}
		};
	}

	/**
	 * The first element with that tag (a descendant when deep, else a direct child), or null.
	 */
	public static Element getChildElement(Element parent, String tag, boolean deep) {
		return (Element) getNodeList(parent, tag, deep).item(0);
	}

	/**
	 * Which of the two tags a direct child has, the first one winning; "" when neither.
	 */
	public static String findChildTagName(Element parent, String first, String second) {
		if (getChildElement(parent, first, false) != null) {
			return first;
		}
		return getChildElement(parent, second, false) != null ? second : "";
	}
}
