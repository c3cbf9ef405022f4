package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Part of the camera stand-in on this machine (see stubs/ in the README): a YUV_420_888 frame, the
 * format CameraX analysis delivers, made from an image file (PNG, JPEG...) read with the JDK's
 * ImageIO (android's BitmapFactory has no real pixels under Robolectric's default graphics mode).
 */
final class YuvFrame extends Image {
    private final Pixels pixels;
    private final Plane[] planes;

    YuvFrame(Pixels pixels) {
        this.pixels = pixels;
        int chromaWidth = (pixels.width + 1) / 2;
        planes = new Plane[] {
                new YuvPlane(pixels.luma, pixels.width),
                new YuvPlane(pixels.chroma, chromaWidth),
                new YuvPlane(pixels.chroma, chromaWidth)};
        mIsImageValid = true;
    }

    /** The file's pixels as luma (full size) and neutral chroma (half size), or null if unreadable. */
    static Pixels read(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BufferedImage picture = ImageIO.read(new File(path));
            if (picture == null) {
                throw new IOException("not an image");
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            byte[] luma = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = picture.getRGB(x, y);
                    int a = argb >>> 24;
                    // Transparent parts count as white, as they look on a screen or paper.
                    int r = ((argb >> 16 & 255) * a + 255 * (255 - a)) / 255;
                    int g = ((argb >> 8 & 255) * a + 255 * (255 - a)) / 255;
                    int b = ((argb & 255) * a + 255 * (255 - a)) / 255;
                    luma[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                }
            }
            // Every chroma byte is 128, so each frame is grey in this stub; a camera's YUV_420_888
            // frame carries its colour in these planes.
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            return new Pixels(width, height, luma, chroma);
        } catch (IOException e) {
            Log.w("CameraStandIn", "cannot read camera frame " + path, e);
            return null;
        }
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return pixels.width;
    }

    @Override
    public int getHeight() {
        return pixels.height;
    }

    @Override
    public long getTimestamp() {
        // A fixed 0 in this stub, while a camera frame's timestamp is its capture time.
        return 0;
    }

    public int getTransform() {
        return 0;
    }

    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }

    static final class Pixels {
        final int width;
        final int height;
        final byte[] luma;
        final byte[] chroma;

        Pixels(int width, int height, byte[] luma, byte[] chroma) {
            this.width = width;
            this.height = height;
            this.luma = luma;
            this.chroma = chroma;
        }
    }

    private static final class YuvPlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        YuvPlane(byte[] bytes, int rowStride) {
            this.buffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer();
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
