/*
 * Runs two of the library's form components, its offer checks and a licence check against a
 * StandInContext from the command line, printing each result. The licence file's folder serves as
 * the external-file folder, so the EulaComponent finds the file by its bare name. Compiler
 * variables are set up front, the form components go through runLifecycle's fixed call order, and
 * the offer screens are registered before the checks that look them up.
 */
package com.calremex.install4j.example;

import com.calremex.install4j.AvastOfferScreen;
import com.calremex.install4j.CheckboxWithUrlTextComponent;
import com.calremex.install4j.EulaComponent;
import com.calremex.install4j.SpigotManager;
import com.calremex.install4j.SpigotOfferScreen;
import com.calremex.install4j.TuneUpOfferScreen;
import com.calremex.install4j.VuzePlus;
import com.calremex.install4j.WebDiscoverScreen;
import com.calremex.install4j.YandexOfferScreen;
import com.calremex.install4j.stubs.StandInContext;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.AbstractFormComponent;

import java.io.File;
import java.nio.file.Files;

import javax.swing.text.JTextComponent;

/**
 * Plays the installer's part, and no more: a stand-in context, two form components run through
 * their lifecycle, the offer screens' conditions, and a licence check.
 *
 * Usage: Example LICENCE_TEXT_FILE LICENCE_KEY
 */
public class
Example
{
	/**
	 * Needs both arguments: with fewer, reading args[0] or args[1] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void
	main(
		String[]	args )
		
		throws Exception
	{
		// Made absolute so getParentFile is not null when a bare name such as licence.txt is
		// given.
		File licence = new File( args[0] ).getAbsoluteFile();
		
		// External files resolve against the licence's folder, so an ExternalFile built from the
		// bare name points back at args[0].
		StandInContext host = new StandInContext( Files.createTempDirectory( "install" ).toFile(), licence.getParentFile());
		
		host.compilerVariables.put( "PARTNER", "client.update" );
		host.compilerVariables.put( "FCS_CC", "US,GB,DE" );
		host.compilerVariables.put( "SPIGOT33_CC_PC", "US,GB,DE" );
		
		InstallerContext context = host.context;
		
		EulaComponent eula = new EulaComponent();
		eula.setEulaFile( new ExternalFile( licence.getName()));
		runLifecycle( host, eula );
		// The shown text is read back from the configuration object as a JTextComponent once the
		// lifecycle has run.
		System.out.println( "Licence shown:\n" + ((JTextComponent)eula.getConfigurationObject()).getText());
		
		CheckboxWithUrlTextComponent checkbox = new CheckboxWithUrlTextComponent();
		checkbox.setVariableName( "ACCEPT_OFFER" );
		checkbox.setCheckboxText( "I accept the <a href=\"http://www.installer-host.example/terms\">terms</a>" );
		checkbox.setInitiallySelected( true );
		runLifecycle( host, checkbox );
		// checkCompleted is called as a form would on leaving, before ACCEPT_OFFER is read back.
		checkbox.checkCompleted();
		System.out.println( "ACCEPT_OFFER = " + context.getVariable( "ACCEPT_OFFER" ));
		
		// Screens are added before the checks, since getFirstScreen and getScreens on the context
		// look only in this list.
		host.screens.add( new AvastOfferScreen());
		host.screens.add( new YandexOfferScreen());
		host.screens.add( new WebDiscoverScreen());
		host.screens.add( new TuneUpOfferScreen());
		host.screens.add( new SpigotOfferScreen());
		
		System.out.println( "Avast offer:    " + AvastOfferScreen.isOfferAllowed( context ));
		System.out.println( "Yandex offer:   " + YandexOfferScreen.isOfferAllowed( context ));
		System.out.println( "WebDiscover:    " + WebDiscoverScreen.isOfferAllowed( context ));
		System.out.println( "TuneUp offer:   " + TuneUpOfferScreen.isTuneupOfferAllowed( context ));
		System.out.println( "Spigot offer:   " + SpigotManager.isSpigotOfferAllowed( context ));
		System.out.println( "Spigot FCS:     " + SpigotManager.isSpigotFCSAllowed( context ));
		System.out.println( "Spigot 3.3:     " + SpigotManager.isSpigot33OfferAllowed( context ));
		
		System.out.println( "Licence key " + args[1] + " valid: " + VuzePlus.validateLicense( context, args[1], false ));
	}
	
	/**
	 * Sets the context and form environment first, so the component has them when
	 * createCenterComponent builds its Swing component; initialize and the two activation calls
	 * then run on the built component.
	 */
	private static void
	runLifecycle(
		StandInContext			host,
		AbstractFormComponent	component )
	{
		component.setContext( host.context );
		component.setFormEnvironment( host.formEnvironment );
		component.createCenterComponent();
		component.initialize();
		component.formWillActivate();
		component.formActivated();
	}
}
