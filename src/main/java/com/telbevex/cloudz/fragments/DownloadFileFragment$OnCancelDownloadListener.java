package com.telbevex.cloudz.fragments;

/**
 * Activity callback that closes the download screen.
 */
public interface DownloadFileFragment$OnCancelDownloadListener {
	public void onCancelDownload();
}
