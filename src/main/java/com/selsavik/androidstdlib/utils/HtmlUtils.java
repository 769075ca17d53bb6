package com.selsavik.androidstdlib.utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils implements KwConstants {


	
	/**
	 * Only h2 to h15 are listed, so h1 stays unchanged.
	 */
	static List<String> hOpenedTags = Arrays.asList("<h2>", "<h3>", "<h4>", "<h5>", "<h6>", "<h7>", "<h8>", "<h9>", "<h10>", "<h11>", "<h12>", "<h13>", "<h14>", "<h15>");
	static List<String> hClosedTags = Arrays.asList("</h2>", "</h3>", "</h4>", "</h5>", "</h6>", "</h7>", "</h8>", "</h9>", "</h10>", "</h11>", "</h12>", "</h13>",
			"</h14>", "</h15>");

	static List<String> umlaute = Arrays.asList("ä", "Ä", "ü", "Ü", "ö", "Ö", "ß", "€");
	static List<String> htmlUml = Arrays.asList("&auml;", "&Auml;", "&uuml;", "&Uuml;", "&ouml;", "&Ouml;", "&szlig;", "&euro;");
	
	
	public static String convertStrongTags(String string) {
		String newStringEndTag = string.replace("<strong>", "<b>");
		newStringEndTag = newStringEndTag.replace("</strong>", "</b>");
		return newStringEndTag;
	}

	/**
	 * Replaces the source tag by the target tag, returns "" if source, target or text is null or empty
	 * @param source
	 * @param target
	 * @param text
	 * @return
	 */
	public static String replacedTagByTag(String source, String target, String text) {
		String string = "";
		// Returns "" when any of the three arguments is null or empty.
		if (StringUtils.isNullOrEmpty(source, target, text))
			return string;
		
		// replaceAll treats source as a regular expression, so special characters in it change the
		// match.
		String newStringStartingTag = text.replaceAll("<" + source + ">", "<" + target + ">");
		string = newStringStartingTag.replaceAll("</" + source + ">", "</" + target + ">");
		return string;
	}

	/**
	 * Replaces all heading tags by bold paragraphs and removes tabs and line breaks
	 * @param text
	 * @return
	 */
	public static String getFormattedText(String text) {
		String returnText = "";
		if(StringUtils.isEmpty(text)){
			return returnText;
		}
		returnText = text;
		String hOpenTag = "<h";
		String hClosedTag = "</h";
		int start;
		while ((start = indexOfHeadingTag(returnText, hOpenTag)) >= 0) {
			// Scans forward from the first heading tag until the text ends in ">" or runs out,
			// capturing the whole opening tag with its attributes (an unclosed tag takes the rest).
			int i = 1;
			String headingTag = "";
			while (!headingTag.contains(">") && start + i <= returnText.length()) {
				headingTag = returnText.substring(start, start + i);
				i++;
			}
			// Every occurrence of that exact tag is replaced, so each loop pass removes one
			// distinct tag variant. The tag is taken literally.
			returnText = returnText.replace(headingTag, "<p><b>");
		}
		while ((start = indexOfHeadingTag(returnText, hClosedTag)) >= 0) {
			int i = 1;
			String closingTag = "";
			while (!closingTag.contains(">") && start + i <= returnText.length()) {
				closingTag = returnText.substring(start, start + i);
				i++;
			}
			returnText = returnText.replace(closingTag, "</b></p>");
		}
		// Tabs and line breaks are removed after the tags are converted.
		return returnText.replaceAll("\t", "").replaceAll("\n", "");
	}
	
	/**
	 * Index of the first heading tag, the prefix ("<h" or "</h") followed by a digit, or -1. Other
	 * tags that start with "h", such as <hr>, <head> and <html>, are no headings.
	 */
	private static int indexOfHeadingTag(String text, String prefix) {
		Matcher matcher = Pattern.compile(Pattern.quote(prefix) + "\\d").matcher(text);
		return matcher.find() ? matcher.start() : -1;
	}

	/**
	 * Replaces the heading tags h2 to h15 by bold paragraphs, leaving h1 tags untouched,
	 * and removes tabs and line breaks
	 * @param text
	 * @return
	 */
	public static String getFormattedTextWithoutH1Tags(String text) {
		String returnText = text;

		for (String openTag : hOpenedTags)
		{
			returnText = returnText.replaceAll(openTag, "<p><b>");
		}	
		
		for (String closeTag : hClosedTags)
		{
			returnText = returnText.replaceAll(closeTag, "</b></p>");
		}	
	
		return returnText.replaceAll("\t", "").replaceAll("\n", "");
	}

	/**
	 * Formats the special German Characters ÄÖÜäöüß and € to HTML entities
	 * @param text
	 * @return
	 */
	public static String getGermanSpecialCharacterFormatted(String text) {
		String returnText = text;
		// umlaute and htmlUml are matched by index and must stay the same length and order.
		for(int i = 0; i<umlaute.size(); i++) {		
			String umlaut = umlaute.get(i);
			String htmlRepresentation = htmlUml.get(i);
			returnText = returnText.replaceAll(umlaut, htmlRepresentation);
		}
		return returnText;
	}

}
