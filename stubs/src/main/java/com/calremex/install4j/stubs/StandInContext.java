package com.calremex.install4j.stubs;

import com.install4j.api.beans.ReplacementMode;
import com.install4j.api.beans.VariableErrorHandlingDescriptor;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.RemoteCallable;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Screen;
import com.install4j.runtime.installer.InstallerVariables;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * STAND-IN for the install4j installer host, which cannot be built here. It plays the installer's
 * part: an InstallerContext and a FormEnvironment (java.lang.reflect.Proxy instances) answering
 * only what this project's code and install4j's own form-component classes call. Variables live in
 * install4j's own store (InstallerVariables), so ${installer:NAME} resolves as in an installer.
 * The stand-in installer has no launchers: getLauncherById answers null, so install4j's own
 * ExecuteLauncherAction reports a launch as failed. Every other method throws
 * UnsupportedOperationException naming itself.
 */
public class
StandInContext
{
	/** Compiler variables, filled by the caller as the install4j compiler would. */
	public final Map<String, String> compilerVariables = new HashMap<String, String>();
	
	/** The installer's screens; getFirstScreen and getScreens look among these. */
	public final List<Screen> screens = new ArrayList<Screen>();
	
	/** Each runScript call: { script, bean, arguments }. install4j compiles scripts; here a run is its record. */
	public final List<Object[]> scriptRuns = new ArrayList<Object[]>();
	
	public final List<String> responseFileVariables = new ArrayList<String>();
	
	public final InstallerContext context;
	
	public final FormEnvironment formEnvironment;
	
	private final File installation_dir;
	
	private final File external_dir;
	
	/**
	 * A new installer run: the variable store starts empty.
	 */
	public
	StandInContext(
		File	installation_dir,
		File	external_dir )
	{
		this.installation_dir	= installation_dir;
		this.external_dir		= external_dir;
		
		InstallerVariables.clearVariables();
		InstallerVariables.setReplaceInstallerAndCompilerVariables( true );
		
		InvocationHandler handler = new InvocationHandler()
			{
				public Object
				invoke(
					Object		proxy,
					Method		method,
					Object[]	args )
					
					throws Throwable
				{
					return( proxy instanceof FormEnvironment ? formCall( proxy, method, args ) : contextCall( proxy, method, args ));
				}
			};
		
		context			= (InstallerContext)proxy( InstallerContext.class, handler );
		formEnvironment	= (FormEnvironment)proxy( FormEnvironment.class, handler );
	}
	
	private static Object
	proxy(
		Class				type,
		InvocationHandler	handler )
	{
		return( Proxy.newProxyInstance( StandInContext.class.getClassLoader(), new Class[]{ type }, handler ));
	}
	
	private Object
	contextCall(
		Object		proxy,
		Method		method,
		Object[]	args )
		
		throws Exception
	{
		String name = method.getName();
		
		if ( name.equals( "getVariable" )){
			return( InstallerVariables.getVariable((String)args[0] ));
		}else if ( name.equals( "setVariable" )){
			InstallerVariables.setVariable((String)args[0], args[1] );
			return( null );
		}else if ( name.equals( "getBooleanVariable" )){
			return( InstallerVariables.getBooleanVariable((String)args[0] ));
		}else if ( name.equals( "getVariableNames" )){
			return( InstallerVariables.getVariableNames());
		}else if ( name.equals( "getCompilerVariable" )){
			return( compilerVariables.get((String)args[0] ));
		}else if ( name.equals( "getInstallationDirectory" )){
			return( installation_dir );
		}else if ( name.equals( "getDestinationFile" )){
			File file = new File( args[0].toString());
			return( file.isAbsolute() ? file : new File( installation_dir, file.getPath()));
		}else if ( name.equals( "getExternalFile" )){
			// The second argument is ignored: every external file resolves under external_dir,
			// where install4j tells the installed location apart from the media one.
			return( new File( external_dir, ((File)args[0]).getPath()));
		}else if ( name.equals( "getFirstScreen" )){
			Screen[] found = screensOf((Class)args[0] );
			return( found.length == 0 ? null : found[0] );
		}else if ( name.equals( "getScreens" ) && args != null ){
			return( screensOf((Class)args[0] ));
		}else if ( name.equals( "getLauncherById" )){
			return( null );
		}else if ( name.equals( "runElevated" ) || name.equals( "runUnelevated" )){
			// The callable always runs here, in this JVM; install4j hands it to its elevated or
			// unelevated helper process where one is running.
			return(((RemoteCallable)args[0]).execute());
		}else if ( name.equals( "runScript" )){
			scriptRuns.add( new Object[]{ args[0], args[1], args[2] });
			return( null );
		}else if ( name.equals( "registerResponseFileVariable" )){
			responseFileVariables.add((String)args[0] );
			return( null );
		}
		
		return( objectCall( proxy, method, args, "InstallerContext" ));
	}
	
	private Screen[]
	screensOf(
		Class	cls )
	{
		List<Screen> found = new ArrayList<Screen>();
		
		for ( Screen screen : screens ){
			if ( cls.isInstance( screen )){
				found.add( screen );
			}
		}
		
		return( found.toArray( new Screen[0] ));
	}
	
	/**
	 * install4j's LabelComponent binds its text through bindTextWithVariables: here the text is
	 * shown with its variables replaced. No form variables are kept, so replaceFormVariables
	 * replaces the installer's variables.
	 */
	private Object
	formCall(
		Object		proxy,
		Method		method,
		Object[]	args )
		
		throws Exception
	{
		if ( method.getName().equals( "bindTextWithVariables" )){
			String		text	= InstallerVariables.replaceVariables((String)args[0] );
			JComponent	comp	= (JComponent)args[1];
			
			if ( comp instanceof JLabel ){
				((JLabel)comp).setText( text );
			}else if ( comp instanceof JTextComponent ){
				((JTextComponent)comp).setText( text );
			}
			return( null );
		}else if ( method.getName().equals( "replaceFormVariables" )){
			return( InstallerVariables.replaceVariables((String)args[0], (ReplacementMode)args[1], (VariableErrorHandlingDescriptor)args[2] ));
		}
		
		return( objectCall( proxy, method, args, "FormEnvironment" ));
	}
	
	private static Object
	objectCall(
		Object		proxy,
		Method		method,
		Object[]	args,
		String		type )
	{
		String name = method.getName();
		
		if ( name.equals( "equals" ) && args != null && args.length == 1 ){
			return( proxy == args[0] );
		}else if ( name.equals( "hashCode" ) && args == null ){
			return( System.identityHashCode( proxy ));
		}else if ( name.equals( "toString" ) && args == null ){
			return( "StandIn" + type );
		}
		
		throw( new UnsupportedOperationException( type + "." + name + " is not played by the stand-in" ));
	}
}
