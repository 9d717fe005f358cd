/*
 * Form component showing wrapping, read-only text that runs a configured script when clicked.
 * createCenterComponent builds a transparent, non-editable, non-focusable JTextArea that looks
 * like a label. That area forwards mouse clicks to mouseClicked, which runs clickScript with the
 * form environment. Color and font properties override the defaults only when set. The text has
 * installer variables replaced when the area is built and again in initialize. In console mode the
 * text is printed and no input is read.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.formcomponents.AbstractFormComponent;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.Console;
import com.install4j.runtime.beans.formcomponents.AbstractLabelComponent;
import com.install4j.runtime.installer.helper.Logger;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ClickableLabelComponent
    extends AbstractFormComponent
    implements FormComponent
{

    private ScriptProperty clickScript;

    /**
     * Raw text; installer variables are replaced only when read through getLabelText.
     */
    private String labelText;

    private Color labelColor;

    private Font labelFont;

    /**
     * Null until createCenterComponent runs, yet getConfigurationObject, initialize and
     * handleConsole all dereference it.
     */
    private JTextArea label;


    public ClickableLabelComponent()
    {
        super();

        labelText = "";
        labelColor = null;
        labelFont = null;
    }


    public String getLabelText()
    {
        return replaceVariables(labelText);
    }


    public void setLabelText(String labelText)
    {
        this.labelText = labelText;
    }


    public Color getLabelColor()
    {
        return labelColor;
    }


    public void setLabelColor(Color labelColor)
    {
        this.labelColor = labelColor;
    }


    public Font getLabelFont()
    {
        return labelFont;
    }


    public void setLabelFont(Font labelFont)
    {
        this.labelFont = labelFont;
    }


    /**
     * The designer configures the text area itself, which matches getConfigurationObjectClass
     * returning JTextArea.
     */
    public Object getConfigurationObject()
    {
        return label;
    }


    public Class getConfigurationObjectClass()
    {
        return JTextArea.class;
    }

    public void initialize() {
        super.initalize();

        // Re-reads the text so variable values set before initialization are shown.
        label.setText(getLabelText());
    }

    public JComponent createCenterComponent()
    {
        // The anonymous subclass is configured through configure() so setup happens right after
        // construction in one expression.
        label = (new JTextArea() {

            JTextArea configure() {
                // mouse events are needed so a click can run the script
                enableEvents(AWTEvent.MOUSE_EVENT_MASK);
                setLineWrap(true);
                setWrapStyleWord(true);
                setEditable(false);
                setRequestFocusEnabled(false);
                setMargin(new Insets(0, 0, 0, 0));
                updateUI();
                return this;
            }


            public boolean isFocusTraversable()
            {
                return false;
            }


            // Each look-and-feel update resets the font to a default JLabel font and clears
            // opacity, so the area keeps looking like a label.
            public void updateUI()
            {
                super.updateUI();

                invalidate();

                setFont(new JLabel().getFont());

                setOpaque(false);
            }


            protected void processMouseEvent(MouseEvent mouseEvent)
            {

                // Only clicks are handled. Because super is not called, mouse listeners added to
                // the area receive no mouse events.
                if (mouseEvent.getID() == MouseEvent.MOUSE_CLICKED) {

                    mouseClicked();
                }
            }


        }).configure();

        label.setText(getLabelText());

        label.setAlignmentX(JTextArea.LEFT_ALIGNMENT);

        if (labelColor != null)
            label.setForeground(labelColor);

        // A null labelFont keeps the JLabel default font set in updateUI.
        if (labelFont != null)
            label.setFont(AbstractLabelComponent.translateFont(labelFont, label));

        return label;
    }


    public boolean isFillCenterHorizontal()
    {
        return true;
    }


    public boolean handleConsole(Console console)
    {
        console.println(label.getText());

        return true;
    }


    /**
     * Reports no user input, so the form has nothing to save for this component.
     */
    public boolean hasUserInput()
    {
        return false;
    }


    public void mouseClicked() {
        try {
            getContext().runScript(clickScript, this, new Object[] {
                getFormEnvironment()
            });
        } catch (Exception e) {
            Util.printAnnotatedStackTrace(e);
            Logger.getInstance().log(e);
        }
    }



    public ScriptProperty getClickScript()
    {
        return clickScript;
    }


    public void setClickScript(ScriptProperty clickScript)
    {
        this.clickScript = clickScript;
    }
}
