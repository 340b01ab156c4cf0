package com.telbevex.cloudz.fragments;

/**
 * Activity callback to show the downloaded file.
 */
public interface DownloadFileFragment$OnDisplayFileListener {
	public void onDisplayFile(String fileName);
}
