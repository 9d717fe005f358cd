/*
 * Runs the file-association action, the launch action and the launch helper against a context from
 * TestHost.newRun, and checks the values each returns or leaves behind.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The actions and the launch helper, run as the installer runs them.
 */
public class
ActionsTest
{
	@Test
	public void
	fileAssociationLetsTheInstallGoOnOffWindows()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		FileAssociationAction action = new FileAssociationAction();
		action.setExtension( "torrent" );
		action.setKey( "Vuze.torrent" );
		action.setExecFile( new File( "Vuze.exe" ));
		// Off Windows the action still reports true, so the install carries on past it.
		assertTrue( action.execute( host.context ));
	}
	
	@Test
	public void
	launchAddsOpenAndTheFeaturedTorrent()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		host.context.setVariable( "INSTALLER_MODE", "CAMP:OpenCandy" );
		host.context.setVariable( "SPIGOT_FCS_TORRENT_URL", "http://www.installer-host.example/featured.torrent" );
		
		LaunchVuzeAction2 action = new LaunchVuzeAction2();
		action.setArguments( new String[]{ "--minimized" });
		// The launch itself is install4j's; the stand-in installer has no launchers, so it reports false.
		assertFalse( action.install( host.context ));
		assertEquals( "AzureusWin", action.getLauncherId());
		// The caller's "--minimized" stays first, and "--open" plus the featured torrent URL are
		// appended after it.
		assertEquals( "[--minimized, --open, http://www.installer-host.example/featured.torrent]", Arrays.toString( action.getArguments()));
		
		// With DISABLE_CONTENT set among the compiler variables and the campaign mode cleared,
		// install adds nothing to an empty argument list.
		host.compilerVariables.put( "DISABLE_CONTENT", "true" );
		host.context.setVariable( "INSTALLER_MODE", null );
		action.setArguments( new String[0] );
		action.install( host.context );
		assertEquals( 0, action.getArguments().length );
	}
	
	@Test
	public void
	launchHelperReturnsTheExitCode()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		File	sh	= new File( "/bin/sh" );
		File	dir	= new File( System.getProperty( "java.io.tmpdir" ));
		
		// Each call runs /bin/sh -c, so the expected value is the shell's exit status, and the
		// calls differ only in their flags. The third call returns 5 only if the helper waits out
		// the one-second sleep.
		assertEquals( 3, VZLaunchHelper.runExecutable( host.context, "uid", sh, new String[]{ "-c", "exit 3" }, dir, false, 30, true ));
		assertEquals( 4, VZLaunchHelper.runExecutable( host.context, "uid", sh, new String[]{ "-c", "exit 4" }, dir, true, 30, true ));
		assertEquals( 5, VZLaunchHelper.runExecutableProc( host.context, "uid", sh, new String[]{ "-c", "sleep 1; exit 5" }, dir, false ));
		assertEquals( 6, VZLaunchHelper.runExecutableProc( host.context, "uid", sh, new String[]{ "-c", "exit 6" }, dir, true ));
	}
}
