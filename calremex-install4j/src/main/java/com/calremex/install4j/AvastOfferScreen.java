/*
 * Decides once per run whether an Avast offer screen may be shown, and keeps that answer. The
 * first call to isOfferAllowed computes it through computeOfferAllowed; later calls return the
 * stored value. The checks run in a fixed order. A debug compiler variable forces yes. Next,
 * Windows XP or later is required. Then, if any listed registry key has an InstallLocation value,
 * the offer is refused. Otherwise InstallUtil.isRPCOfferAllowed decides for the partner "avast".
 * The screen adds no behavior of its own to FormScreen.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.beans.screens.FormScreen;

import java.util.Arrays;
import java.util.List;

public class AvastOfferScreen
extends FormScreen
implements InstallerScreen
{
	/**
	 * Null means not yet computed. Once set it is never cleared, so later registry or context
	 * changes are not seen.
	 */
	private static Boolean isOfferAllowed = null;

	/**
	 * Each key is probed in list order for an InstallLocation value, covering both registry views
	 * and both Wow6432Node spellings.
	 */
	private static List<String> registryKeys = Arrays.asList(
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast",
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast Antivirus",
			"SOFTWARE\\AVAST Software\\Avast\\Version",
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{4CB91122-AA85-4431-953C-BEFAEC86DA97}_is1",
			"SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast Antivirus",
			"SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast",
			"SOFTWARE\\WOW6432Node\\AVAST Software\\Avast\\Version",
			"SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\AVG Antivirus",
			"SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast Antivirus",
			"SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Avast",
			"SOFTWARE\\Wow6432Node\\AVAST Software\\Avast\\Version",
			"SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\AVG Antivirus",
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\AVG Antivirus",
			"SOFTWARE\\WOW6432Node\\AVG\\Antivirus\\Version",
			"SOFTWARE\\Wow6432Node\\AVG\\Antivirus\\Version",
			"SOFTWARE\\AVG\\Antivirus\\Version",
			"SOFTWARE\\AVG\\AV\\Dir",
			"SOFTWARE\\WOW6432Node\\AVG\\AV\\Dir",
			"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\AVG"
			);

	/**
	 * Returns true at the first key where InstallUtil.regKeyExists finds InstallLocation. It
	 * returns false only after every key misses.
	 */
	public static boolean isAvastDNAPresent() {
		for (String key : registryKeys) {
			if (InstallUtil.regKeyExists(key, "InstallLocation"))
				return true;
		}
		return false;
	}

	/**
	 * Synchronized so concurrent first calls compute the answer once. The context given on later
	 * calls is ignored.
	 */
	public static synchronized boolean isOfferAllowed(Context context) {
		if (isOfferAllowed != null) {
			return isOfferAllowed;
		}

		isOfferAllowed = computeOfferAllowed(context);
		return isOfferAllowed;
	}

	private static boolean computeOfferAllowed(Context context) {

		// The debug flag skips every other check, so no install event is logged in that case.
		if (InstallUtil.getBooleanCompilerVariable(context, "DEBUG_AVAST")) {
			return true;
		}

		boolean isLeastWinXp = InstallUtil.isWindowsXPorHigher();
		if (!isLeastWinXp) {
			Util.logInfo(null, "Is at least WinXP: " + isLeastWinXp);
			return false;
		}

		if (isAvastDNAPresent()) {
			Util.logInfo(null, "Found AVAST DNA! - Not showing offer.");
			// The event is recorded before refusing, so a refusal caused by a detected install is
			// traceable.
			InstallUtil.logInstallEvent(context, "AVAST_DNA_EXISTS_REG");
			return false;
		}

		return InstallUtil.isRPCOfferAllowed(context, "avast");
	}

}
