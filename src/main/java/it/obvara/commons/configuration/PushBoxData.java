/*
 * Plain holder built once from the configuration's pushbox object; every field is set in the
 * constructor and there are no setters.
 */
package it.obvara.commons.configuration;

import org.json.JSONObject;

/**
 * The message that the configuration asks to show at start. A missing entry gives a disabled
 * message.
 */
public class PushBoxData {

	private boolean enabled = false;
	private int type = 0;
	private String message = null;
	private String link = null;

	public PushBoxData(JSONObject jsonObject) {
		// A present object with absent keys gives false, 0 and empty strings; only a null object
		// leaves message and link null.
		if (jsonObject != null) {
			enabled = jsonObject.optBoolean(ConfigurationKeys.pushbox_enabled);
			type = jsonObject.optInt(ConfigurationKeys.pushbox_type);
			message = jsonObject.optString(ConfigurationKeys.pushbox_message);
			link = jsonObject.optString(ConfigurationKeys.pushbox_link);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}
}
