/*
 * Shows a license text file in a read-only text area, falling back to a fixed message when no file
 * is set or it is missing, unreadable or empty.
 */
package com.calremex.install4j;

import com.install4j.api.beans.ExternalFile;
import com.install4j.runtime.beans.formcomponents.TextAreaComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class EulaComponent 
extends TextAreaComponent 
{
	private ExternalFile 	eula_file;
	
	public ExternalFile getEulaFile() {
		return eula_file;
	}
	
	public void setEulaFile(ExternalFile eula_file) {
		this.eula_file = eula_file;
	}
	
	/**
	 * The text must be set with setInitialText before super.createCenterComponent builds the area,
	 * which then shows it; the area is made read-only afterwards through the configuration object.
	 */
	public JComponent createCenterComponent() {
		
		String DEFAULT_EULA_TEXT = "OOPS! EULA TEXT NOT FOUND.";
		StringBuffer buffer = new StringBuffer();
		if (this.eula_file != null) {
			File file = getContext().getExternalFile(this.eula_file, false);
			if (file.exists()) {
			    BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(file));
				    String line;
				    // Line endings are normalised to \n, so the last line also ends with one.
				    while ((line = in.readLine()) != null)
				    	buffer.append(line + "\n");
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					// in is null if the file could not be opened.
					try { in.close(); } catch (Throwable t) { /*ignore errors here*/ }
				}
			}
		}

		String input_txt = buffer.length() == 0 ? DEFAULT_EULA_TEXT : buffer.toString();

		setInitialText(input_txt);

		JComponent center = super.createCenterComponent();
		JTextComponent publishedObject = (JTextComponent)super.getConfigurationObject();
		if (publishedObject != null)
			publishedObject.setEditable(false);
		
		return(center);
	}
}
