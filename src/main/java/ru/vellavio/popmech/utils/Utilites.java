/*
 * Gathers static helpers used across the app: display size, lenient integer parsing, logging, file
 * access on external storage and string formatting. Logger's methods write a message to logcat
 * under a tag, then pass the same tag and text to FileManager, which appends a timestamped line to
 * a log file. Most of these methods first check the static isDebug flag. FileManager builds its
 * paths and timestamps through StringManager. It keeps the shared static state for file logging:
 * the base file name and the on/off flag.
 */
package ru.vellavio.popmech.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Utilites {
	/**
	 * Returns both dimensions of the default display as x = width and y = height.
	 */
	public  static Point getDisplaySize(Activity c) {
		Display display = c.getWindowManager().getDefaultDisplay();
		return new Point(display.getWidth(), display.getHeight());
	}

	/**
	 * Parses with Integer.decode, so "0x1F" and "#1F" both give 31, and a leading zero means
	 * octal, so "010" gives 8. Input that is null, non-numeric or out of int range is swallowed
	 * and yields 0, so a result of 0 cannot tell a failure from a real zero.
	 */
	public static int StringToInt(String value) {
		int mValue = 0;
		try {
			mValue = Integer.decode(value);
		} catch (Exception e) { }
		return mValue;
	}

	
	/**
	 * Logcat front end whose tag comes from the caller's simple class name, a plain string or a
	 * Class; each message written to logcat is also passed to FileManager, which drops it while
	 * file logging is off.
	 */
	public static class Logger {
		/**
		 * Starts true and is static, so logging is on for the whole process until
		 * setEnableDebug(false) is called.
		 */
		private static boolean isDebug = true;
		
		public static void Log(Object o, String message) {
			if (!isEnableDebug()) return;
			String objectName = formatObjectLogString(o);
			Log.d(objectName, message);
			
			FileManager.writeLog(objectName, message);			
		}
		
		public static void Log(String message) {
			Log.d("", message);	
			
			FileManager.writeLog(message);			
		}
		
		public static void Log(String tag, String message) {
			if (!isEnableDebug()) return;
			Log.d(tag, message);	
			
			FileManager.writeLog(tag, message);			
		}
		
		public static void Log(Class<? extends Object> cls, String message) {
			if (!isEnableDebug()) return;
			// Class.toString() yields "class " plus the fully qualified name, so this tag is
			// longer than the simple name the Object overloads use.
			Log.d(cls.toString(), message);	
			
			FileManager.writeLog(cls.toString(), message);			
		}
		
		public static void ErrorLog(Object o, String message) {
			if (!isEnableDebug()) return;
			String objectName = formatObjectLogString(o);
			Log.e(objectName, message);
			
			FileManager.writeErrorLog(objectName, message);		
		}
		
		public static void WarningLog(Object o, String message) {
			if (!isEnableDebug()) return;
			String objectName = formatObjectLogString(o);
			Log.w(objectName, message);
			
			FileManager.writeWarningLog(objectName, message);		
		}
		
		public static void InformationLog(Object o, String message) {
			if (!isEnableDebug()) return;
			String objectName = formatObjectLogString(o);
			Log.i(objectName, message);
			
			FileManager.writeInformationLog(objectName, message);		
		}
			
		public static void VerboseLog(Object o, String message) {
			if (!isEnableDebug()) return;
			String objectName = formatObjectLogString(o);
			Log.v(objectName, message);
			
			FileManager.writeVerboseLog(objectName, message);		
		}
		
		/**
		 * Class.toString() gives for example "class ru.vellavio.popmech.utils.Utilites", and
		 * cutting after the last dot leaves "Utilites"; for a nested class the result is
		 * "Utilites$FileManager". The argument must not be null.
		 */
		private static String formatObjectLogString(Object o) {
			String fullName = o.getClass().toString();
			String realName = fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
			return realName;
		}
		
		public static void setLogFileName(String logFileName) {
			FileManager.setLogFileName(logFileName);
		}
		
		public static String logFileName() {
			return FileManager.getLogFileName();
		}
		
		public static void setLogingInFile(boolean flag){
			FileManager.setLogingInFile(flag);
		}
		
		public static boolean isLogingInFile() {
			return FileManager.isLogingInFile();
		}
		
		public static void setEnableDebug(boolean flag) {
			isDebug = flag;
		}
		
		public static boolean isEnableDebug() {
			return isDebug;
		}		
	}
	
	/**
	 * File logging under .vellaVio/log/popmech on external storage. Any I/O failure switches
	 * logingInFile off for the rest of the process, so after one error no more file writes happen
	 * until it is set back to true.
	 */
	public static class FileManager {
		public static final String InformatoinLog = "Informatoin";
		public static final String ErrorLog = "Error";
		public static final String WarningLog = "Warning";
		public static final String VerboseLog = "Verbose";
		/**
		 * logToFile skips an empty type, so this constant adds no label to the line.
		 */
		public static final String EmptyLog = "";
		
		/**
		 * Only the base name; each actual file name gets a timestamp prefix in logToFile.
		 */
		private static String logFileName = "popmech.txt";
		private static boolean logingInFile = true;
		
		
		/**
		 * Appends one line shaped "dd.MM.yyyy HH:mm:ss >> Type: tag - msg". The file name is
		 * rebuilt from the current time to the second on every call, so calls within the same
		 * second share a file and a later second starts a new one.
		 */
		private static void logToFile(String tag, String msg, String type) {
			if (!logingInFile) return;
			try {
				// If the open fails, getRandomAccessFile returns null and the file.seek below
				// throws, which the catch turns into switching file logging off.
				RandomAccessFile file = getRandomAccessFile(".vellaVio/log/popmech", 
															StringManager.getFileNameString(GregorianCalendar.getInstance().getTime()) + "_" +  
															logFileName);
				String msgString = StringManager.getShortDateString(GregorianCalendar.getInstance().getTime());
				msgString += " >> ";
				// The type label and the tag are each left out when empty or a single space, so
				// writeLog("x") produces only the time, " >> " and "x".
				if ((type != null) && (!type.equals(""))	&& (!type.equals(" "))) {
					msgString += "" + type + ": ";
				}
				
				if (!tag.equals("") && !tag.equals(" ")) {
					msgString += "" + tag + " - "; 
				}
				
				msgString += "" + msg + "\n";
				// Seeking to the end makes this an append; "rw" mode on its own would start at
				// offset 0 and overwrite existing text.
				file.seek(file.length());
				// getBytes encodes with the platform default charset.
				file.write(msgString.getBytes());
				file.close();
			} catch (Throwable e) {
				setLogingInFile(false);
			}
		}
		
		public static void writeLog(String tag, String msg) {
			logToFile(tag, msg, EmptyLog);
		}
		
		public static void writeErrorLog(String tag, String msg) {
			logToFile(tag, msg, ErrorLog);
		}
		
		public static void writeWarningLog(String tag, String msg) {
			logToFile(tag, msg, WarningLog);
		}
		
		public static void writeInformationLog(String tag, String msg) {
			logToFile(tag, msg, InformatoinLog);
		}
		
		public static void writeVerboseLog(String tag, String msg) {
			logToFile(tag, msg, VerboseLog);
		}
		
		/**
		 * The tagless overloads pass "", so the tag part of the line is omitted.
		 */
		public static void writeLog(String msg) {
			logToFile("", msg, EmptyLog);
		}
		
		public static void writeErrorLog(String msg) {
			logToFile("", msg, ErrorLog);
		}
		
		public static void writeWarningLog(String msg) {
			logToFile("", msg, WarningLog);
		}
		
		public static void writeInformationLog(String msg) {
			logToFile("", msg, InformatoinLog);
		}
		
		public static void writeVerboseLog(String msg) {
			logToFile("", msg, VerboseLog);
		}
				
		public static FileOutputStream getLogFileOutStream(String name) {
			return getFileOutStream(name, ".vellaVio/log/popmech");
		}
		
		public static FileOutputStream getFileOutStream(String name, String path) {
			File file =  getLogFile(logFileName);
			return getFileOutStream(file);
		}
		
		/**
		 * FileOutputStream(File) truncates an existing file. On failure this returns null after
		 * disabling file logging, so callers must check for null.
		 */
		public static FileOutputStream getFileOutStream(File file) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
			} catch (Throwable e) {
				setLogingInFile(false);
				// Because file logging is already off, this ErrorLog reaches only logcat;
				// logToFile returns at once.
				Logger.ErrorLog(new FileManager(), e.getMessage());
			}		
			return fos;
		}
		
		public static File getLogFile(String name) {
			return getFile(".vellaVio/log/popmech", name);
		}
		
		/**
		 * The directory tree is created before opening because "rw" mode creates a missing file
		 * but not missing parent folders; returns null when anything throws.
		 */
		public static RandomAccessFile getRandomAccessFile(String path, String name) {
			RandomAccessFile raf = null;
			try {
				String fullPath = StringManager.makeFullFilePath(".vellaVio/log/popmech", name);
				File dir = new File(StringManager.makeFullFilePath(".vellaVio/log/popmech"));
				dir.mkdirs();
				raf = new RandomAccessFile(fullPath, "rw");
			} catch (Throwable e) {
				setLogingInFile(false);
				Log.d("FileManager", e.getMessage());
			}
			return raf;
		}
		
		/**
		 * Returns the named file in the external-storage folder and creates it empty if it is
		 * missing. A creation failure yields null and switches file logging off.
		 */
		public static File getFile(String path, String name) {
			File dir = createDirectory(path);
			File file = null;			
			if (dir != null) {
				file = new File(dir, name);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (Throwable e) {
						setLogingInFile(false);
						Logger.ErrorLog(new FileManager(), e.getMessage());
						file = null;
					}
				}
			}			
			return file;
		}
		
		public static File createDirectory(String path) {
			File dir = new File(Environment.getExternalStorageDirectory(), path);
			// mkdirs returns false both when the folder already exists and when creation fails, so
			// the File is returned either way without that result being checked.
			dir.mkdirs();
			return dir;
		}
		
		public static void setLogFileName(String name) {
			logFileName = name;
		}
		
		public static String getLogFileName() {
			return logFileName;
		}
		
		public static void setLogingInFile(boolean flag){
			logingInFile = flag;
		}
		
		public static boolean isLogingInFile() {
			return logingInFile;
		}
	}
	
	public static class StringManager{
		/**
		 * For "  ab" the index is 2 and the result is "a".
		 */
		public static String getFirstLetter(String source) {
			int firstLetterInd = getFirstLetterInd(source);
			return source.substring(firstLetterInd, firstLetterInd + 1);
		}
		
		/**
		 * Counts only leading space characters, not tabs. An empty or all-space string runs past
		 * the end and throws StringIndexOutOfBoundsException.
		 */
		public static int getFirstLetterInd(String source) {
			int i = 0;
			while (source.substring(i, i + 1).equals(" ")) i++;
			return i;
		}
		
		/**
		 * Removes only leading spaces, so "  ab " becomes "ab ".
		 */
		public static String admitFirstSpaces(String source) {
			int firstSpace = getFirstLetterInd(source);
			return source.substring(firstSpace);
		}
		
		public static boolean contains(String source, String finded) {
			return source.toLowerCase().contains(finded.toLowerCase());
		}
		
		/**
		 * Only null, "" and exactly one space count as empty; a string of two spaces does not.
		 */
		public static boolean isEmpty(String str) {
			return (str == null) || (str.equals("")) || (str.equals(" "));
		}
		
		/**
		 * The replaceFirst step upper-cases the first character, so a weekday name that the
		 * default locale spells in lower case starts with a capital.
		 */
		public static String getDateString(Date date){
			SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy г.");
			String dateString = format.format(date);
			return dateString.replaceFirst(dateString.substring(0, 1), dateString.substring(0,1).toUpperCase());
		}
		
		public static String getFileNameString(Date date){
			// Gives fourteen digits with no separators so the result can sit in a file name; the
			// capitalising step leaves a leading digit unchanged.
			SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
			String dateString = format.format(date);
			return dateString.replaceFirst(dateString.substring(0, 1), dateString.substring(0,1).toUpperCase());
		}
		
		public static String getShortDateString(Date date){
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			String dateString = format.format(date);
			return dateString.replaceFirst(dateString.substring(0, 1), dateString.substring(0,1).toUpperCase());
		}
				
		/**
		 * Joins the root, folder and name with File.separator; ".vellaVio/log/popmech" and "x.txt"
		 * give the root followed by "/.vellaVio/log/popmech/x.txt".
		 */
		public static String makeFullFilePath(String dir, String fileName) {
			return Environment.getExternalStorageDirectory() + File.separator + dir + File.separator + fileName;
		}
		
		public static String makeFullFilePath(String dir) {
			return Environment.getExternalStorageDirectory() + File.separator + dir;
		}
	}
}
