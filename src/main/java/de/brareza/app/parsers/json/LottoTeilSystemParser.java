/*
 * Maps a JSON string with Gson onto a LottoTeilSystemPriceModel, returned by getResults once
 * parseInput has run.
 */
package de.brareza.app.parsers.json;

import com.google.gson.Gson;

import de.brareza.app.models.games.prices.LottoTeilSystemPriceModel;
import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;

public class LottoTeilSystemParser implements Lotto24Parser{
	public static final String TAG = LottoTeilSystemParser.class.getSimpleName();
	private LottoTeilSystemPriceModel model;
	final Gson parser = new Gson();
	
	@Override
	public Object getResults() {
		return model;
	}

	@Override
	public void parseInput(String input) throws Lotto24ParserException {
		// Unguarded: a Gson parse exception propagates to the caller and the model keeps its
		// earlier value.
		model = parser.fromJson( input , LottoTeilSystemPriceModel.class );
	}
}
