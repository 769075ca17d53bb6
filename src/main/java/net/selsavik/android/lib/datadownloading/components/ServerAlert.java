/*
 * Holds the title and message read from server JSON. Jackson fills the private fields through
 * their JsonProperty annotations because there are no setters, and it skips any other keys in the
 * object.
 */
package net.selsavik.android.lib.datadownloading.components;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A message of the server (for example maintenance or a required update) that a parser produces
 * and ServerAlertScreen shows; it travels to the screen as a Serializable intent extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerAlert implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	private String title;

	@JsonProperty
	private String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
