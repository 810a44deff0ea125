/*
 * Provides static helpers for persisting data: MD5 hex digests, UTF-8 JSON files, Java object
 * serialization, stream closing and recursive deletion. Failures are swallowed rather than thrown.
 * Loaders return null, and savers and deleters give no exception. The close helpers are shared by
 * every read and write path here.
 */
package com.renvorio.eversify.reader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class Utils {
	
	/**
	 * The input is encoded with the platform default charset, and the result is a 32-character
	 * lowercase hex string. The method returns null only if the MD5 algorithm is unavailable.
	 */
	public static String md5(String string) {
		String md5 = null;
		try {
			MessageDigest md5Digester = MessageDigest.getInstance("MD5");
			md5Digester.update(string.getBytes());
			byte messageDigest[] = md5Digester.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF avoids sign extension, and %02x pads to two digits. For
				// example, byte -118 becomes 138, written as "8a", and byte 5 becomes "05".
				sb.append(String.format("%02x", 0xFF & messageDigest[i]));
			}
			md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return md5;
	}

	public static void saveJSON(JSONObject jsonObject, File file) {
		FileOutputStream fout = null;
		try {
			// The string is encoded before the file is opened, so an encoding failure never
			// creates or truncates the target file.
			byte[] buffer = jsonObject.toString().getBytes("UTF-8");
			fout = new FileOutputStream(file);
			fout.write(buffer);
		} catch (Exception e) {
		} finally {
			Utils.closeStream(fout);
		}
	}

	public static JSONObject loadJSON(File file) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);

			FileChannel fc = fin.getChannel();
			// The whole file is mapped read-only and decoded as UTF-8 in one step, instead of
			// being read through a byte array.
			MappedByteBuffer buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			String data = Charset.forName("UTF-8").decode(buffer).toString();
			return new JSONObject(data);
		} catch (Exception e) {
		} finally {
			Utils.closeStream(fin);
		}
		// Reached on a missing file, an I/O error or malformed JSON.
		return null;
	}

	public static Object deserializeFromFile(File file) {
		// A missing path or a directory returns null without opening anything.
		if (file.isFile()) {
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				return ois.readObject();
			} catch (Exception e) {
			} finally {
				// Streams are passed outermost first. Closing the ObjectInputStream also closes
				// fis, which ends the loop. If ois is null because its constructor failed,
				// closeStream returns false and fis is closed instead.
				Utils.closeStreamHierarchy(ois, fis);
			}
		}
		return null;
	}

	public static void serializeToFile(Serializable s, File file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(s);
		} catch (IOException e) {
		} finally {
			Utils.closeStream(oos);
		}
	}


	/**
	 * Returns true only when the stream is non-null and close() completes without an IOException.
	 */
	public static boolean closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	public static void closeStreamHierarchy(Closeable ... streams) {
		for (Closeable stream : streams) {
			if (Utils.closeStream(stream)) {
				break;
			}
		}
	}

	/**
	 * Removes directory hierarchy
	 */
	public static boolean removeItemAtPath(File targetFile) {
		// A path that does not exist counts as success.
		if (targetFile.exists()) {
		    if (targetFile.isDirectory()) {
		    	if (! deleteDirectoryContents(targetFile)) {
		    		return false;
		    	}
		    }
		    // File.delete removes only empty directories, which is why the contents are cleared
		    // first.
		    return targetFile.delete();
		}
		return true;	// Nothing to do
	}

	/**
	 * Removes directory hierarchy except one path
	 */
	public static boolean removeItemAtPath(File targetFile, File exceptThisFile) {
		if (targetFile.exists()) {
		    if (targetFile.isDirectory()) {
		    	if (! deleteDirectoryContents(targetFile, exceptThisFile)) {
		    		return false;
		    	}
		    }
		    return targetFile.delete();
		}
		return true;	// Nothing to do
	}

	private static boolean deleteDirectoryContents(File targetFile) {
	    if (targetFile.isDirectory()) {
	        for (File file : targetFile.listFiles()) {
	            // The expression short-circuits. A subdirectory whose contents cannot be cleared
	            // fails without attempting its own delete. The first failure stops the loop and
	            // leaves the remaining entries in place.
	            if ((file.isDirectory() && ! deleteDirectoryContents(file)) || ! file.delete()) {
	            	return false;
	            }
	        }
	    }
	    return true;
	}

	private static boolean deleteDirectoryContents(File targetFile, File exceptThisFile) {
	    if (targetFile.isDirectory()) {
	        for (File file : targetFile.listFiles()) {
	            // exceptThisFile is compared by File.equals against direct children only.
	            // Subdirectories are emptied with the single-argument overload, which excludes
	            // nothing.
	            if (! file.equals(exceptThisFile) && ((file.isDirectory() && ! deleteDirectoryContents(file)) || ! file.delete())) {
	            	return false;
	            }
	        }
	    }
	    return true;
	}
}
