/*
 * Static bitmap helpers for the camera flow: decoding Base64 input, stacking, scaling,
 * watermarking, and encoding back to JPEG Base64 or to files. Every bitmap-producing method
 * returns a new bitmap instead of drawing on its input. The directory overload of saveBitmap
 * creates the folder and then delegates to the path overload. makeWaterMark builds the overlay
 * that doodle pins to the bottom-right corner.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理：Base64 互转、合成、缩放、保存、水印
 */
public class ImageUtil {

	/** Base64（可带 data:image/...;base64, 前缀）转位图，无法解码时抛出异常 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Everything after the first comma is the payload. With no comma, indexOf gives -1, so +1
		// keeps the whole string.
		String data = base64Data.substring(base64Data.indexOf(',') + 1);
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// decodeByteArray returns null for bytes that are not an image; that case becomes an
		// exception, so callers never receive null.
		if (bitmap == null) {
			throw new IllegalArgumentException("不是图片数据");
		}
		return bitmap;
	}

	/** 两张图上下拼接（宽取两者较大者，白色底） */
	public static Bitmap add2Bitmap(Bitmap first, Bitmap second) {
		int width = Math.max(first.getWidth(), second.getWidth());
		int height = first.getHeight() + second.getHeight();
		// Example: 100x50 stacked over 80x30 gives 100x80. The second image is drawn from y=50,
		// and the unused 20-pixel strip beside it stays white.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		return result;
	}

	/** 缩放到指定宽高（不做质量压缩） */
	public static Bitmap zipPicWithoutCompress(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Separate factors stretch the image to the exact target without keeping its aspect ratio.
		// For example, 400x300 to 200x100 scales by 0.5 and by about 0.333.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 保存到 dir 下的 name，返回文件路径 */
	public static String saveBitmap(Bitmap bitmap, String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		saveBitmap(bitmap, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/** 以 JPEG 保存到 path */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			out.close();
		}
	}

	/** 位图转 JPEG 的 Base64 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/** 位图转 Base64，连同宽高放入 map（base64、width、height） */
	public static Map<String, String> bitmapToBase64New(Bitmap bitmap) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("base64", bitmapToBase64(bitmap));
		map.put("width", String.valueOf(bitmap.getWidth()));
		map.put("height", String.valueOf(bitmap.getHeight()));
		return map;
	}

	/** 相册返回的 Uri 转文件路径 */
	public static String uri2FilePath(Context context, Uri uri) {
		// A file Uri already carries the path. Any other Uri is resolved through the MediaStore
		// DATA column of the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			throw new IllegalArgumentException("无法读取图片：" + uri);
		}
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	/** 把水印画在图片右下角 */
	public static Bitmap doodle(Bitmap src, Bitmap watermark) {
		// The watermark is drawn on a mutable ARGB copy, so the source bitmap itself is left
		// unchanged.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// These offsets line up the watermark's bottom-right corner with the image's bottom-right
		// corner.
		canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), null);
		return result;
	}

	/** 文字（可多行）生成透明底的水印图 */
	public static Bitmap makeWaterMark(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		String[] lines = text.split("\n");
		// Starting at 1 keeps the bitmap width positive when every line is empty. The +1 makes up
		// for truncating the measured float width.
		int width = 1;
		for (String line : lines) {
			width = Math.max(width, (int) paint.measureText(line) + 1);
		}
		int lineHeight = (int) (paint.getFontSpacing() + 1);
		Bitmap mark = Bitmap.createBitmap(width, lineHeight * lines.length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mark);
		for (int i = 0; i < lines.length; i++) {
			// Each line's baseline sits one descent above the bottom of its slot, so letters that
			// drop below the baseline stay inside line i's band.
			canvas.drawText(lines[i], 0, lineHeight * (i + 1) - paint.descent(), paint);
		}
		return mark;
	}
}
