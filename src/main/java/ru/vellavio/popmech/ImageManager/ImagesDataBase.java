package ru.vellavio.popmech.ImageManager;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where downloaded pictures are kept: one file a link, under the application's files, named by
 * the link's MD5 so that the same link always finds the same file.
 */
public class ImagesDataBase {
	private static ImagesDataBase instance;
	private final File dir;

	private ImagesDataBase(Context context) {
		dir = new File(context.getFilesDir(), "images");
		dir.mkdirs();
	}

	public static synchronized ImagesDataBase getInstance(Context context) {
		if (instance == null) {
			instance = new ImagesDataBase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The file that holds the picture of this link, whether it is downloaded yet or not.
	 */
	public File getImageFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The path of the downloaded picture of this link, or null when it has not been downloaded.
	 */
	public String getImageLink(String url) {
		if (url == null) {
			return null;
		}
		File file = getImageFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}
}
