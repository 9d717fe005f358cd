/*
 * Registers a file extension with Windows during install: the extension points to a class key
 * whose icon and open command use the installed executable. On other systems execute does nothing
 * and returns true.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.beans.actions.SystemInstallOrUninstallAction;

import java.io.File;

public class 
FileAssociationAction 
extends SystemInstallOrUninstallAction 
implements InstallAction 
{
	
	private static final long serialVersionUID = 2474892715484659605L;
	
	private String	extension;
	
	private String	key;
	private String	assoc_name;
	private String	content_type;
	private File	exec;
	
	public String getExtension() {
		return extension;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getAssocName() {
		return assoc_name;
	}
	
	public void setAssocName(String assoc_name) {
		this.assoc_name = assoc_name;
	}
	
	public String getContentType() {
		return content_type;
	}
	
	public void setContentType(String content_type) {
		this.content_type = content_type;
	}
	
	public File getExecFile() {
		return exec;
	}
	
	public void setExecFile(File exec) {
		this.exec = exec;
	}
	
	public FileAssociationAction() {
	}

	/**
	 * Always returns true, so a registry failure is shown to the user but does not stop the
	 * installation.
	 */
	public boolean execute(Context context) throws UserCanceledException 
	{
		if (!Util.isWindows())
			return true;
		
		try {
			// exec is resolved against the install destination, because the registry must hold the
			// path where the file ends up.
			String exe = context.getDestinationFile(this.exec).getAbsolutePath();
			// Maps ".ext" to the key and gives it its "Content Type" value, then under the key sets
			// the display name, icon (first icon in the exe) and the open verb.
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, "."	+ this.extension, "", this.key);
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, this.key, "", this.assoc_name);
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, "."	+ this.extension, "Content Type", this.content_type);
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, this.key + "\\DefaultIcon","", exe + ",0");
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, this.key + "\\shell","", "open");
			// For exe C:\Apps\tool.exe the command becomes "C:\Apps\tool.exe" "%1"; the quotes
			// keep paths with spaces whole, and Windows replaces %1 with the opened file's path.
			WinRegistry.setValue(RegistryRoot.HKEY_CLASSES_ROOT, this.key	+ "\\shell\\open\\command", "","\"" + exe + "\" \"%1\"");
		}
		catch (Throwable e) {
			InstallUtil.showException(e);
		}
		return true;
	}
}
