/*
 * The first key names a top-level object; the four pushbox_ keys are read inside that object, not
 * at the top level.
 */
package it.obvara.commons.configuration;

/**
 * Names of the configuration entries that ConfigurationHelper itself reads; apps extend it with
 * their own.
 */
public class ConfigurationKeys {
	public static final String pushbox = "pushbox";
	public static final String pushbox_enabled = "enabled";
	public static final String pushbox_type = "type";
	public static final String pushbox_message = "message";
	public static final String pushbox_link = "link";
}
