/*
 * Rewrites HTML strings with plain regex replacements: dropping line breaks, empty paragraphs and
 * bold tags, turning headings, paragraphs, links and images into other tags, and wrapping bare
 * fragments in a full document.
 */
package com.calremex.install4j;

public class
HTMLUtil
{

	public static String
	removeNewLinesBoldAndHeaders(
		String	input)
	{
		// Heading attributes survive since only "<h1" is replaced: "<h1 class=t>" becomes "<div
		// class=t>".
		return ( input.replaceAll("<p>&nbsp;</p>", "").replaceAll("<br>", "").replaceAll("<br />", "").replaceAll("<br/>", "").replaceAll("<strong>", "").replaceAll("</strong>", "")
									.replaceAll("<h1", "<div").replaceAll("</h1>", "</div>")
									.replaceAll("<h2", "<div").replaceAll("</h2>", "</div>")
									.replaceAll("<h3", "<div").replaceAll("</h3>", "</div>")
									.replaceAll("<h4", "<div").replaceAll("</h4>", "</div>")
									.replaceAll("<h5", "<div").replaceAll("</h5>", "</div>")
									.replaceAll("text-align:center", ""));
	}

	public static String
	removeAllParagraphs(
		String	input)
	{
		// A tag name ends at white space, "/" or ">", so "<pre" is left alone.
		return(input.replaceAll("<p(?=[\\s/>])", "<div").replaceAll("</p>", "</div>"));
	}

	public static String
	removeAllLinks(
		String	input)
	{
		// Attributes are kept, so "<a href=x>y</a>" becomes "<p href=x>y</p>"; the lookahead
		// leaves tags such as "<abbr>" alone.
		return(input.replaceAll("<a(?=[\\s/>])", "<p").replaceAll("</a(?=[\\s>])", "</p"));
	}

	public static String
	removeAllImages(
		String	input)
	{
		return(input.replaceAll("<img", "<p").replaceAll("</img", "</p"));
	}

	public static String
	makePlainBodyContentHTMLCompliantIfNecessary(
		String	input)
	{
		// Any occurrence of "<html", case as written, counts as a full document and returns the
		// input unchanged.
		if ( input.indexOf("<html") == -1){
			return ( "<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\"><title></title></head><body>" + input + "</body></html>" );
		}else {
			return(input );
		}
	}
}
