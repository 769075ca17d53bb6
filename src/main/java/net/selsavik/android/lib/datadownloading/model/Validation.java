package net.selsavik.android.lib.datadownloading.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the "validations" list of an ApiAnswer. Its keys are ignored, so an error body that
 * carries validations still parses into the ApiAnswer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Validation {
}
