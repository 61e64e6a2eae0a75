/*
 * Runs the whole crop inside onCreate and reports the outcome through the activity result. crop
 * reads the image in two decode passes through decode: first only its size, to choose the crop
 * rectangle and a sample size, then the pixels at that reduction. It then cuts the centred region
 * from the reduced bitmap and scales it under the limit. Finally it writes the result and copies
 * the source's orientation tag onto the written file.
 */
package incredible.apps.amazing.cube.lite.cropimageview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image given as data to the "aspect_x":"aspect_y" ratio (largest centred region),
 * scales it down to fit "max_x" x "max_y" and writes it to the "output" Uri: PNG, or JPEG when
 * that name ends in .jpg/.jpeg, with the image's EXIF orientation. Returns RESULT_OK with
 * "output", or 404 with the Throwable under "error". It has no UI and finishes in onCreate.
 */
public class CropImageActivity extends LifecycleActivity {
	public static final int RESULT_ERROR = 404;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Extras missing from the intent read as 0, which turns off both the aspect crop and the
		// size limit.
		Uri output = intent.getParcelableExtra("output");
		try {
			crop(intent.getData(), output, intent.getIntExtra("aspect_x", 0), intent.getIntExtra("aspect_y", 0),
					intent.getIntExtra("max_x", 0), intent.getIntExtra("max_y", 0));
			setResult(RESULT_OK, new Intent().putExtra("output", output));
		} catch (Exception | OutOfMemoryError e) {
			setResult(RESULT_ERROR, new Intent().putExtra("error", e));
		}
		finish();
	}

	private void crop(Uri source, Uri output, int aspectX, int aspectY, int maxX, int maxY) throws IOException {
		if (source == null || output == null) {
			throw new IOException("No image to crop");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight without allocating pixels. An undecodable
		// stream leaves them at -1, which the check below rejects.
		options.inJustDecodeBounds = true;
		decode(source, options);
		int width = options.outWidth, height = options.outHeight;
		if (width <= 0 || height <= 0) {
			throw new IOException("Cannot read the image");
		}
		// Largest centred region of the asked aspect; without an aspect the whole picture.
		int cropWidth = width, cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// Products are taken as long so large sizes cannot overflow. For 4000 x 3000 at 1:1
			// the image is wider than the aspect, so cropWidth = 3000 and cropHeight stays 3000.
			if ((long) width * aspectY > (long) height * aspectX) {
				cropWidth = (int) ((long) height * aspectX / aspectY);
			} else {
				cropHeight = (int) ((long) width * aspectY / aspectX);
			}
		}
		// Decodes at a power-of-two reduction that still leaves at least the maximum size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles while the next reduction still leaves the crop at least maxX by
		// maxY. For a 3000 x 3000 crop and a 500 x 500 limit it stops at 4, since 3000 / 8 = 375
		// is under 500.
		while (maxX > 0 && maxY > 0 && cropWidth / (options.inSampleSize * 2) >= maxX
				&& cropHeight / (options.inSampleSize * 2) >= maxY) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(source, options);
		if (bitmap == null) {
			throw new IOException("Cannot read the image");
		}
		// The actual reduction is read back from the decoded width. At 4, a 4000-wide image
		// decodes 1000 wide, so sample = 0.25 and the crop becomes 750 x 750, clamped into the
		// bitmap and to at least 1.
		float sample = (float) bitmap.getWidth() / width;
		int w = Math.max(1, Math.min(bitmap.getWidth(), Math.round(cropWidth * sample)));
		int h = Math.max(1, Math.min(bitmap.getHeight(), Math.round(cropHeight * sample)));
		// The cut is centred: on a 1000 x 750 bitmap, (1000 - 750) / 2 = 125 pixels are skipped on
		// the left and none at the top.
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
		float scale = 1f;
		if (maxX > 0 && maxY > 0) {
			// Scaling only ever shrinks. A 750 x 750 crop under a 500 x 500 limit gives scale
			// 0.667 and a 500 x 500 result, while smaller crops keep their size.
			scale = Math.min(1f, Math.min((float) maxX / w, (float) maxY / h));
		}
		if (scale < 1f) {
			cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		// String.valueOf turns a missing last segment into the text null, which then writes PNG.
		// Lower-casing lets .JPG match.
		String name = String.valueOf(output.getLastPathSegment()).toLowerCase();
		boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
		OutputStream out = getContentResolver().openOutputStream(output);
		if (out == null) {
			throw new IOException("Cannot write " + output);
		}
		try {
			// The quality of 90 matters only for JPEG, since PNG is lossless.
			if (!cropped.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out)) {
				throw new IOException("Cannot write " + output);
			}
		} finally {
			// Closing in finally releases the stream even when compress fails.
			out.close();
		}
		InputStream in = getContentResolver().openInputStream(source);
		String orientation;
		try {
			// The source is opened a third time because the decode streams are already closed.
			orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
		} finally {
			in.close();
		}
		if (orientation != null) {
			// The orientation is written by path to the output Uri's file, and only when the
			// source carried the tag.
			ExifInterface exif = new ExifInterface(output.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		// Each call opens a new stream because a decode consumes the one it reads. The stream is
		// closed before returning, whether decoding succeeds or throws.
		InputStream in = getContentResolver().openInputStream(source);
		if (in == null) {
			throw new IOException("Cannot open " + source);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
