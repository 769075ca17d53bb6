package net.selsavik.android.lib.datadownloading.model;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * DTO Class for messages sent by the API in case of requests/registrations. It contains a title, an id identifying the
 * message type and a message.<br/>
 * <br/>
 * Use {@link #getId} for detecting special messages and {@link #getTitle} and {@link #getMessage} for displaying the info to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiAnswer {

	/**
	 * Id transmitted by the server on success.
	 */
	public static final String SUCCESS = "Api::Success";
	/**
	 * Not referenced by the checks in this class; the usable check in CommunicationEvent compares
	 * status codes, not this id.
	 */
	public static final int SUCCESS_CODE = 200;

	/**
	 * Mapped from the JSON key "_id", not "id"; unknown keys are ignored by the class annotation.
	 */
	@JsonProperty("_id")
	private String id;

	@JsonProperty
	private String message;

	@JsonProperty
	private String title;

	@JsonProperty("validations")
	private Validation[] validations;

	/**
	 * Convenience method for logging/debuging
	 */
	public static void writeApiAnswer(CommunicationEvent resultEvent) {
		if (resultEvent != null) {
			Object result = resultEvent.getResult();
			// The instanceof test is already false for null, so the null check adds nothing;
			// events holding other result types log nothing.
			if (result != null && result instanceof ApiAnswer) {
				ApiAnswer answer = (ApiAnswer) result;
				DebugingUtils.log(ApiAnswer.class.getSimpleName(), "Server returned Error Object: " + answer.toString());
			}
		}
	}

	/**
	 * The id identifies the type of the answer.
	 */
	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// Null fields print as "null", e.g. an answer with only an id gives "Api::Success null
		// null".
		return id + " " + title + " " + message;
	}

}
