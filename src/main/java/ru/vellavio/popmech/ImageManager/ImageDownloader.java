package ru.vellavio.popmech.ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import ru.vellavio.popmech.utils.Utils;

/**
 * Fetches pictures in the background and shows them in image views. Each picture is kept as a
 * file (ImagesDataBase) and, once shown, in a memory cache shared by all downloaders.
 */
public class ImageDownloader {
	private static final HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ImagesDataBase imagesDataBase;
	private int roundness = 0;

	public ImageDownloader(Context context) {
		imagesDataBase = ImagesDataBase.getInstance(context);
	}

	public static void clearMemoryCache() {
		synchronized (memoryCache) {
			memoryCache.clear();
		}
	}

	public void setRoundness(int roundness) {
		this.roundness = roundness;
	}

	/**
	 * Shows the picture of url in imageView, from the memory cache when it holds it; a null view
	 * only fetches the picture into the file cache. A view that is given another url meanwhile keeps
	 * that one.
	 */
	public void download(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(url);
		}
		if (imageView != null) {
			imageView.setTag(url);
			if (cached != null) {
				imageView.setImageBitmap(round(cached));
				return;
			}
		} else if (cached != null || imagesDataBase.getImageLink(url) != null) {
			return;
		}
		Thread loader = new Thread("ImageDownloader") {
			@Override
			public void run() {
				final File file = fetch(url);
				if (file != null && imageView != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
							if (bitmap != null) {
								synchronized (memoryCache) {
									memoryCache.put(url, bitmap);
								}
								if (url.equals(imageView.getTag())) {
									imageView.setImageBitmap(round(bitmap));
								}
							}
						}
					});
				}
			}
		};
		loader.setPriority(Thread.NORM_PRIORITY - 2);
		loader.start();
	}

	/**
	 * The file of the picture, downloaded first when it is not kept yet; null when it can't be
	 * had. Pictures are decoded on the main thread, where they are shown.
	 */
	private File fetch(String url) {
		try {
			File file = imagesDataBase.getImageFile(url);
			if (!file.exists()) {
				File part = new File(file.getPath() + "." + Thread.currentThread().getId());
				InputStream is = new URL(url).openStream();
				FileOutputStream fos = new FileOutputStream(part);
				Utils.CopyStream(is, fos);
				fos.close();
				is.close();
				part.renameTo(file);
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap round(Bitmap source) {
		if (roundness <= 0) {
			return source;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
				roundness, roundness, paint);
		return output;
	}
}
