/*
 * Wraps one static commons-net FTP client that every caller shares, so calls must go in order:
 * connect, then any downloads, then disconnect. Each method logs a failure under the FTPServer tag
 * and returns false instead of throwing.
 */
package com.beldario.metro.app;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/** One FTP session at a time, on commons-net's FTPClient. */
public class FTPServer {
	private static FTPClient mFTPClient;

	public static boolean ftpConnect(String host, String username, String password, int port) {
		try {
			// A new client on every connect replaces the shared one, so a second connect drops the
			// handle to the first session.
			mFTPClient = new FTPClient();
			mFTPClient.connect(host, port);
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())
					&& mFTPClient.login(username, password)) {
				// Binary type keeps file bytes unaltered, and passive mode has the client open
				// each data connection itself.
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFTPClient.enterLocalPassiveMode();
				return true;
			}
		} catch (Exception e) {
			Log.e("FTPServer", "connect: " + e);
		}
		return false;
	}

	public static boolean ftpDownload(String srcFilePath, String desFilePath) {
		try {
			// The local file is opened before retrieval and closed in the finally, even when the
			// transfer fails.
			OutputStream out = new FileOutputStream(desFilePath);
			try {
				return mFTPClient.retrieveFile(srcFilePath, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("FTPServer", "download: " + e);
			return false;
		}
	}

	public static boolean ftpDisconnect() {
		try {
			mFTPClient.logout();
			mFTPClient.disconnect();
			return true;
		} catch (Exception e) {
			Log.e("FTPServer", "disconnect: " + e);
			return false;
		}
	}
}
