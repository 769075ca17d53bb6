package de.brareza.app.parsers;

/**
 * This interface defines a basic parser for the Lotto24 application
 *
 */
public interface Lotto24Parser {
    /**
     * This method will parse the given input.
     *
     * @param input the input string to be parsed.
     * @throws Lotto24ParserException if there was an error parsing the input.
     */
    public void parseInput( String input ) throws Lotto24ParserException;

    /**
     * Returns the results of the parsing operation
     * @return the results of the parsing operation
     */
    public Object getResults();
}
