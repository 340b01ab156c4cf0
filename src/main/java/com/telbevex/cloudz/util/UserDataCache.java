package com.telbevex.cloudz.util;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.model.guest.AllFilesModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-memory session cache: the file being opened (as a decrypted byte array or as a file on disk)
 * and a few session flags. Nothing here is persisted.
 */
public class UserDataCache {
	
	private static UserDataCache instance = new UserDataCache();
	
	// Login stays valid until clear() runs at logout
	private boolean loginValid = true;
	private boolean fileInUse = false;
	private boolean allFilesFragmentInitialState = false;
	// Written on the UI thread and polled by the download and decryption threads
	private volatile boolean operationCancelled = false;
	private boolean externalOpener = false;
	private boolean mobileDataWarningPresented = false;
	
	// The file being opened
	private AllFilesModel fileToOpen;
	private File file;
	private String filePath;
	private String encryptedFilePath;
	private byte[] decryptedByteArray;
	
	private UserDataCache() {
	}
	
	public static UserDataCache getInstance() {
		return instance;
	}
	
	/**
	 * Resets the session at logout. The login reads as invalid until setLoginValid is called.
	 */
	public void clear() {
		loginValid = false;
		fileInUse = false;
		allFilesFragmentInitialState = false;
		operationCancelled = false;
		externalOpener = false;
		mobileDataWarningPresented = false;
		fileToOpen = null;
		file = null;
		filePath = null;
		encryptedFilePath = null;
		decryptedByteArray = null;
	}
	
	public boolean isLoginValid() {
		return loginValid;
	}
	
	public void setLoginValid() {
		this.loginValid = true;
	}
	
	public boolean isFileInUse() {
		return fileInUse;
	}
	
	public void setFileInUse(boolean fileInUse) {
		this.fileInUse = fileInUse;
	}
	
	public boolean isAllFilesFragmentInitialState() {
		return allFilesFragmentInitialState;
	}
	
	public void setAllFilesFragmentInitialState(boolean initialState) {
		this.allFilesFragmentInitialState = initialState;
	}
	
	public boolean getOperationCancelled() {
		return operationCancelled;
	}
	
	public void setOperationCancelled(boolean operationCancelled) {
		this.operationCancelled = operationCancelled;
	}
	
	public boolean getExternalOpener() {
		return externalOpener;
	}
	
	public void setExternalOpener(boolean externalOpener) {
		this.externalOpener = externalOpener;
	}
	
	public void setMobileDataWarningPresented(boolean presented) {
		this.mobileDataWarningPresented = presented;
	}
	
	public void setFileToOpen(AllFilesModel fileToOpen) {
		this.fileToOpen = fileToOpen;
	}
	
	/**
	 * The text after the last dot of the opened file's name, as DownloadFileFragment cuts it:
	 * "report.pdf" gives "pdf", "README" gives "README". Null while no file is set.
	 */
	public String getFileExtension() {
		if (fileToOpen == null) {
			return null;
		}
		String name = fileToOpen.getItem_name();
		return name.substring(name.lastIndexOf(".") + 1);
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setEncryptedFilePath(String encryptedFilePath) {
		this.encryptedFilePath = encryptedFilePath;
	}
	
	public byte[] getDecryptedByteArray() {
		return decryptedByteArray;
	}
	
	public void setDecryptedByteArray(byte[] decryptedByteArray) {
		this.decryptedByteArray = decryptedByteArray;
	}
	
	/**
	 * Path of the opened file on disk, for the viewers that need one. A file decrypted to disk (or
	 * a guest download) is returned as it is. Decrypted bytes held in memory are first written to
	 * the app's cache folder as the file's name plus DECRYPTED_FILE_SUFFIX, and that file then
	 * becomes the file and file path. Null when there is nothing to show or the write fails.
	 */
	public String getCreatedFilePath(Context context, String tag) {
		if (filePath == null && decryptedByteArray != null) {
			File createdFile = new File(context.getCacheDir(), new File(fileToOpen.getItem_name()).getName() + Constants.DECRYPTED_FILE_SUFFIX);
			try {
				FileOutputStream outputStream = new FileOutputStream(createdFile);
				try {
					outputStream.write(decryptedByteArray);
				} finally {
					outputStream.close();
				}
				file = createdFile;
				filePath = createdFile.getAbsolutePath();
			} catch (IOException e) {
				Log.d(tag, "getCreatedFilePath " + e.getMessage());
			}
		}
		return filePath;
	}
}
