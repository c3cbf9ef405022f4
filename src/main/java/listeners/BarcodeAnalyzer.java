package listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import androidx.appcompat.widget.m_2;
import androidx.fragment.app.d0_2;

import callbacks.LibrariesRefreshListener;
import callbacks.RefreshListener;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

import completion.ImageCompleteListener;

import e4.p_2;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import weltaro.ye.com.sanaunif2.BarcodeScanningActivity;

import n3.n_2;

import u5.q_2;

import v.u0_2;

import x3.z_2;

import y3.ub;

import z3.b8;
import z3.e8;
import z3.h8;
import z3.j8;
import z3.l5_2;
import z3.p5_2;
import z3.q5_2;
import z3.r5_2;
import z3.w5_2;

/**
 * Per camera frame, builds a scanner input image, logs its construction at most every 30 s, runs
 * the scanner and attaches result listeners on the main executor.
 */
public final class BarcodeAnalyzer implements androidx.camera.core.e_2.a_2 {
    public final BarcodeScannerImpl scanner;
    public final BarcodeScanningActivity activity;

    public BarcodeAnalyzer(BarcodeScanningActivity activity) {
        this.activity = activity;
        w5.b_2 options = new w5.b_2(256);
        z5.d_2 factory = u5.i_2.c().a(z5.d_2.class);
        z5.g_2 detector = (z5.g_2) factory.a.b(options);
        u5.d_2 executorSelector = factory.b;
        Executor executor = (Executor) executorSelector.a.get();

        this.scanner = new BarcodeScannerImpl(
                options,
                detector,
                executor,
                ub.v(z5.a_2.c() ? "barcode-scanning" : "play-services-mlkit-barcode-scanning"));
    }

    @Override
    public final void a(androidx.camera.core.l_2 imageProxy) {
        Image mediaImage = ((androidx.camera.core.d_2) imageProxy).I();
        // A frame with no media image gets no scan and no listeners.
        if (mediaImage != null) {
            int rotation = ((u0_2) imageProxy).d.a();
            long startMs = SystemClock.elapsedRealtime();
            // Rotation must be a quarter turn: 0, 90, 180 or 270 degrees.
            boolean goodRotationFound = (rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270);
            n_2.b(goodRotationFound, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
            // 256 and 35 are the Android ImageFormat values for JPEG and YUV_420_888.
            n_2.b(mediaImage.getFormat() == 256 || mediaImage.getFormat() == 35, "Only JPEG and YUV_420_888 are supported now");
            Image.Plane[] planes = mediaImage.getPlanes();
            // JPEG uses the compressed buffer size. YUV counts the first plane and adds half again
            // for 4:2:0 chroma, e.g. a 307200-byte plane gives 460800.
            int estimatedBytes = mediaImage.getFormat() == 256 ? (mediaImage.getPlanes())[0].getBuffer().limit() : (mediaImage.getPlanes())[0].getBuffer().limit() * 3 / 2;
            a6.a_2 image;
            if (mediaImage.getFormat() == 256) {
                n_2.b(mediaImage.getFormat() == 256, "Only JPEG is supported now");
                Image.Plane[] planes2 = mediaImage.getPlanes();
                // A JPEG frame must carry exactly one plane.
                if (planes2 == null || planes2.length != 1) {
                    throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
                }
                Image.Plane jpegImagePlane = planes2[0];
                ByteBuffer jpegBuffer = jpegImagePlane.getBuffer();
                // Rewinding makes the copy start at byte 0 even if the buffer was read before.
                jpegBuffer.rewind();
                byte[] jpegArray = new byte[jpegBuffer.remaining()];
                jpegBuffer.get(jpegArray);
                final Bitmap bitmap =
                        BitmapFactory.decodeByteArray(
                                jpegArray, /* offset= */ 0, jpegArray.length);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                final Bitmap rotatedBitmap;
                if (rotation == 0) {
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                } else {
                    // JPEG pixels are rotated here, so at 90 or 270 the bitmap's width and height
                    // swap. filter=true smooths the resampling.
                    final Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotation);
                    rotatedBitmap =
                            Bitmap.createBitmap(
                                    bitmap,
                                    /* x= */ 0,
                                    /* y= */ 0,
                                    width,
                                    height,
                                    matrix,
                                    /* filter= */ true);
                }
                image = new a6.a_2(rotatedBitmap);
            } else {
                // YUV planes are rewound so reading starts at each buffer's beginning; null
                // buffers are skipped.
                for (Image.Plane plane : planes) {
                    if (plane.getBuffer() != null) {
                        plane.getBuffer().rewind();
                    }
                }
                int width = mediaImage.getWidth();
                int height = mediaImage.getHeight();
                // On the YUV path the rotation travels as a value beside unrotated pixels, unlike
                // the JPEG path.
                image = new a6.a_2(mediaImage, width, height, rotation);
            }
            // These are the media image's values, so a rotated JPEG still logs its unrotated width
            // and height.
            int format = mediaImage.getFormat();
            int height = mediaImage.getHeight();
            int width = mediaImage.getWidth();
            h8 durationLog;
            synchronized (j8.class) {
                // Required-properties check of the logging options builder; both flags are always set
                byte setFlags = (byte) ((byte) 1 | 2);
                if (setFlags != 3) {
                    StringBuilder missing = new StringBuilder();
                    if ((setFlags & 1) == 0) {
                        missing.append(" enableFirelog");
                    }
                    if ((setFlags & 2) == 0) {
                        missing.append(" firelogEventType");
                    }
                    throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
                }
                b8 loggingOptions = new b8("vision-common", true, 1);
                synchronized (j8.class) {
                    // The shared instance is created lazily, under the class lock, so only one is
                    // ever made.
                    if (j8.b == null) {
                        j8.b = new z_2(1);
                    }
                    durationLog = (h8) j8.b.b(loggingOptions);
                }
            }
            // Latency covers only building the input image, not the scan.
            long latencyMs = SystemClock.elapsedRealtime() - startMs;
            w5_2 eventCode = w5_2.INPUT_IMAGE_CONSTRUCTION;
            long nowMs = SystemClock.elapsedRealtime();
            // Log the input image construction at most once every 30 seconds
            if (durationLog.i.get(eventCode) == null || nowMs - ((Long)durationLog.i.get(eventCode)).longValue() > TimeUnit.SECONDS.toMillis(30L)) {
                durationLog.i.put(eventCode, nowMs);
                p5_2 inputImageInfo = new p5_2();
                l5_2 inputImageFormat;
                // Only 256 or 35 reach here, so a JPEG frame is logged as UNKNOWN_FORMAT.
                switch (format) {
                    case -1:
                        inputImageFormat = l5_2.BITMAP;
                        break;
                    case 16:
                        inputImageFormat = l5_2.NV16;
                        break;
                    case 17:
                        inputImageFormat = l5_2.NV21;
                        break;
                    case 35:
                        inputImageFormat = l5_2.YUV_420_888;
                        break;
                    case 842094169:
                        inputImageFormat = l5_2.YV12;
                        break;
                    default:
                        inputImageFormat = l5_2.UNKNOWN_FORMAT;
                        break;
                }
                inputImageInfo.c = inputImageFormat;
                q5_2 inputImageOrigin = q5_2.ANDROID_MEDIA_IMAGE;
                inputImageInfo.b = inputImageOrigin;
                // Clearing the sign bit leaves non-negative values unchanged and keeps negatives
                // out of the log, e.g. -1 becomes 2147483647.
                estimatedBytes &= 2147483647;
                inputImageInfo.d = estimatedBytes;
                height &= 2147483647;
                inputImageInfo.f = height;
                width &= 2147483647;
                inputImageInfo.e = width;
                latencyMs &= Long.MAX_VALUE;
                inputImageInfo.a = latencyMs;
                rotation &= 2147483647;
                inputImageInfo.g = rotation;
                r5_2 inputImageInfoProto = new r5_2(inputImageInfo);
                d0_2 eventBuilder = new d0_2(3);
                eventBuilder.e = inputImageInfoProto;
                m_2 event = new m_2(eventBuilder);
                String str = durationLog.e.d() ? (String)durationLog.e.c() : n3.k_2.c.a(durationLog.g);
                q_2.INSTANCE.execute(new e8(durationLog, event, str));
            }
            MobileVisionBase base = this.scanner;
            e4.q_2 task;
            // Decided under the scanner's lock. The first branch gives a failed task (code 14).
            // Detection runs only if both image sizes are at least 32; smaller images give a
            // failed task (code 3).
            synchronized (base) {
                if (base.b.get()) {
                    task = new e4.q_2<>();
                    task.e(new q5.a_2("This detector is already closed!", 14));
                } else if (image.c >= 32 && image.d >= 32) {
                    task = base.c.a(base.e, new b6.e_2(base, image), (e4.i_2) base.d.b);
                } else {
                    task = new e4.q_2<>();
                    task.e(new q5.a_2("InputImage width and height should be at least 32!", 3));
                }
            }
            // Every listener runs on the main executor. The completion listener receives the media
            // image and the proxy, whether the task succeeds or fails.
            LibrariesRefreshListener successListener = new LibrariesRefreshListener(this, 3);
            p_2 mainExecutor = e4.g_2.a;
            task.b.a(new e4.m_2<>(mainExecutor, successListener));
            task.i();
            task.a(new RefreshListener(this, 6));
            ImageCompleteListener completeListener = new ImageCompleteListener(mediaImage, imageProxy);
            task.b.a(new e4.j_2<>(mainExecutor, completeListener));
            task.i();
        }
    }
}
