// Stand-in for a frame from the camera device, which is absent here: an ImageProxy over a
// YUV_420_888 android.media.Image made from a picture of the scene in front of the lens, as
// CameraX's analyzer hands it to the capture screens.
package camera.device;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;

public class StandInFrame implements ImageProxy {
    private final YuvImage image;
    private final int rotationDegrees;
    private Rect cropRect;
    private boolean closed;

    /** The picture's pixels as a YUV_420_888 frame; width and height must be even. */
    public StandInFrame(Bitmap scene, int rotationDegrees) {
        this.image = new YuvImage(scene);
        this.rotationDegrees = rotationDegrees;
        this.cropRect = new Rect(0, 0, scene.getWidth(), scene.getHeight());
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag: the YuvImage is not closed and its planes stay readable, while
        // ImageProxy.close closes the underlying Image.
        closed = true;
    }

    @Override
    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public void setCropRect(Rect rect) {
        cropRect = rect;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public PlaneProxy[] getPlanes() {
        PlaneProxy[] planes = new PlaneProxy[3];
        for (int i = 0; i < 3; i++) {
            final Image.Plane plane = image.getPlanes()[i];
            planes[i] = new PlaneProxy() {
                public int getRowStride() {
                    return plane.getRowStride();
                }

                public int getPixelStride() {
                    return plane.getPixelStride();
                }

                public ByteBuffer getBuffer() {
                    return plane.getBuffer();
                }
            };
        }
        return planes;
    }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            public TagBundle getTagBundle() {
                return TagBundle.emptyBundle();
            }

            public long getTimestamp() {
                return image.getTimestamp();
            }

            public int getRotationDegrees() {
                return rotationDegrees;
            }

            public void populateExifData(ExifData.Builder builder) {
                builder.setOrientationDegrees(rotationDegrees);
            }
        };
    }

    @Override
    public Image getImage() {
        return image;
    }

    /** Y at full resolution; U and V interleaved at half resolution, as many devices lay them. */
    static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        YuvImage(Bitmap scene) {
            width = scene.getWidth();
            height = scene.getHeight();
            byte[] luma = new byte[width * height];
            // one chroma row holds width bytes: U at even and V at odd offsets of the same pair
            byte[] chroma = new byte[width * height / 2];
            int[] argb = new int[width * height];
            scene.getPixels(argb, 0, width, 0, 0, width, height);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int pixel = argb[row * width + col];
                    int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                    luma[row * width + col] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int at = (row / 2) * width + col;
                        chroma[at] = (byte) clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                        chroma[at + 1] = (byte) clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    }
                }
            }
            ByteBuffer y = ByteBuffer.allocateDirect(luma.length).put(luma);
            ByteBuffer uv = ByteBuffer.allocateDirect(chroma.length).put(chroma);
            y.rewind();
            uv.rewind();
            ByteBuffer v = uv.duplicate();
            v.position(1);
            planes = new Plane[] {plane(y, width, 1), plane(uv.slice(), width, 2), plane(v.slice(), width, 2)};
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }

        private static Plane plane(final ByteBuffer buffer, final int rowStride, final int pixelStride) {
            return new Plane() {
                public int getRowStride() {
                    return rowStride;
                }

                public int getPixelStride() {
                    return pixelStride;
                }

                public ByteBuffer getBuffer() {
                    // Each call gives a fresh duplicate at position 0, so reading never moves the
                    // next caller's position, unlike a camera Image plane, which hands back the
                    // same buffer every time.
                    return buffer.duplicate();
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
