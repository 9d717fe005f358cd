/*
 * Form component showing a checkbox beside HTML text, with the checkbox state kept in an installer
 * variable. createCenterComponent builds a fixed-height row from the checkbox (unless hidden), a
 * 5-pixel gap and the text pane from initPaneText. formWillActivate applies the initial selection.
 * checkCompleted writes the selection to the context variable and registers it for response files.
 * Clicking the text, or activating a link without the mouse, toggles the checkbox. Most methods
 * catch every Throwable and print it, so a failure leaves the form running.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.Console;
import com.install4j.runtime.beans.formcomponents.LeadingLabelComponent;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Form component for adding a checkbox
 */
public class CheckboxWithUrlTextComponent
    extends LeadingLabelComponent
    implements FormComponent
{

    /**
     * Installer variable read on activation and written in checkCompleted.
     */
    private String variableName = "";

    /**
     * Raw text; installer variables are replaced only when it is read through getCheckboxText.
     */
    private String checkboxText = "";

    private boolean initiallySelected;

    private JCheckBox checkbox;

    private JPanel panel;

    /**
     * When true the checkbox is still created and its state still saved, but it is not added to
     * the panel.
     */
    private boolean hide_checkbox = false;

    /**
     * Preferred panel height in pixels; the width follows the parent.
     */
    private int		height = 25;
    
    /**
     * Replaced on each initPaneText call that has non-blank text; stays null while the text is
     * blank.
     */
    private CustomHtmlTextPane 	textPane;
    
    public int getHeight() {
		return height;
	}


	public void setHeight(int height) {
		this.height = height;
	}


	public CheckboxWithUrlTextComponent()
    {
        super();

    }

    public String getVariableName()
    {
        return variableName;
    }

    public void setVariableName(String variableName)
    {
        this.variableName = variableName;
    }


    public String getCheckboxText()
    {
        return replaceVariables(checkboxText);
    }


    /**
     * Rebuilds the text pane at once; initPaneText adds it to the panel only if the panel already
     * exists.
     */
    public void setCheckboxText(String checkboxText)
    {
        this.checkboxText = checkboxText;
        
        initPaneText();
    }

    public JCheckBox getCheckBox()
    {
        return checkbox;
    }

    public boolean isInitiallySelected()
    {
        return initiallySelected;
    }


    public void setInitiallySelected(boolean initiallySelected)
    {
        this.initiallySelected = initiallySelected;
    }

    
    public boolean isHideCheckbox() {
		return hide_checkbox;
	}


	public void setHideCheckbox(boolean hide_checkbox) {
		this.hide_checkbox = hide_checkbox;
	}


    public void formWillActivate() {
    	try{
	        super.formWillActivate();
	
	        // initiallySelected is passed as the default for the variable's initial value.
	        Boolean checked = (Boolean) getInitValue(isInitiallySelected() ? Boolean.TRUE : Boolean.FALSE, getVariableName(),
	                Boolean.class);
	
	        // Only a true value changes the checkbox; false never clears a selection already made.
	        if (checked)
	        {
	            checkbox.setSelected(true);
	        }
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
    }

    public Font getFont()
    {
        return checkbox.getFont();
    }


    public void setFont(Font font)
    {
        checkbox.setFont(font);
    }


    public JComponent createCenterComponent()
    {
    	try{
	    	panel = new JPanel()
			{
				public Dimension getPreferredSize()
				{
					Container parent = getParent();
					// Before the panel has a parent the width defaults to 500 pixels.
					int	width = parent==null?500:parent.getSize().width;
					
				    return new Dimension(width,height);
				}
			};
			
	        BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
	
	        panel.setLayout(layout);
	
	        checkbox = new JCheckBox();
	
	        checkbox.setBorder(BorderFactory.createEmptyBorder());
	
	        checkbox.setAlignmentY(JComponent.TOP_ALIGNMENT);
	
	        checkbox.setBackground(panel.getBackground());
	
	        if ( !hide_checkbox ){
	        	panel.add(checkbox);
	        }
	            
	        panel.add(Box.createRigidArea(new Dimension(5, 0)));
	
	       	// Runs after panel is assigned, so the new pane is added after the checkbox and gap.
	       	initPaneText();
	
	        if ( textPane != null ){
	        	textPane.setAlignmentY(JComponent.TOP_ALIGNMENT);
	        }
	
	        panel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	
	        return panel;
    	}catch (Throwable e){
    		e.printStackTrace();
    		
    		// On failure the form receives null instead of a panel.
    		return( null );
    	}
    }

    public boolean isFillCenterHorizontal()
    {
        return false;
    }


    public Object getConfigurationObject()
    {
        return this;
    }


    public Class getConfigurationObjectClass()
    {
        return this.getClass();
    }


    public boolean checkCompleted()
    {
    	try{
	        // A disabled or hidden checkbox leaves the variable untouched. The method always
	        // returns true, so this component never blocks leaving the screen.
	        if (!checkbox.isEnabled() || !checkbox.isVisible())
	            return true;
	
	        getContext().setVariable(getVariableName(), checkbox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
	        getContext().registerResponseFileVariable(getVariableName());
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
        return true;
    }


    public boolean handleConsole(Console console)
        throws UserCanceledException
    {
    	try{
	        // The prompt is the console label plus the checkbox text with "?" appended; the
	        // current selection is the default answer.
	        checkbox.setSelected(console.askYesNo(
	                getConsoleLabelText(true) + appendConditional(checkbox.getText(), "?", false), checkbox.isSelected()));
	        
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
        return true;
    }

    private void
    initPaneText()
    {
    	try{
    		String html = getCheckboxText();
    		
    		// Blank text keeps any previous pane, or null, and adds nothing to the panel.
    		if ( html == null || html.trim().length() == 0 ){
    			
    			return;
    		}
    		
	        textPane = new CustomHtmlTextPane();
	        
	        textPane.setBorder(BorderFactory.createEmptyBorder());
	        textPane.setFocusable(false);
	        
            // A click anywhere on the text toggles the checkbox, so the text acts as its label.
            textPane.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent e) {}
				public void mousePressed(MouseEvent e) {}
				public void mouseExited(MouseEvent e) {}
				public void mouseEntered(MouseEvent e) {}
				public void mouseClicked(MouseEvent e) {
					checkbox.setSelected(!checkbox.isSelected());
				}
            });
            
            textPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// A link activated other than by a click also toggles the checkbox; a click is
					// already handled by the mouse listener above, which would toggle it back.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && !(e.getInputEvent() instanceof MouseEvent)) {
						checkbox.setSelected(!checkbox.isSelected());
					}
				}
            });
            
            int fontOffset = 0;
            if (Util.isMacOS()) {
                // On macOS the body font is two points smaller; for example, a 13pt field font
                // gives 11pt.
                fontOffset = -2;
            }
            
            textPane.updateText( "<html>" + html + "</html>", fontOffset );
            
            if ( panel != null ){
            
            	panel.add(textPane);
            }
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
    }
    
    public void setEnabled( boolean b )
    {
    	try{
    		super.setEnabled(b);

    		// Null checks allow setEnabled before createCenterComponent has built the checkbox and
    		// pane.
    		if (checkbox != null) {
    			checkbox.setEnabled(b);
    		}
            if (textPane != null) {
            	textPane.setEnabled(b);
            }
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
    }
}
