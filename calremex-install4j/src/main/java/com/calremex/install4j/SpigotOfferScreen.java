/*
 * Marker form screen; its class is what SpigotManager passes to InstallUtil.offerScreenExists when
 * deciding whether the offer can appear.
 */
package com.calremex.install4j;

import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.beans.screens.FormScreen;

public class SpigotOfferScreen extends FormScreen implements InstallerScreen {
}
