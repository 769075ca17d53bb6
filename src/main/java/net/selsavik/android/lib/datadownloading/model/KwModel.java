/*
 * Static helpers that keep or drop model objects according to each object's own sanitize check.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides static methods for checking model objects.
 */
public abstract class KwModel implements Sanitizable {

	/**
	 * Yields the same object only if it is a KwModel whose sanitize returns true; null, other
	 * types and failed checks all give null.
	 */
	public static Object sanitize(Object newObject) {
		Object returnObject = newObject;
		if (returnObject == null) {
			returnObject = null;
		} else if (!(newObject instanceof KwModel)) {
			returnObject = null;
		} else {
			boolean isSane = ((KwModel) returnObject).sanitize();
			if (!isSane) {
				returnObject = null;
			}
		}
		return returnObject;
	}

	public static void sanitizeModelList(Collection<? extends KwModel> models) {
		// Iterates over a copy so that removing from models does not disturb the loop.
		ArrayList<KwModel> tmpModels = new ArrayList<KwModel>();
		tmpModels.addAll(models);
		KwModel kwModel;
		for (Iterator<KwModel> iterator = tmpModels.iterator(); iterator.hasNext();) {
			kwModel = iterator.next();
			if (!kwModel.sanitize()) {
				models.remove(kwModel);
			}
		}
	}

}
