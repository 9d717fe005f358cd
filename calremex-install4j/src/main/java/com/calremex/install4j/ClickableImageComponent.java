/*
 * Label form component that runs a configured script when clicked, passing the form environment as
 * the script argument. createCenterComponent attaches the click listener, and each activation
 * re-attaches it to the configuration object. Script failures are printed and logged but not
 * rethrown, so a broken script does not stop the installer UI.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.beans.formcomponents.LabelComponent;
import com.install4j.runtime.installer.helper.Logger;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class ClickableImageComponent
    extends LabelComponent
    implements MouseListener, FormComponent
{

    /**
     * Script run on each click; set through the designer property "clickScript".
     */
    private ScriptProperty clickScript;

    public void formActivated()
    {
        super.formActivated();

        // Registers on the configuration object when the form is shown; it is the label from
        // createCenterComponent, so the listener is taken off first and a click runs the script once.
        JComponent c = (JComponent) getConfigurationObject();

        c.removeMouseListener(this);
        c.addMouseListener(this);
    }


    public JComponent createCenterComponent()
    {
        JComponent comp = super.createCenterComponent();

        comp.addMouseListener(this);

        return comp;
    }


    public void mouseClicked(MouseEvent mouseEvent) {
        try {
            // The component itself is the script's context object, and the form environment is its
            // only argument.
            getContext().runScript(clickScript, this, new Object[] {
                getFormEnvironment()
            });
        } catch (Exception e) {
            Util.printAnnotatedStackTrace(e);
            Logger.getInstance().log(e);
        }  
    }


    public void mouseEntered(MouseEvent mouseEvent)
    {
    }


    public void mouseExited(MouseEvent mouseEvent)
    {
    }


    public void mousePressed(MouseEvent mouseEvent)
    {
    }


    public void mouseReleased(MouseEvent mouseEvent)
    {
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
