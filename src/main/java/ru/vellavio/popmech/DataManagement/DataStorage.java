/*
 * Reads and writes files under one storage directory, chosen once when the class loads, and
 * downloads URLs into it. The write methods resolve names against that directory through
 * fileInRoot and refuse any path that leaves it. existsFile, createDir, deleteDir and deleteFile
 * take their paths as given. saveImage returns the local file URL at once and downloads on a
 * background thread.
 */
package ru.vellavio.popmech.DataManagement;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ru.vellavio.popmech.utils.Utilites;
import ru.vellavio.popmech.utils.Utils;

public class DataStorage {

	public static final String rootDir = getStorageDir();
	public static final String root = "file://" + rootDir;
	public static final String webHost = "http://www.magazine.example/images";

	public boolean existsFile(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	private static String getStorageDir() {
		// External storage is used only if it is mounted when the class loads; the choice is not
		// revisited, so rootDir stays fixed for the life of the process.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Utilites.StringManager
					.makeFullFilePath(".appdata/magazine/files");
		} else {
			return "/data/data/ru.vellavio.popmech/files";
		}
	}
	
	public boolean createDir(String dirName) {
		File newdir = new File(dirName);
		return newdir.mkdirs();
	}

	public boolean deleteDir(String dirName) {
		boolean b = false;
		File dir = new File(dirName);
		if (dir.isDirectory()) {
			// Subdirectories are emptied first so that dir.delete, which only removes empty
			// directories, can succeed; the result reports only the top directory.
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					deleteDir(file.getAbsolutePath());
				}
				if (file.isFile()) {
					file.delete();
				}
			}
			b = dir.delete();
		}
		return b;
	}
	
	private static File fileInRoot(String fileName) throws IOException {
		File base = new File(rootDir).getCanonicalFile();
		File file = new File(rootDir + fileName).getCanonicalFile();
		// Canonical paths resolve ".." and links. The separator suffix also rejects the root
		// itself, and siblings such as rootDir + "x" that arise from a name without a leading
		// slash.
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Path outside storage directory: " + fileName);
		}
		return file;
	}

	public boolean createFile(String fileName) {
		File file;
		try {
			file = fileInRoot(fileName);
		} catch (IOException e) {
			return false;
		}
		File folder = new File(file.getParent());
		if (folder.exists() || createDir(folder.getPath())) {
			if (!file.exists()) {
				try {
					return file.createNewFile();
				} catch (IOException e) {
				}
			} else {
				return true;
			}
		}
		return false;
	}
	
	public boolean deleteFile(String fileName){
		File file = new File(fileName);
		if(file.exists()){
			return file.delete();
		}
		return false;
	}
	
	public boolean writeData(String fileName, String data) {
		try {
			File file = fileInRoot(fileName);
			// Its result is ignored; it is called for the parent directories it creates, and
			// FileOutputStream then creates or truncates the file.
			createFile(fileName);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data.getBytes());
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public boolean writeImageData(String fileName, String imageFileName) {
		try {
			File file = fileInRoot(fileName);
			createFile(fileName);
			// Opening the output first truncates any existing file before the download begins.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				URL imageURL = new URL(imageFileName);
				URLConnection ucon = imageURL.openConnection();
				try (InputStream is = ucon.getInputStream()) {
					Utils.CopyStream(is, fos);
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public String readTextData(String fileName) {
		try {
			// Unlike the write methods, this path is joined to rootDir without the fileInRoot
			// check.
			FileInputStream fstream = new FileInputStream(new File(rootDir
					+ fileName));
			DataInputStream in = new DataInputStream(fstream);
			StringBuilder sb = new StringBuilder();
			String s;
			while ((s = in.readLine()) != null) {
				// Lines are joined with no separator, so the file's line breaks are lost.
				sb.append(s);
			}
			fstream.close();
			in.close();
			return sb.toString();
		} catch (IOException e) {

		}
		return null;
	}

	public String saveImage(URL imageUrl) {
		String pathImageUrl = imageUrl.getPath();
		ImageLoad load = new ImageLoad();
		load.setPriority(Thread.NORM_PRIORITY - 2);
		load.setName("SaveImage");
		load.imageUrl = imageUrl;
		load.start();
		// The returned path names a file that may still be downloading, or may never appear if the
		// download fails.
		return root + pathImageUrl;
	}

	private class ImageLoad extends Thread {

		URL imageUrl;

		@Override
		public void run() {
			writeImageData(imageUrl.getPath(), imageUrl.toExternalForm());
		}

	}
}
