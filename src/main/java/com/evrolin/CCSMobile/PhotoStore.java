/*
 * Manages a directory of crew photos. resolveCacheDir picks external app storage or the private
 * files directory and sets baseDir. photoPath, photoExists, listPhotoNames, deletePhoto and both
 * downloads depend on baseDir, so resolveCacheDir must run first, through hasCacheDir or
 * initCacheDir. fetchPhoto chooses between a direct download and one that encodes the crew id.
 * Both stream the response into the id's lowercased ".jpg" file and delete it when nothing
 * arrived.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class PhotoStore {
	/**
	 * Directory path ending in "/", set only by resolveCacheDir and null before that.
	 */
	String baseDir;
	private static String cacheDir = null;

	PhotoStore() {
	}

	/**
	 * The e and g parameters come from SecurePrefs and are added only when addKey is set and an
	 * employee id is stored.
	 */
	static String buildPhotoUrl(String name, boolean addKey) {
		String key = "";
		if (addKey) {
			SecurePrefs securePrefs = SecurePrefs.getInstance();
			String employeeId = securePrefs.get("emp_id_X");
			if (employeeId != null && employeeId.length() > 0) {
				String password = SecurePrefs.getInstance().get("co_pwd_X");
				key = "&e=" + employeeId + "&g=" + password;
			}
		}
		return "https://www.myonlinelogbook.com/logbook/getPhoto2?cmd=getPhoto2&p=" + name + key;
	}

	static String photoFileName(String name) {
		// For example, "AB123" becomes "ab123.jpg"; every stored file is named this way.
		return name.toLowerCase() + ".jpg";
	}

	private boolean downloadPhotoDirect(String crewId) {
		try {
			URL u = new URL(buildPhotoUrl(crewId, false));
			HttpURLConnection c = (HttpURLConnection)u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Referer", "https://www.ccsmax.com/mobile/app.html");
			c.connect();
			// Write to file
			InputStream is = new BufferedInputStream(c.getInputStream(), 4 * 1024);
			File f1 = new File(photoPath(crewId));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(f1), 4 * 1024);
			// Copies in 5120-byte chunks and counts the bytes so an empty response can be
			// detected.
			byte[] buf = new byte[1280 * 4];
			int size, totalSize = 0;
			while ((size = is.read(buf, 0, buf.length)) != -1) {
				os.write(buf, 0, size);
				totalSize += size;
			}
			is.close();
			os.close();
			// A zero-byte body leaves an empty file, which is deleted so photoExists won't report
			// it.
			if (totalSize == 0) {
				deletePhoto(crewId);
				return false;
			}
			else
				return true;
		}
		catch (FileNotFoundException ex) {
			// Thrown, for example, by getInputStream for a 404 reply or when the file can't be
			// created; either way it counts as no photo.
			Log.e("SERVICE", "Photo not found " + crewId);
			return false;
		}
		catch (Exception ex) {
			Log.e("SERVICE", ex.getClass().getName() + " " + ex.getMessage());
			return false;
		}
	}

	private boolean downloadPhotoAlt(String crewId) {
		// Build the id: random digits, with the first digit set to digit [5] of the number and
		// the remaining digits placed at an offset derived from the current month and digit [5]
		Calendar cal = Calendar.getInstance();
		// These steps run before the try block, so an id shorter than seven characters throws to
		// the caller. Character 5 must be a digit.
		char[] x = new char[20];
		for (int i = 0; i < x.length; i++)
			x[i] = (char)(Math.floor(Math.random() * 10) + '0');
		// For example, with digit [5] = 3 and MONTH 3, m is 3 + 3 + 1 = 7. Characters 0 to 4 and 6
		// then land at indexes 7, 9, 10, 11, 12 and 13, and index 8 stays random. The largest m is
		// 9 + 3 + 1 = 13, whose last slot, 19, still fits the 20-char array.
		int m = (crewId.charAt(5) - '0') + (cal.get(Calendar.MONTH) % 4) + 1;
		x[0] = crewId.charAt(5);
		x[m + 0] = crewId.charAt(0);
		x[m + 2] = crewId.charAt(1);
		x[m + 3] = crewId.charAt(2);
		x[m + 4] = crewId.charAt(3);
		x[m + 5] = crewId.charAt(4);
		x[m + 6] = crewId.charAt(6);
		String employeeId = String.valueOf(x);
		employeeId = Utils.encodeText(employeeId);

		try {
			URL u = new URL("http://www.crewapps.com/spp/getPhoto?id=" + employeeId);
			HttpURLConnection c = (HttpURLConnection)u.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			// Write to file
			InputStream is = new BufferedInputStream(c.getInputStream(), 4 * 1024);
			// This is the same file as photoPath(crewId).
			File f1 = new File(baseDir + photoFileName(crewId));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(f1), 4 * 1024);
			byte[] buf = new byte[1280 * 4];
			int size, totalSize = 0;
			while ((size = is.read(buf, 0, buf.length)) != -1) {
				os.write(buf, 0, size);
				totalSize += size;
			}
			is.close();
			os.close();
			if (totalSize == 0) {
				deletePhoto(crewId);
				return false;
			}
			else
				return true;
		}
		catch (FileNotFoundException ex) {
			Log.e("SERVICE", "Photo not found " + ex.getClass().getName() + " " + ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			Log.e("SERVICE", ex.getClass().getName() + " " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Calls resolveCacheDir, so it also sets baseDir as a side effect.
	 */
	boolean hasCacheDir(Context ctx) {
		return (resolveCacheDir(ctx) != null);
	}

	boolean fetchPhoto(Context ctx, String crewId) {
		// If neither check is true, it returns false without any network access.
		if (Utils.isCcsMobile(ctx))
			return downloadPhotoDirect(crewId);
		else if (Utils.isSkedMobile(ctx))
			return downloadPhotoAlt(crewId);
		else
			return false;
	}

	boolean photoExists(String crewId) {
		File f1 = new File(photoPath(crewId));
		// isFile is false both for a missing path and for a directory.
		return f1.isFile();
	}

	String[] listPhotoNames() {
		File f1 = new File(baseDir);
		String[] files = f1.list();
		// Returns null when baseDir can't be listed. Entries are replaced in place: an image name
		// becomes its uppercased text before the first dot, so "ab123.jpg" becomes "AB123".
		// Anything else becomes null, including "a.b.jpg", whose text after the first dot is
		// "B.JPG". Callers must skip the nulls.
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				final String temp = files[i].toUpperCase();
				files[i] = null;

				int j = temp.indexOf('.');
				if (j == -1)
					continue;
				String ext = temp.substring(j + 1);
				if (ext.equals("JPG") || ext.equals("JPEG") || ext.equals("GIF") || ext.equals("PNG"))
					files[i] = temp.substring(0, j);
			}
		return files;
	}

	String resolveCacheDir(Context ctx) {
		// Get phone's external storage directory (typically /sdcard)
		boolean ext;
		String state = Environment.getExternalStorageState();
		// Read-only media is treated like absent media, since photos have to be written.
		if (Environment.MEDIA_MOUNTED.equals(state))//= available and can write
			ext = true;
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))//= available, cannot write
			ext = false;
		else
			ext = false;

		if (ext) {
			File extDir = Environment.getExternalStorageDirectory();
			if (extDir != null) {
				String extPath = extDir.getPath();
				if (extPath != null && extPath.length() > 0) {
					// Replace a bare "sdcard0" path with the full path
					if ("sdcard0".equals(extPath))
						extPath = "/storage/sdcard0/";
					// Make sure last character is a slash
					if (extPath.charAt(extPath.length() - 1) != '/')
						extPath += "/";
					// Build path to use as photo cache directory
					extPath += "Android/data/com.evrolin.CCSMobile/files/";
					File cacheDir = new File(extPath);
					// The directory is created when missing. If it neither exists nor can be made,
					// the private files directory is tried next.
					if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
						baseDir = extPath;
						return baseDir;
					}
				}
			}
		}

		// If no SDcard is available then just use the application's private
		// files directory
		File files_dir = ctx.getFilesDir();
		if (files_dir != null) {
			String full_path = files_dir.getAbsolutePath();
			if (full_path != null && full_path.length() > 0) {
				// Make sure last character is a slash
				if (full_path.charAt(full_path.length() - 1) != '/')
					full_path += "/";
				// Build path to use as photo cache directory
				File cacheDir = new File(full_path);
				if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
					baseDir = full_path;
					Log.i("SERVICE", "full_path=" + baseDir);
					return baseDir;
				}
			}
		}

		// No files directory: can't store any files
		return null;
	}

	String photoPath(String crewId) {
		return baseDir + photoFileName(crewId);
	}

	void initCacheDir(Context ctx) {
		// Sets baseDir through resolveCacheDir and also keeps the result in the static cacheDir.
		cacheDir = resolveCacheDir(ctx);
	}

	void deletePhoto(String crewId) {
		try {
			// Try to delete file, if any (used to clean up when a failure is detected)
			String filePath = photoPath(crewId);
			File f = new File(filePath);
			// The result of delete is ignored, so a missing file is not an error.
			f.delete();
		}
		catch (Exception ex) {
		}
	}
}
