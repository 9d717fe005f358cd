/*
 * Describes ClickableImageComponent to the install4j designer as "Clickable Image". It exposes
 * three editable properties: a click script, multiline label text and an icon file.
 */
package com.calremex.install4j;

import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FormComponentBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;

public class ClickableImageComponentBeanInfo
	extends FormComponentBeanInfo
{
	private static final String PROPERTY_CLICK_SCRIPT = "clickScript";

	public ClickableImageComponentBeanInfo() {
		super("Clickable Image", "Image with a click script", null, null, ClickableImageComponent.class);
		// The property name must match the getClickScript/setClickScript pair. The script returns
		// void, so any value it yields is not used.
		addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_CLICK_SCRIPT, getBeanClass(), "Click Script", "Script that runs when label is clicked.", void.class, null));
		addPropertyDescriptor(Install4JPropertyDescriptor.create("labelText", getBeanClass(), "Label Text", "Label Text", "multiline"));
		addPropertyDescriptor(FilePropertyDescriptor.create("labelIconFile", getBeanClass(), "Icon File", "Image to display"));
	}
}
