package com.welvibex.uploader.client.visualclient;

/*
 * Fixed texts of the dialogs that are not taken from the language bundle
 */
public class DialogResources {

	/** Caption beside the progress bar of the progress dialog. */
	public static final String PROGRESS_CAPTION = "Progress:";
}
