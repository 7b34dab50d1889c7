package com.obleno.sdk.csapi.adinfo.vo.interactive.action;

/**
 * What an interactive ad does once the listener has interacted.
 */
public enum InteractiveActionType {
	OPEN_URL("open_url"), CALL("call"), SEND_EMAIL("send_email");

	private final String id;

	InteractiveActionType(String id) {
		this.id = id;
	}

	/**
	 * @throws IllegalArgumentException for an unknown id
	 */
	public static InteractiveActionType fromId(String id) {
		for (InteractiveActionType type : values()) {
			if (type.id.equalsIgnoreCase(id)) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown action type " + id);
	}
}
