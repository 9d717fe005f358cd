/*
 * Drives each custom form component through activate, which follows install4j's call order, then
 * reads back what it shows, stores or runs. Variables, external files, script runs and
 * response-file variables are observed through the StandInContext from TestHost.newRun. Two
 * helpers supply input: click sends a mouse click, and console builds a Console proxy that answers
 * yes/no prompts and captures println output.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.formcomponents.AbstractFormComponent;
import com.install4j.api.screens.Console;

import java.awt.Component;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The form components, each created, configured, handed the context and form environment, and
 * taken through its lifecycle in install4j's order.
 */
public class
FormComponentsTest
{
	/**
	 * Context and form environment are set before createCenterComponent, and then initialize,
	 * formWillActivate and formActivated follow in that order. The returned center component is
	 * what each test inspects or clicks.
	 */
	private static JComponent
	activate(
		StandInContext			host,
		AbstractFormComponent	component )
	{
		component.setContext( host.context );
		component.setFormEnvironment( host.formEnvironment );
		JComponent center = component.createCenterComponent();
		component.initialize();
		component.formWillActivate();
		component.formActivated();
		
		return( center );
	}
	
	private static ExternalFile
	externalFile(
		StandInContext	host,
		String			name,
		String			text )
		
		throws Exception
	{
		// Writes the text into the file the context resolves for that name. With null text nothing
		// is written, so the component may meet a file that does not exist.
		ExternalFile ef = new ExternalFile( name );
		
		if ( text != null ){
			
			Files.write( host.context.getExternalFile( ef, false ).toPath(), text.getBytes( "UTF-8" ));
		}
		
		return( ef );
	}
	
	private static void
	click(
		Component	c )
	{
		// A single MOUSE_CLICKED at (1,1), dispatched straight to the component, so its mouse
		// listeners run without a shown window.
		c.dispatchEvent( new MouseEvent( c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false ));
	}
	
	/**
	 * A console that answers every yes/no question with the answer and records what is printed.
	 */
	private static Console
	console(
		final boolean		answer,
		final List<Object>	printed )
	{
		// A java.lang.reflect.Proxy routes every Console method to this one lambda. Only println
		// and askYesNo get behaviour, and every other method returns null.
		return((Console)Proxy.newProxyInstance( Console.class.getClassLoader(), new Class[]{ Console.class },
			( proxy, method, args ) -> {
				if ( method.getName().equals( "println" )){
					printed.add( args[0] );
				}
				// The cast boxes the boolean so the lambda can return Object, and the proxy
				// unboxes it for askYesNo.
				return( method.getName().equals( "askYesNo" ) ? (Object)answer : null );
			}));
	}
	
	@Test
	public void
	eulaShowsLicenceReadOnly()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		EulaComponent eula = new EulaComponent();
		eula.setEulaFile( externalFile( host, "eula.txt", "Line one\nLine two" ));
		activate( host, eula );
		JTextComponent text = (JTextComponent)eula.getConfigurationObject();
		// The expected text ends with a newline that the file itself lacks.
		assertEquals( "Line one\nLine two\n", text.getText());
		assertFalse( text.isEditable());
		
		EulaComponent missing = new EulaComponent();
		missing.setEulaFile( new ExternalFile( "missing.txt" ));
		activate( host, missing );
		// A file that was never written shows the fixed not-found message instead of failing.
		assertEquals( "OOPS! EULA TEXT NOT FOUND.", ((JTextComponent)missing.getConfigurationObject()).getText());
	}
	
	@Test
	public void
	htmlEulaShowsLicenceSetBeforeThePane()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		// install4j sets the properties when it loads the form, before the context and the pane.
		HTMLEulaComponent eula = new HTMLEulaComponent();
		eula.setLicenseFile( externalFile( host, "eula.html", "<html><body><p>Licence terms</p></body></html>" ));
		eula.setHeight( 200 );
		JScrollPane pane = (JScrollPane)activate( host, eula );
		
		assertSame( eula.content, pane.getViewport().getView());
		assertTrue( eula.content.getText().contains( "Licence terms" ));
		// A configured height of 200 gives the pane a maximum height of 165.
		assertEquals( 165, pane.getMaximumSize().height );
		
		eula.setLicenseFile( externalFile( host, "empty.html", "" ));
		// Replacing the file after activation updates the shown content at once, and an empty file
		// counts as not found.
		assertTrue( eula.content.getText().contains( "OOPS! EULA TEXT NOT FOUND." ));
	}
	
	@Test
	public void
	checkboxWithUrlText()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		CheckboxWithUrlTextComponent component = new CheckboxWithUrlTextComponent();
		component.setVariableName( "ACCEPT" );
		component.setCheckboxText( "I accept the <a href=\"http://www.installer-host.example/terms\">terms</a>" );
		JComponent panel = activate( host, component );
		
		CustomHtmlTextPane text = null;
		for ( Component c : panel.getComponents()){
			if ( c instanceof CustomHtmlTextPane ){
				text = (CustomHtmlTextPane)c;
			}
		}
		assertFalse( component.getCheckBox().isSelected());
		// Clicking the text toggles the checkbox; activating the link toggles it back, as the
		// assertion after the loop shows.
		click( text );
		assertTrue( component.getCheckBox().isSelected());
		// The component's own link listener; install4j's, beside it, opens a browser.
		for ( HyperlinkListener l : text.getHyperlinkListeners()){
			// Matches by class-name prefix, which also covers nested and anonymous classes
			// declared inside the component, such as Name$1.
			if ( l.getClass().getName().startsWith( CheckboxWithUrlTextComponent.class.getName())){
				l.hyperlinkUpdate( new HyperlinkEvent( text, HyperlinkEvent.EventType.ACTIVATED, new URL( "http://www.installer-host.example/terms" )));
			}
		}
		assertFalse( component.getCheckBox().isSelected());
		
		component.checkCompleted();
		// checkCompleted stores the checkbox state as a Boolean and registers the variable name
		// once for the response file.
		assertEquals( Boolean.FALSE, host.context.getVariable( "ACCEPT" ));
		assertEquals( "[ACCEPT]", host.responseFileVariables.toString());
		
		// With a console that answers yes, handleConsole returns true and selects the checkbox.
		assertTrue( component.handleConsole( console( true, new ArrayList<Object>())));
		assertTrue( component.getCheckBox().isSelected());
		
		// A disabled checkbox leaves its variable unset.
		CheckboxWithUrlTextComponent disabled = new CheckboxWithUrlTextComponent();
		disabled.setVariableName( "DISABLED_OFFER" );
		disabled.setInitiallySelected( true );
		activate( host, disabled );
		assertTrue( disabled.getCheckBox().isSelected());
		disabled.setEnabled( false );
		disabled.checkCompleted();
		assertNull( host.context.getVariable( "DISABLED_OFFER" ));
	}
	
	@Test
	public void
	clickableLabelRunsItsScript()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		host.context.setVariable( "FRIEND", "Ann" );
		
		ClickableLabelComponent label = new ClickableLabelComponent();
		ScriptProperty script = new ScriptProperty( "context.gotoScreen(null);" );
		label.setLabelText( "Hello ${installer:FRIEND}, read the terms." );
		label.setClickScript( script );
		JTextArea area = (JTextArea)activate( host, label );
		// ${installer:FRIEND} has been replaced by the installer variable's value before the text
		// is shown.
		assertEquals( "Hello Ann, read the terms.", area.getText());
		
		click( area );
		// Each recorded run holds the script, the component, and an argument array whose first
		// entry is the form environment.
		assertEquals( 1, host.scriptRuns.size());
		assertSame( script, host.scriptRuns.get( 0 )[0] );
		assertSame( label, host.scriptRuns.get( 0 )[1] );
		assertSame( host.formEnvironment, ((Object[])host.scriptRuns.get( 0 )[2] )[0] );
		
		List<Object> printed = new ArrayList<Object>();
		label.handleConsole( console( true, printed ));
		assertEquals( "[Hello Ann, read the terms.]", printed.toString());
	}
	
	@Test
	public void
	clickableImageRunsItsScript()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		ClickableImageComponent image = new ClickableImageComponent();
		ScriptProperty script = new ScriptProperty( "return;" );
		image.setClickScript( script );
		image.setLabelText( "Offer" );
		JComponent center = activate( host, image );
		// A return to the screen activates the form again; a click still runs the script once.
		image.formWillActivate();
		image.formActivated();
		
		// After a second activation one click still records a single run, so activating again does
		// not leave a second click handler.
		click( center );
		assertEquals( 1, host.scriptRuns.size());
		assertSame( script, host.scriptRuns.get( 0 )[0] );
		assertSame( image, host.scriptRuns.get( 0 )[1] );
	}
	
	@Test
	public void
	beanInfosShowTheComponentsProperties()
	{
		// Names come in the order the bean info returns them, and the image component adds
		// labelIconFile after the two shared properties.
		assertEquals( "[clickScript, labelText]", names( new ClickableLabelComponentBeanInfo().getPropertyDescriptors()));
		assertEquals( "[clickScript, labelText, labelIconFile]", names( new ClickableImageComponentBeanInfo().getPropertyDescriptors()));
		assertSame( ClickableImageComponent.class, new ClickableImageComponentBeanInfo().getBeanDescriptor().getBeanClass());
	}
	
	private static String
	names(
		PropertyDescriptor[]	descriptors )
	{
		// Collects the names in array order and returns List.toString form, e.g. "[clickScript,
		// labelText]".
		List<String> names = new ArrayList<String>();
		
		for ( PropertyDescriptor d : descriptors ){
			
			names.add( d.getName());
		}
		
		return( names.toString());
	}
}
