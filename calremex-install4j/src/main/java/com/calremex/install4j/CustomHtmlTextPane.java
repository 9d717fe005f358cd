/*
 * Text pane whose content is set through updateText. That method sanitizes the text and rebuilds
 * the pane only when the result differs from the current content. HTML text gets an HTMLEditorKit
 * whose body style uses the TextField font size plus the offset, that font's name and a white
 * background. Other text gets a styled kit with the TextField font. Afterwards the caret and view
 * return to the top.
 */
package com.calremex.install4j;

import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.util.HtmlTextPane;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class CustomHtmlTextPane extends HtmlTextPane {
	
	private static final long	serialVersionUID	= -1000227942533882418L;

	public CustomHtmlTextPane()
	{
		super(CaretTarget.START);
	}

	public void updateText(String text, int fontOffset) 
	{
		text = InstallerUtil.sanitizeHTML(text);
		
		String old;
		
		try{
			old = getText();
			
		}catch( Exception e ){
		
			// If reading the current text fails, any new text counts as different and is applied.
			old = "";
		}
		
        if (!old.equals(text)) {
            // The check ignores case, so "<HTML>" also selects the HTML kit.
            if (text.toLowerCase().indexOf("<html>") > -1) {
                
                setEditorKit(new HTMLEditorKit());
                
                Font font = UIManager.getFont("TextField.font");
                
                StyleSheet ss = ((HTMLDocument) getDocument()).getStyleSheet();
                // For example, a 12pt TextField font with offset -2 gives body text of 10pt.
                ss.addRule("body {font-size : " + (font.getSize() + fontOffset) + "pt; }");
                ss.addRule("body {font-family :" + font.getFontName() + "; }");
                ss.addRule("body {background-color : #FFFFFF}");
                                      
            } else {
                setEditorKit(new StyledEditorKit());
                setText("");
                setEditorKit(new StyledEditorKit());
                setFont(UIManager.getFont("TextField.font"));
            }
            
            setText(text);
            setCaretPosition(0);
            scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        }
    }
}
