/*
 * Filters a Swing file chooser so that folders stay listed for navigation and only files whose
 * name ends in the given extension, compared without regard to case, are shown under the given
 * description.
 */
package com.welvibex.uploader.client.visualclient.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
	private String extension;
	private String description;
	private final UploadPanel owner;
		
	public ExtensionFileFilter(UploadPanel owner, String extension, String description)
	{
		super();
		this.owner = owner;
		this.extension = extension.toUpperCase();
		this.description = description;
	}
		
	public boolean accept(File file)
	{
		if (file.isDirectory())
			return true;
		else
			if (this.extension.equalsIgnoreCase(getExtension(file)))
				return true;

		return false;
	}
		
	public String getDescription()
	{
		return description;
	}
		
	/**
	 * Returns the text after the last dot in upper case, or null when there is no dot or the dot
	 * is the first or last character: "a.fwf" gives "FWF", while ".fwf" and "a." give null.
	 */
	public String getExtension(File file)
	{
		String ret = null;
		String name = file.getName();
		int i = name.lastIndexOf('.');

		if (i > 0 && i < name.length() - 1)
			ret = name.substring(i+1).toLowerCase();

		if (ret == null)
			return ret;
		
		return ret.toUpperCase();
	}
}
