/*
 * Turns a source bitmap into a shaped copy and writes images as PNG files under the app's storage.
 * The source is given either directly or as a file to decode. Every shape reads the source into an
 * int ARGB array, rewrites pixels in one pass over rows and columns, and builds the result with
 * create, so the source bitmap is only read. The border and rounded-corner shapes share inset,
 * which measures how deep a pixel centre sits inside a rounded rectangle. The File overloads only
 * decode and delegate, and saveBordered chains decoding, bordering and saveBitmap.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the cube face images under the app's storage and gives them their shapes, numbered as
 * array_shape: 1 border, 2 rounded corners, 3 circle, 4 vignette, 5 frame (0 is the plain image).
 * Every shape makes a new bitmap of the source's size; pixels cut away become transparent.
 */
public final class ImageSaver {

    /**
     * Writes bitmap as a PNG named name in the album folder of the app's storage
     * (StorageUtils.getFilePath) and gives its path. Saving again under a name replaces the file.
     * Gives null when the file cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String name, String album, Context context) {
        File dir = new File(StorageUtils.getFilePath(context, album));
        // The result of mkdirs is not checked. When the folder cannot be made, opening the stream
        // throws and the IOException path gives null.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            // PNG is lossless, so the quality value 100 does not change the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    // A failure in close is only printed, and a path already returned from the try
                    // block still stands.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Shape 1: a border of size pixels in colour along the edge, its corners rounded by corner. */
    public static Bitmap addBorder(Bitmap src, int size, int colour, int corner) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        // The radius is clamped to between 0 and half the shorter side. For 100 x 60 with corner
        // 50, r = 30, and a negative corner gives square corners.
        float r = Math.max(0, Math.min(corner, Math.min(w, h) / 2f));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each pixel is tested at its centre. Pixels outside the rounded outline turn
                // transparent, those within size of it take colour, and the rest keep the source.
                // With size 4, a pixel at x = 2 on a straight edge has inset 2.5 and is coloured.
                float inset = inset(x + 0.5f, y + 0.5f, w, h, r);
                if (inset < 0) {
                    px[y * w + x] = 0;
                } else if (inset < size) {
                    px[y * w + x] = colour;
                }
            }
        }
        return create(px, w, h);
    }

    /** Shape 2: corners rounded by a fifth of the shorter side. */
    public static Bitmap roundCorners(Bitmap src) {
        // Passing size 0 means no pixel is coloured, so only the cut corners change. A 100 x 60
        // image gets a radius of 12.
        return addBorder(src, 0, 0, Math.min(src.getWidth(), src.getHeight()) / 5);
    }

    /** Shape 3: the centred circle whose diameter is the shorter side. */
    public static Bitmap cropCircle(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x + 0.5f - w / 2f, dy = y + 0.5f - h / 2f;
                // Distances are compared squared. For 100 x 60 the circle has radius 30 about (50,
                // 30), so the pixel (10, 30) with dx = -39.5 is cleared, which leaves the side
                // strips transparent.
                if (dx * dx + dy * dy > radius * radius) {
                    px[y * w + x] = 0;
                }
            }
        }
        return create(px, w, h);
    }

    /** Shape 4: darkens towards the edges, down to a fifth of the brightness in the corners. */
    public static Bitmap applyVignette(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        // max is the squared distance from the centre to a corner, so the ratio reaches 1 only at
        // the corners and f runs from 1 at the centre down to 0.2.
        float max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                float f = 1f - 0.8f * Math.min(1f, (dx * dx + dy * dy) / max);
                int c = px[y * w + x];
                // Alpha is kept, and each colour channel is scaled and rounded. Because f is at
                // most 1, no channel exceeds 255. Halfway to a corner the squared ratio is 0.25,
                // so f = 0.8 and a channel of 200 becomes 160.
                px[y * w + x] = (c & 0xFF000000) | (Math.round(((c >> 16) & 0xFF) * f) << 16)
                        | (Math.round(((c >> 8) & 0xFF) * f) << 8) | Math.round((c & 0xFF) * f);
            }
        }
        return create(px, w, h);
    }

    /**
     * Shape 5: a picture frame a tenth of the shorter side wide, dark brown outside with a gold
     * inner edge (the inner third of the frame).
     */
    public static Bitmap applyFrame(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        // For 300 x 200 the frame is 20 wide and gold = 20 - 6 = 14, so edge distances 0 to 13 are
        // brown and 14 to 19 are gold. The minimum width of 3 gives two brown pixels and one gold.
        int frame = Math.max(3, Math.min(w, h) / 10);
        int gold = frame - Math.max(1, frame / 3);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // d is the whole-pixel distance to the nearest edge, so the frame has square
                // corners and pixels further in keep the source.
                int d = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
                if (d < gold) {
                    px[y * w + x] = 0xFF4E342E;
                } else if (d < frame) {
                    px[y * w + x] = 0xFFD4AF37;
                }
            }
        }
        return create(px, w, h);
    }

    /** Shape 1 on the image in file. */
    public static Bitmap addBorder(File file, int size, int colour, int corner) {
        return addBorder(decode(file), size, colour, corner);
    }

    /**
     * Borders the image in file (border size, colour and corner radius in pixels), saves it as
     * name in album and gives the saved path, or null when it could not be written.
     */
    public static String saveBordered(File file, int size, int colour, int corner, String name, String album, Context context) {
        return saveBitmap(addBorder(file, size, colour, corner), name, album, context);
    }

    /** Shape 2 on the image in file. */
    public static Bitmap roundCorners(File file) {
        return roundCorners(decode(file));
    }

    /** Shape 3 on the image in file. */
    public static Bitmap cropCircle(File file) {
        return cropCircle(decode(file));
    }

    /** Shape 4 on the image in file. */
    public static Bitmap applyVignette(File file) {
        return applyVignette(decode(file));
    }

    /** Shape 5 on the image in file. */
    public static Bitmap applyFrame(File file) {
        return applyFrame(decode(file));
    }

    static Bitmap decode(File file) {
        // BitmapFactory.decodeFile gives null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    static Bitmap create(int[] px, int w, int h) {
        // ARGB_8888 keeps the alpha channel, so pixels set to 0 come out fully transparent.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * How far the point (x, y) lies inside the w x h rectangle whose corners are rounded by
     * radius r; negative outside it.
     */
    static float inset(float x, float y, int w, int h, float r) {
        // The point is clamped into the rectangle inset by r. When both coordinates moved, the
        // point lies in a corner square and the depth is r minus its distance to that corner's arc
        // centre. For 100 x 100 with r = 20, the point (5, 5) is 21.2 from (20, 20) and gives
        // -1.2, which is outside.
        float cx = Math.max(r, Math.min(w - r, x));
        float cy = Math.max(r, Math.min(h - r, y));
        if (r > 0 && cx != x && cy != y) {
            return r - (float) Math.hypot(x - cx, y - cy);
        }
        // Everywhere else the depth is the distance to the nearest straight edge, so the point
        // (50, 3) gives 3.
        return Math.min(Math.min(x, w - x), Math.min(y, h - y));
    }
}
