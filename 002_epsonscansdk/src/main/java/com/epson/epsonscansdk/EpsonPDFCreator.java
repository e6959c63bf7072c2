/*
 * Wraps a native PDF builder behind a small Java-side state: initFilePath starts a document and
 * sets the initialized flag, the add methods append JPEG or PNM pages only while that flag is set,
 * and finish clears it before the native close. Calls made out of that order return false without
 * reaching native code.
 */
package com.epson.epsonscansdk;

public class EpsonPDFCreator {
	private long mNativeInscance;

	// Default constructor
	public EpsonPDFCreator() {
	};

	public boolean initFilePath(String filePath) {
		mIsInited = true;
		mfilePath = filePath;
		return initFilePathJNI(filePath);
	}

	public boolean addJpegFile(
			String jpegFilePath,
			int resolutionX,
			int resolutionY) {
		if (!mIsInited) {
			return false;
		}
		// Counted before the native call, so the count includes pages whatever the native result;
		// initFilePath does not reset it, so it keeps growing across documents.
		mStoredImageCount++;
		return addJpegFileJNI(jpegFilePath, resolutionX, resolutionY);
	}
	
	public boolean addPNMFile(
			String pnmFilePath,
			int resolutionX,
			int resolutionY) {
		if (!mIsInited) {
			return false;
		}
		mStoredImageCount++;
		return addPNMFileJNI(pnmFilePath, resolutionX, resolutionY);
	}

	public boolean finish() {
		if (!mIsInited) {
			return false;
		}
		mIsInited = false;
		return finishJNI();
	}

	public boolean destory() {
		return destoryLibraryJNI();
	}

	public int getStoredImageCount() {
		return mStoredImageCount;
	}
	
	public String getFilePath() {
		return mfilePath;
	}

	// JNI functions
	private native boolean initFilePathJNI(String filePath);

	private native boolean addJpegFileJNI(
			String jpegFilePath,
			int resolutionX,
			int resolutionY);
	
	private native boolean addPNMFileJNI(
			String pnmFilePath,
			int resolutionX,
			int resolutionY);
	
	private native boolean finishJNI();

	private native boolean destoryLibraryJNI();
	
	static {
		System.loadLibrary("epsonscan2");
	}

	// private
	private int mStoredImageCount = 0;
	private String mfilePath;
	private boolean mIsInited = false;
}
