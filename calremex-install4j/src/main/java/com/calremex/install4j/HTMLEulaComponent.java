/*
 * Shows an HTML license file in a fixed-height, horizontally filling scroll pane on an install4j
 * form. createCenterComponent builds the pane and then loads the file; the file and height setters
 * also act at once when the pane exists, so they work in either order. A missing, unreadable or
 * empty file shows a fixed fallback message.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.formcomponents.AbstractFormComponent;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.util.HtmlTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class
HTMLEulaComponent
extends AbstractFormComponent 
implements FormComponent 
{
	/**
	 * Height in pixels for the scroll pane; 170 unless set.
	 */
	private int height = 170;
    HtmlTextPane				content;
    private ExternalFile 		eulaFile;

    JScrollPane					scpInfo;

    public int getHeight() {
    	return height;
    }

    public void setHeight(int height) {
    	this.height = height;
    	if (content != null) {
    		setDimension();
    		}
    }

    public ExternalFile getLicenseFile() {
    	return eulaFile;
    }

    /**
     * The HTML is loaded at once when the pane already exists; set before createCenterComponent,
     * the file is kept and loaded when the pane is built.
     */
    public void setLicenseFile(ExternalFile licenseFile) {
    	this.eulaFile = licenseFile;
    	showLicenseFile();
    }

    private void showLicenseFile() {
		String DEFAULT_EULA_TEXT = "OOPS! EULA TEXT NOT FOUND.";
		StringBuffer buffer = new StringBuffer();
		if (this.eulaFile != null && this.content != null) {
			File file = getContext().getExternalFile(this.eulaFile, false);
			if (file.exists()) {
			    BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(file));
				    String line;
				    while ((line = in.readLine()) != null)
				    	buffer.append(line + "\n");
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					// in is null if the file could not be opened.
					try { in.close(); } catch (Throwable t) { /*ignore errors here*/ }
				}
			}
			// The content type is set before the text so the pane renders it as HTML rather than
			// plain text.
			this.content.setContentType("text/html");
			this.content.updateText(buffer.length() == 0 ? DEFAULT_EULA_TEXT : buffer.toString() );
		}
    }

    public JComponent createCenterComponent() {

        content = new HtmlTextPane(HtmlTextPane.CaretTarget.START);
        content.setForeground(Color.black);
        content.updateText("");
        showLicenseFile();

        scpInfo = new JScrollPane(content);
		scpInfo.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scpInfo.getViewport().setBackground(Color.white);

		setDimension();
                
		return scpInfo;
    }

    private void setDimension() {
    	// Any layout error is ignored, leaving the previous sizes.
    	try { 
            if (scpInfo != null) {
            	// Minimum and maximum are the same, fixing the height while the huge width lets
            	// the layout stretch the pane; off Windows 35 is taken away, so the default 170
            	// becomes 135.
            	Dimension dim = new Dimension(
            			Integer.MAX_VALUE, 
            			Util.isWindows() ? height : height - 35 ) ;
                scpInfo.setMinimumSize(dim);
            	scpInfo.setMaximumSize(dim);
            }
    	} catch (Exception ex) {
    		//ignore errors here
    	}
    }
    
    public boolean isFillCenterHorizontal() {
    	return true;
    }
}
