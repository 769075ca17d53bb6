/*
 * Gson-backed parser for a Lotto6of49PriceModel built on the JSON parser base; getResults yields
 * whatever the last successful parseInput produced.
 */
package de.brareza.app.parsers.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.brareza.app.models.games.prices.Lotto6of49PriceModel;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.utilities.log.L;

public class Lotto6of49Parser extends Lotto24JSONParser {
	public static final String TAG = Lotto6of49Parser.class.getSimpleName();
	private Lotto6of49PriceModel model;
	final Gson parser = new Gson();
	
	@Override
	public Object getResults() {
		return model;
	}

	@Override
	public void parseInput(String input) throws Lotto24ParserException {
        // Syntax and state errors are only logged as warnings, so the previous model stays in
        // place, null if nothing has been parsed yet.
        try {
		model = parser.fromJson( input , Lotto6of49PriceModel.class );
        } catch ( JsonSyntaxException ex ){
            L.w( Log.getStackTraceString( ex ) );
        } catch ( IllegalStateException ise ) {
            L.w( Log.getStackTraceString( ise ) );
        }
	}
}
