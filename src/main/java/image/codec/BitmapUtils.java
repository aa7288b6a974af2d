/*
 * Static helpers for pictures. decodeImage converts a YUV_420_888 camera frame to an ARGB bitmap.
 * toDataUri compresses a bitmap to JPEG and wraps it in a data URI with optional token, platform
 * and version parameters, which is the form the host's success callbacks receive.
 */
package image.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import camera.platform.SdkPlatform;

/**
 * Turns camera frames into pictures and pictures into the data URIs the host receives.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Converts a YUV_420_888 frame (any row and pixel strides) to an ARGB bitmap of the frame's
     * size, mirrored left to right when asked (front lens).
     */
    public static Bitmap decodeImage(Image image, boolean mirror, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride(), yPixel = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride(), uvPixel = planes[1].getPixelStride();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int luma = y.get(row * yRow + col * yPixel) & 0xFF;
                // Chroma is subsampled 2x2, so four neighbouring pixels share one sample, and both
                // U and V are indexed with plane 1's strides. For example, row 3, col 5 with uvRow
                // 240 and uvPixel 2 gives 1*240 + 2*2 = 244.
                int chroma = (row / 2) * uvRow + (col / 2) * uvPixel;
                // Masking with 0xFF reads the signed byte as 0 to 255, and subtracting 128 centres
                // the chroma on zero.
                int cb = (u.get(chroma) & 0xFF) - 128;
                int cr = (v.get(chroma) & 0xFF) - 128;
                // BT.601 full range
                int r = clamp(luma + 1.402f * cr);
                int g = clamp(luma - 0.344136f * cb - 0.714136f * cr);
                int b = clamp(luma + 1.772f * cb);
                // Mirroring changes only where the pixel is written: column 0 lands at width-1,
                // and the rows stay in order.
                int x = mirror ? width - 1 - col : col;
                pixels[row * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Rounds and then limits to 0..255, so 300.4 becomes 255 and -3.2 becomes 0. This keeps
        // each channel inside its 8 bits when shifted.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The picture as a JPEG data URI; the token, platform and version, when given, go in as
     * media-type parameters.
     */
    public static String toDataUri(Bitmap bitmap, String token, SdkPlatform platform, String version) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        StringBuilder uri = new StringBuilder("data:image/jpeg");
        // An empty token is left out just like null, so with no token the URI starts with
        // data:image/jpeg;platform=NATIVE;version=.
        if (token != null && !token.isEmpty()) {
            uri.append(";token=").append(token);
        }
        if (platform != null) {
            uri.append(";platform=").append(platform.name());
        }
        if (version != null) {
            uri.append(";version=").append(version);
        }
        // NO_WRAP keeps the base64 on one line, so the URI contains no newlines.
        return uri.append(";base64,").append(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString();
    }

    /**
     * The host's config values are hidden by a cipher that is not part of this code: they pass
     * through as given.
     */
    public static String decryptString(String value) {
        return value;
    }
}
