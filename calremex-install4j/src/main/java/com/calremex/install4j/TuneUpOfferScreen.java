/*
 * Form screen that holds per-platform image files and a license file as install4j bean properties,
 * plus static checks that decide whether its offer is shown. isTuneupOfferAllowed caches the
 * answer in TUNEUP_ALLOWED. computeTuneupOfferAllowed clears both platform flags, then gates on
 * screen presence, country, OS version and an existing install. Along the way it sets the TUNEUP_*
 * flags and the TuneUpApp variable, which callers read through the is...Offer methods. main runs
 * the computation with a null context and debug output.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.Context;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.beans.screens.FormScreen;

import java.io.File;
import java.util.Map;

public class TuneUpOfferScreen extends FormScreen implements InstallerScreen {


    /**
     * Set and read through the bean accessors below; nothing else here touches them.
     */
    private ExternalFile tuneup_image_wmp;

    private ExternalFile tuneup_image_itunes;

    private ExternalFile tuneup_image_osx;

    private ExternalFile tuneup_license;

    public void setTuneupImageITunes(ExternalFile logo) {
        this.tuneup_image_itunes = logo;
    }

    public ExternalFile getTuneupImageITunes() {
        return tuneup_image_itunes;
    }
    
    public void setTuneupImageWMP(ExternalFile logo) {
        this.tuneup_image_wmp = logo;
    }
    
    public ExternalFile getTuneupImageWMP() {
        return tuneup_image_wmp;
    }

    public void setTuneupImageOSX(ExternalFile logo) {
        this.tuneup_image_osx = logo;
    }
    
    public ExternalFile getTuneupImageOSX() {
        return tuneup_image_osx;
    }

    public void setTuneupLicense(ExternalFile license) {
        this.tuneup_license = license;
    }
    
    public ExternalFile getTuneupLicense() {
        return tuneup_license;
    }

    /**
     * canShowMoreOffers is checked before the cache, so it can still veto after a cached true.
     */
    public synchronized static boolean isTuneupOfferAllowed(final Context context) {
        if (!InstallUtil.canShowMoreOffers(context))
          return false;
        final Boolean lastSetIsActive = (Boolean) context.getVariable("TUNEUP_ALLOWED");
        if (lastSetIsActive != null)
          return lastSetIsActive.booleanValue();
        boolean result = computeTuneupOfferAllowed(context, false);
        context.setVariable("TUNEUP_ALLOWED", Boolean.valueOf(result));
        return result;
    }

    /**
     * A null context yields false, matching the null-context debug run from main.
     */
    public static boolean isiTunesOffer(Context context) {
        if (context == null) {
            return false;
        }
        return context.getBooleanVariable("TUNEUP_ITUNES");
    }

    public static boolean isWindowsOffer(Context context) {
        if (context == null) {
            return false;
        }
        return context.getBooleanVariable("TUNEUP_WINDOWS");
    }

    public static boolean isOSXOffer(Context context) {
        if (context == null) {
            return false;
        }
        return context.getBooleanVariable("TUNEUP_OSX");
    }

    /**
     * Besides the flag, stores a display name in TuneUpApp: true and false each select a different
     * player name.
     */
    public static void setiTunesOffer(Context context, boolean value) {
        if (context != null) {
            context.setVariable("TUNEUP_ITUNES", new Boolean(value));
        }
        if (value) {
            if (context != null) {
                context.setVariable("TuneUpApp", "iTunes");
            }
        } else {
            if (context != null) {
                context.setVariable("TuneUpApp", "Windows Media Player");
            }
        }
    }

    public static void setWindowsOffer(Context context, boolean value) {
        if (context != null) {
            context.setVariable("TUNEUP_WINDOWS", new Boolean(value));
        }
    }

    public static void setOSXOffer(Context context, boolean value) {
        if (context != null) {
            context.setVariable("TUNEUP_OSX", new Boolean(value));
        }
    }

    /**
     * Clearing both platform flags first means every early return leaves them false unless a later
     * branch sets them.
     */
    private static boolean computeTuneupOfferAllowed(Context context, boolean debug) {
        setWindowsOffer(context, false);
        setOSXOffer(context, false);

        if (!InstallUtil.offerScreenExists(context, TuneUpOfferScreen.class)) {
            return false;
        }

        // A failed country check logs TUNEUP_DNA_CC and rejects.
        boolean isInTuneupCountry = InstallUtil.isOfferAllowed2(context, "tuneup", true);
        if (debug) {
            System.out.println("isInTuneupCountry : " + isInTuneupCountry);
        }
        if (!isInTuneupCountry) {
            InstallUtil.logInstallEvent(context,"TUNEUP_DNA_CC");
            return false;
        }

        // A customCampaignID from the offer parameters is copied into the context for later steps.
        Map offerParams = InstallUtil.getOfferParams(context, "tuneup");
        if (offerParams.containsKey("customCampaignID") && context != null) {
            context.setVariable("TUNEUP_CUSTOM_CAMPAIGN_ID",
                    offerParams.get("customCampaignID"));
        }
        
        if (Util.isMacOS()) {
            if (InstallUtil.isOSXPowerPC()) {
                InstallUtil.logInstallEvent(context, "TUNEUP_DNA_OS");
                return false;
            }
            boolean tuneupInstalled = false;
            // Fewer than two version parts logs TUNEUP_DNA_OSX_VER and rejects; a version below
            // 10.5 rejects without logging an event.
            int[] osVersion = InstallUtil.getOsVersion();
            if (osVersion.length >= 2) {
                // 10.5 or later passes: major 10 needs minor 5 or higher, a major above 10 passes
                // whatever its minor.
                if (osVersion[0] < 10 || (osVersion[0] == 10 && osVersion[1] < 5))  {
                    return false;
                }
            } else {
                InstallUtil.logInstallEvent(context, "TUNEUP_DNA_OSX_VER");
                return false;
            }
            if (debug) {
                System.out.println("Mac OSX");
            }
            // Both flags are set before the install check, so they stay true even when an existing
            // install causes rejection.
            setOSXOffer(context, true);
            setiTunesOffer(context, true);
            // An existing install is detected by a readable Contents directory inside the app
            // bundle.
            File tuneupDir = new File("/Applications/TuneUp.app/Contents");
            if (tuneupDir.isDirectory() && tuneupDir.canRead()) {
                tuneupInstalled = true;
            }
            if (!tuneupInstalled) {
                return true;
            }
            InstallUtil.logInstallEvent(context, "TUNEUP_DNA_EXISTS");
            return false;

        } else if (Util.isWindows()) {
            setWindowsOffer(context, true);
            if (debug) {
                System.out.println("Windows");
            }
            // Windows checks run in order: uninstall registry entry, then the two Program Files
            // directories. A directory with three or more entries counts as installed; one with
            // two or fewer does not.
            if (InstallUtil.hasUninstallRegistry("TuneUpMedia")) {
                InstallUtil.logInstallEvent(context, "TUNEUP_DNA_EXISTS_REG");
                return false;
            }

            File inf = new File("c:\\Program Files\\TuneUpMedia\\");
            if (inf.exists() && inf.isDirectory()
					&& inf.list().length > (Util.isWindows() ? 2 : 1)
					&& inf.listFiles().length > 0) {
                if (debug) {
                    System.out.println("c:\\Program Files\\TuneUpMedia\\ is not empty");
                }
                InstallUtil.logInstallEvent(context, "TUNEUP_DNA_EXISTS");
                return false;
            }
            
            inf = new File("c:\\Program Files (x86)\\TuneUpMedia\\");
            if (inf.exists() && inf.isDirectory()
					&& inf.list().length > (Util.isWindows() ? 2 : 1)
					&& inf.listFiles().length > 0) {
                if (debug) {
                    System.out.println("c:\\Program Files (x86)\\TuneUpMedia\\ is not empty");
                }
                InstallUtil.logInstallEvent(context, "TUNEUP_DNA_EXISTS");
                return false;
            }

            // setiTunesOffer(false) and then true when the InstallDir value exists, so
            // TUNEUP_ITUNES and TuneUpApp always reflect this registry lookup.
            boolean iTunesInstalled = (InstallUtil.getHKCUorHKLM("SOFTWARE\\Apple Computer, Inc.\\iTunes\\", "InstallDir") != null);
            if (debug) {
                System.out.println("iTunesInstalled : " + iTunesInstalled);
            }
            if (context != null) {
                setiTunesOffer(context, false);
            }

            if (iTunesInstalled && context != null) {
                setiTunesOffer(context, true);
            }

            // With wmpUsed false, the Windows answer rests on the registry value alone. For
            // example, an absent value logs TUNEUP_DNA_NOITUNES and returns false.
            boolean wmpUsed = false;
            if (!iTunesInstalled && !wmpUsed) {
                InstallUtil.logInstallEvent(context, (!iTunesInstalled) ? "TUNEUP_DNA_NOITUNES" : "TUNEUP_DNA_NOWMPUSE");
                return false;
            }
            return true;

        } else {
            InstallUtil.logInstallEvent(context, "TUNEUP_DNA_OS");
            return false;
        }
    }

    /**
     * Prints the computed result to standard out, with a null context and debug printing on.
     */
    public static void main(String[] args) {
        System.out.println("result : " + computeTuneupOfferAllowed(null, true));
    }

}
