/*
 * Checks VuzePlus's licence-key handling: validation fails because the licence server's request
 * gets no reply, and stored keys go to licences.dat in the installation directory, where a key
 * differing only in case is not stored again.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Licence keys: the licence server's stand-in never answers, so every key is refused.
 */
public class
VuzePlusTest
{
	@Test
	public void
	keysAreStoredOnceAndNoneIsValid()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		assertFalse( VuzePlus.validateLicense( host.context, " ABCDE-12345 ", false ));
		
		VuzePlus.writeVuzeLicense( host.context, "ABCDE-12345" );
		VuzePlus.writeVuzeLicense( host.context, "abcde-12345" );
		VuzePlus.writeVuzeLicense( host.context, "FGHIJ-67890" );
		assertTrue( new File( host.context.getInstallationDirectory(), "licences.dat" ).isFile());
		assertEquals( "[ABCDE-12345, FGHIJ-67890]", Arrays.toString( VuzePlus.getVuzeLicenses( host.context )));
		
		// Null because none of the stored keys passes validation.
		assertNull( VuzePlus.getFirstValidVuzeLicense( host.context ));
		// With true, " ABCDE-12345 " comes back trimmed and cut at the dash as "ABCDE".
		assertEquals( "ABCDE", VuzePlus.clean( " ABCDE-12345 ", true ));
	}
}
