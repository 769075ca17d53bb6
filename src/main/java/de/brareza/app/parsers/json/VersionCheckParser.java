/*
 * Turns a JSON string into a VersionCheck via Gson; getResults returns it after parseInput.
 */
package de.brareza.app.parsers.json;

import com.google.gson.Gson;

import de.brareza.app.models.VersionCheck;
import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;

public class VersionCheckParser implements Lotto24Parser {
    private VersionCheck model;
    final Gson parser = new Gson();

    @Override
    public Object getResults() {
        return model;
    }

    @Override
    public void parseInput(String input) throws Lotto24ParserException {
        try {
            model = parser.fromJson(input, VersionCheck.class);
        }
        catch (Exception ex){
            model = null;
        }
    }
}
