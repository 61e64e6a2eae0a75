/*
 * Image filters on packed ARGB int arrays. pixels() copies a bitmap out, each filter computes new
 * channel values, argb() clamps them to 0 to 255 and repacks them with the source alpha, and
 * bitmap() builds a new ARGB_8888 result. Filters that read neighbours go past the edges through
 * clampIndex, which repeats the border pixel. blur is a separable box filter shared by
 * averageBlur, hdr, softGlow and sketch. The source bitmap is only read.
 */
package effect;

import android.graphics.Bitmap;

/**
 * The fifteen effects of arr_effects (position 0, no effect, has none). Each reads the source's
 * pixels and gives a new bitmap of the same size; the alpha of each pixel is kept.
 */
public final class EffectFilters {

    /** Neon: the colour edges (Sobel, per channel) glowing on black. */
    public static Bitmap neon(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] c = new int[3];
                for (int ch = 0; ch < 3; ch++) {
                    // Shifts 16, 8 and 0 select red, green and blue, so c holds the channels in
                    // argb's order.
                    int s = 16 - 8 * ch;
                    // gx is the right column minus the left and gy the bottom row minus the top,
                    // each weighted 1, 2, 1. A flat area gives 0, which is black.
                    int gx = at(in, w, h, x + 1, y - 1, s) + 2 * at(in, w, h, x + 1, y, s) + at(in, w, h, x + 1, y + 1, s)
                            - at(in, w, h, x - 1, y - 1, s) - 2 * at(in, w, h, x - 1, y, s) - at(in, w, h, x - 1, y + 1, s);
                    int gy = at(in, w, h, x - 1, y + 1, s) + 2 * at(in, w, h, x, y + 1, s) + at(in, w, h, x + 1, y + 1, s)
                            - at(in, w, h, x - 1, y - 1, s) - 2 * at(in, w, h, x, y - 1, s) - at(in, w, h, x + 1, y - 1, s);
                    // A hard step from 0 to 255 gives gx = 4 × 255 = 1020; argb clamps it to 255.
                    c[ch] = (int) Math.sqrt(gx * gx + gy * gy);
                }
                out[y * w + x] = argb(in[y * w + x] >>> 24, c[0], c[1], c[2]);
            }
        }
        return bitmap(out, w, h);
    }

    /** Gray: the luminance of each pixel. */
    public static Bitmap gray(Bitmap src) {
        int[] px = pixels(src);
        for (int k = 0; k < px.length; k++) {
            int l = luma(px[k]);
            px[k] = argb(px[k] >>> 24, l, l, l);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /**
     * Oil: each pixel takes the mean colour of the most common of 16 brightness levels within
     * two pixels of it.
     */
    public static Bitmap oil(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * h];
        // The buckets are allocated once and cleared for each pixel, instead of making four arrays
        // per pixel.
        int[] count = new int[16], sr = new int[16], sg = new int[16], sb = new int[16];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sr, 0);
                java.util.Arrays.fill(sg, 0);
                java.util.Arrays.fill(sb, 0);
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        // The 5 × 5 window around the pixel, with rows and columns past the edge
                        // repeated.
                        int c = in[clampIndex(y + dy, h) * w + clampIndex(x + dx, w)];
                        // Luma 0 to 255 maps to level 0 to 15: luma 100 gives 6 and luma 255 gives
                        // 15.
                        int level = luma(c) * 16 / 256;
                        count[level]++;
                        sr[level] += (c >> 16) & 0xFF;
                        sg[level] += (c >> 8) & 0xFF;
                        sb[level] += c & 0xFF;
                    }
                }
                int best = 0;
                for (int l = 1; l < 16; l++) {
                    // The strict comparison makes ties go to the darker level.
                    if (count[l] > count[best]) {
                        best = l;
                    }
                }
                // n is at least 1, because the 25 samples make the winning level's count the
                // largest, so the divisions below never divide by zero.
                int n = count[best];
                out[y * w + x] = argb(in[y * w + x] >>> 24, sr[best] / n, sg[best] / n, sb[best] / n);
            }
        }
        return bitmap(out, w, h);
    }

    /** Relief: gray embossing, 128 plus the brightness step from the upper left to the lower right. */
    public static Bitmap relief(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A flat area gives 128, mid gray. A lower right that is 40 brighter than the
                // upper left gives 168.
                int v = 128 + luma(in[clampIndex(y + 1, h) * w + clampIndex(x + 1, w)])
                        - luma(in[clampIndex(y - 1, h) * w + clampIndex(x - 1, w)]);
                out[y * w + x] = argb(in[y * w + x] >>> 24, v, v, v);
            }
        }
        return bitmap(out, w, h);
    }

    /** Sharpen: five times the pixel less its four neighbours. */
    public static Bitmap sharpen(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src), out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] c = new int[3];
                for (int ch = 0; ch < 3; ch++) {
                    int s = 16 - 8 * ch;
                    // A flat area is unchanged (5v − 4v = v). Differences from the neighbours are
                    // amplified, then clamped by argb.
                    c[ch] = 5 * at(in, w, h, x, y, s) - at(in, w, h, x - 1, y, s) - at(in, w, h, x + 1, y, s)
                            - at(in, w, h, x, y - 1, s) - at(in, w, h, x, y + 1, s);
                }
                out[y * w + x] = argb(in[y * w + x] >>> 24, c[0], c[1], c[2]);
            }
        }
        return bitmap(out, w, h);
    }

    /** Average blur: the mean of the 5 x 5 pixels around each pixel. */
    public static Bitmap averageBlur(Bitmap src) {
        // Radius 2 gives a 5-wide window in each of blur's two passes.
        return bitmap(blur(pixels(src), src.getWidth(), src.getHeight(), 2), src.getWidth(), src.getHeight());
    }

    /** Pixelate: square blocks of a sixteenth of the shorter side (at least 2), each its mean colour. */
    public static Bitmap pixelate(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        // A 320 × 480 image gives 20-pixel blocks. A 24 × 24 image gives 24/16 = 1, which is
        // raised to 2.
        int block = Math.max(2, Math.min(w, h) / 16);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                // Blocks in the last row and column are cut at the edge, and n counts only the
                // pixels they really hold.
                int ye = Math.min(h, by + block), xe = Math.min(w, bx + block);
                // Long sums keep a large block's totals from overflowing.
                long r = 0, g = 0, b = 0;
                int n = (ye - by) * (xe - bx);
                for (int y = by; y < ye; y++) {
                    for (int x = bx; x < xe; x++) {
                        int c = px[y * w + x];
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                    }
                }
                for (int y = by; y < ye; y++) {
                    for (int x = bx; x < xe; x++) {
                        px[y * w + x] = argb(px[y * w + x] >>> 24, (int) (r / n), (int) (g / n), (int) (b / n));
                    }
                }
            }
        }
        return bitmap(px, w, h);
    }

    /** Old TV: washed-out gray with every second line darkened to 60%. */
    public static Bitmap oldTv(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Luma 255 becomes 40 + 191 = 231 and luma 0 becomes 40, so the range is squeezed
                // and lifted.
                int v = 40 + luma(px[y * w + x]) * 3 / 4;
                if (y % 2 == 1) {
                    // On odd rows 231 drops to 138 and 40 drops to 24.
                    v = v * 3 / 5;
                }
                px[y * w + x] = argb(px[y * w + x] >>> 24, v, v, v);
            }
        }
        return bitmap(px, w, h);
    }

    /** Invert: 255 less each colour channel. */
    public static Bitmap invert(Bitmap src) {
        int[] px = pixels(src);
        for (int k = 0; k < px.length; k++) {
            // Only the colour bits are flipped: 0xFF102030 becomes 0xFFEFDFCF.
            px[k] = (px[k] & 0xFF000000) | (~px[k] & 0x00FFFFFF);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /** Aged: sepia tones. */
    public static Bitmap aged(Bitmap src) {
        int[] px = pixels(src);
        for (int k = 0; k < px.length; k++) {
            int c = px[k], r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // White gives 344, 306 and 238 before clamping, so the result is (255, 255, 238), a
            // warm cream.
            px[k] = argb(c >>> 24, (393 * r + 769 * g + 189 * b) / 1000, (349 * r + 686 * g + 168 * b) / 1000,
                    (272 * r + 534 * g + 131 * b) / 1000);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /** Light: a light in the centre that brightens by up to 120, fading out at half the shorter side. */
    public static Bitmap light(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        // The light reaches only the largest centred circle that fits inside the image.
        float radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The distance is measured from the pixel's centre, hence the + 0.5.
                double d = Math.hypot(x + 0.5 - w / 2.0, y + 0.5 - h / 2.0);
                if (d < radius) {
                    // At the centre add is about 120, and half way to the radius it is 60.
                    int add = (int) (120 * (1 - d / radius));
                    int c = px[y * w + x];
                    px[y * w + x] = argb(c >>> 24, ((c >> 16) & 0xFF) + add, ((c >> 8) & 0xFF) + add, (c & 0xFF) + add);
                }
            }
        }
        return bitmap(px, w, h);
    }

    /** HDR: local detail raised, each channel plus 1.5 times its difference from the 7 x 7 mean. */
    public static Bitmap hdr(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        // blur with radius 3 gives the mean over a 7 × 7 square.
        int[] px = pixels(src), mean = blur(px, w, h, 3);
        for (int k = 0; k < px.length; k++) {
            int[] c = new int[3];
            for (int ch = 0; ch < 3; ch++) {
                int s = 16 - 8 * ch, v = (px[k] >> s) & 0xFF;
                // A value of 150 with a local mean of 130 becomes 150 + 30 = 180. Values at the
                // mean stay the same.
                c[ch] = v + (v - ((mean[k] >> s) & 0xFF)) * 3 / 2;
            }
            px[k] = argb(px[k] >>> 24, c[0], c[1], c[2]);
        }
        return bitmap(px, w, h);
    }

    /** Soft glow: the image screened with its 7 x 7 blur. */
    public static Bitmap softGlow(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src), glow = blur(px, w, h, 3);
        for (int k = 0; k < px.length; k++) {
            int[] c = new int[3];
            for (int ch = 0; ch < 3; ch++) {
                int s = 16 - 8 * ch;
                // Screening 100 with 100 gives 255 − 155 × 155 / 255 = 161. The result is never
                // darker than either input.
                c[ch] = 255 - (255 - ((px[k] >> s) & 0xFF)) * (255 - ((glow[k] >> s) & 0xFF)) / 255;
            }
            px[k] = argb(px[k] >>> 24, c[0], c[1], c[2]);
        }
        return bitmap(px, w, h);
    }

    /** Sketch: the gray image colour-dodged with its blurred negative, pencil lines on white. */
    public static Bitmap sketch(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src), neg = new int[px.length];
        for (int k = 0; k < px.length; k++) {
            // The negative of the gray value; black becomes 255.
            int l = 255 - luma(px[k]);
            neg[k] = argb(255, l, l, l);
        }
        neg = blur(neg, w, h, 3);
        for (int k = 0; k < px.length; k++) {
            // neg is gray, so its blue byte holds the blurred negative's value.
            int l = luma(px[k]), n = neg[k] & 0xFF;
            // Colour dodge: the n == 255 case avoids division by zero. For example, l = 200 with n
            // = 60 gives 261, which clamps to white, and l = 50 with n = 200 gives 231.
            int v = n == 255 ? 255 : Math.min(255, l * 255 / (255 - n));
            px[k] = argb(px[k] >>> 24, v, v, v);
        }
        return bitmap(px, w, h);
    }

    /** Gotham: cold and hard, colours 60% washed to gray, contrast 1.3 times, tinted blue. */
    public static Bitmap gotham(Bitmap src) {
        int[] px = pixels(src);
        for (int k = 0; k < px.length; k++) {
            int c = px[k], l = luma(c);
            int[] v = new int[3];
            for (int ch = 0; ch < 3; ch++) {
                // Mixes 60% gray with 40% of the channel: l = 100 with red 200 gives 140.
                int mixed = (l * 6 + ((c >> (16 - 8 * ch)) & 0xFF) * 4) / 10;
                // The contrast stretch around 128 turns 140 into 143, and 100 into 92.
                v[ch] = 128 + (mixed - 128) * 13 / 10;
            }
            // Red is lowered by 10 and blue raised by 25, so a mid gray of 128 becomes (118, 128,
            // 153).
            px[k] = argb(c >>> 24, v[0] - 10, v[1], v[2] + 25);
        }
        return bitmap(px, src.getWidth(), src.getHeight());
    }

    /**
     * A new array with row stride w, so filters may write their results into it in place.
     */
    static int[] pixels(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    static Bitmap bitmap(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Only the colour channels are clamped. Alpha is shifted as given, and every caller passes 0
     * to 255 for it.
     */
    static int argb(int a, int r, int g, int b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /**
     * Repeats the border: −1 maps to 0 and n maps to n − 1.
     */
    static int clampIndex(int i, int n) {
        return i < 0 ? 0 : i >= n ? n - 1 : i;
    }

    /**
     * The weights add up to 1000, so white gives 255 and pure red gives 76.
     */
    static int luma(int c) {
        return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
    }

    /** Channel at bit shift s of the pixel (x, y), edges repeated. */
    static int at(int[] px, int w, int h, int x, int y, int s) {
        return (px[clampIndex(y, h) * w + clampIndex(x, w)] >> s) & 0xFF;
    }

    /** Mean of the (2r+1) x (2r+1) square around each pixel, edges repeated; alpha kept. */
    static int[] blur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length], out = new int[px.length];
        // Pass 0 averages along rows from px into tmp, and pass 1 along columns from tmp into out.
        // That is 2(2r + 1) reads per pixel instead of (2r + 1)².
        for (int pass = 0; pass < 2; pass++) {
            int[] from = pass == 0 ? px : tmp, to = pass == 0 ? tmp : out;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sr = 0, sg = 0, sb = 0;
                    for (int t = -r; t <= r; t++) {
                        int c = pass == 0 ? from[y * w + clampIndex(x + t, w)] : from[clampIndex(y + t, h) * w + x];
                        sr += (c >> 16) & 0xFF;
                        sg += (c >> 8) & 0xFF;
                        sb += c & 0xFF;
                    }
                    // Each pass divides with truncation, so the result can come out slightly below
                    // the exact square mean.
                    int n = 2 * r + 1;
                    // Alpha is always taken from the source px, so both passes keep the source
                    // pixel's alpha.
                    to[y * w + x] = argb(px[y * w + x] >>> 24, sr / n, sg / n, sb / n);
                }
            }
        }
        return out;
    }
}
