/*
 * Registers ClickableLabelComponent in the install4j designer as "Clickable Label". It exposes two
 * properties: a click script returning void and multiline label text.
 */
package com.calremex.install4j;

import com.install4j.api.beaninfo.FormComponentBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;

public class ClickableLabelComponentBeanInfo
    extends FormComponentBeanInfo
{
    public ClickableLabelComponentBeanInfo()
    {
        super("Clickable Label", "Label with a click script", null, null, ClickableLabelComponent.class);
        addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_CLICK_SCRIPT, getBeanClass(), "Click Script", "Script that runs when label is clicked.",
                void.class, null));
        addPropertyDescriptor(Install4JPropertyDescriptor.create("labelText", getBeanClass(), "Label Text", "Label Text", "multiline"));
    }

    /**
     * Must equal the clickScript bean property name so the designer binds it to
     * getClickScript/setClickScript.
     */
    private static final String PROPERTY_CLICK_SCRIPT = "clickScript";
}
