/*
 * Runs each HTMLUtil transform on one sample and compares the exact output. The sample holds a
 * header, an empty paragraph, styling, a line break, a link and an image.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import org.junit.Test;

public class
HTMLUtilTest
{
	private static final String SAMPLE = "<h2 class=\"t\">Offer</h2><p>&nbsp;</p><p style=\"text-align:center\">Get <strong>it</strong><br/>"
		+ "<a href=\"http://x.example\">here</a><img src=\"i.png\"></img></p>";
	
	@Test
	public void
	helpersOnOneSample()
	{
		// Headers become div, bold and line breaks vanish, the nbsp paragraph is dropped, and
		// style attributes are emptied while others are kept.
		assertEquals( "<div class=\"t\">Offer</div><p style=\"\">Get it<a href=\"http://x.example\">here</a><img src=\"i.png\"></img></p>",
			HTMLUtil.removeNewLinesBoldAndHeaders( SAMPLE ));
		assertEquals( "<h2 class=\"t\">Offer</h2><div>&nbsp;</div><div style=\"text-align:center\">Get <strong>it</strong><br/>"
			+ "<a href=\"http://x.example\">here</a><img src=\"i.png\"></img></div>", HTMLUtil.removeAllParagraphs( SAMPLE ));
		// Links and images are renamed to p tags, with their attributes left as they were.
		assertTrue( HTMLUtil.removeAllLinks( SAMPLE ).endsWith( "<br/><p href=\"http://x.example\">here</p><img src=\"i.png\"></img></p>" ));
		assertTrue( HTMLUtil.removeAllImages( SAMPLE ).endsWith( "here</a><p src=\"i.png\"></p></p>" ));
		
		String page = HTMLUtil.makePlainBodyContentHTMLCompliantIfNecessary( SAMPLE );
		assertTrue( page.startsWith( "<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\">" ) && page.endsWith( SAMPLE + "</body></html>" ));
		// A page that is already complete comes back as the same instance.
		assertSame( page, HTMLUtil.makePlainBodyContentHTMLCompliantIfNecessary( page ));
	}
}
