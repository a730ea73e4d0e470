/*
 * Works out decode sample sizes and texture-safe sizes for bitmaps. calcSampleSize works from a
 * pixel budget, calcInSampleSize from requested dimensions, and calcTextureSafeSize from the GL
 * maximum texture size. The limit is cached in a static field only once a positive value is read;
 * a zero reading is queried again next time, and until then calcTextureSafeSize returns the size
 * unchanged.
 */
package im.yixin.b.qiye.common.image;

import android.opengl.GLES10;

public final class SampleSizeUtil {
    private static int maxTextureSize = 0;

    public static int calcSampleSize(String imagePath, int maxPixel) {
        int result = 1;

        int[] imageBounds = BitmapDecoder.getImageBounds(imagePath);

        int imageWidth = imageBounds[0];
        int imageHeight = imageBounds[1];

        if (imageWidth > 0 && imageHeight > 0) {
            // The truncated square root of the area ratio: 4000x3000 with maxPixel 1,000,000 gives
            // sqrt(12), so 3. Images under budget give 0, which is raised to 1.
            result = (int)Math.sqrt(imageWidth * imageHeight / (float)maxPixel);
            if (result <= 0) {
                result = 1;
            }
        }

        return result;
    }

    public static int calcInSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        int sampleSize = 1;

        if (imageWidth <= 0 || imageHeight <= 0) {
            return sampleSize;
        }

        if (reqWidth <= 0 && reqHeight <= 0) {
            return sampleSize;
        }

        if (reqWidth <= 0) {
            // A missing side is filled from the other, keeping the aspect and rounding to nearest.
            reqWidth = (int)(imageWidth * reqHeight / (float)imageHeight + 0.5F);
        } else if (reqHeight <= 0) {
            reqHeight = (int)(imageHeight * reqWidth / (float)imageWidth + 0.5F);
        }

        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            // The smaller of the two ratios is the start, then it is raised until the pixel count is
            // at most twice the requested one. For example, 4000x3000 with a request of 1000x750
            // gives 4.
            int heightScale = Math.round((float)imageHeight / reqHeight);
            int widthScale = Math.round((float)imageWidth / reqWidth);
            int scale = heightScale < widthScale ? heightScale : widthScale;

            float totalPixels = imageWidth * imageHeight;
            float desiredTotalPixels = reqWidth * reqHeight << 1;

            sampleSize = scale == 0 ? 1 : scale;
            while (totalPixels / (sampleSize * sampleSize) > desiredTotalPixels) {
                sampleSize++;
            }
        }

        return sampleSize;
    }

    public static final int calcTextureSafeSize(int size, int w, int h) {
        int result = size;

        int textureLimit = getMaxTextureSize();
        if (textureLimit > 0 && (w > size || h > size)) {
            // Raises the divisor one step at a time until both sides fit, then rounds it up to a
            // power of two. For example, a 9000-wide image with a limit of 4096 gives 3, then 4.
            while ((w / (float)result > textureLimit) || (h / (float)result > textureLimit)) {
                result++;
            }
            // 向上取整到2的幂
            if ((result - 1 & result) != 0) {
                int bits = 0;
                while (result > 0) {
                    result >>= 1;
                    bits++;
                }
                result = 1 << bits;
            }
        }

        return result;
    }

    public static final int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] values = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, values, 0);
        maxTextureSize = values[0];
        return maxTextureSize;
    }

    public static final int floorPowerOfTwo(int n) {
        // Returns the largest power of two not above n: 6 gives 4, and 8 comes back as 8.
        if ((n - 1 & n) == 0) {
            return n;
        }
        int k = 0;
        while (n > 0) {
            n >>= 1;
            k++;
        }
        return 1 << k - 1;
    }
}
