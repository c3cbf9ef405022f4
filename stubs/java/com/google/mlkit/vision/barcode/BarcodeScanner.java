package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's barcode scanner on this machine (see stubs/ in the README): it decodes QR
 * codes (the only format it knows) for real from the frame's luma plane with the ZXing core.
 */
public final class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        // Without FORMAT_QR_CODE the list is always empty, since this stub finds no other format;
        // ML Kit would scan for whichever formats were asked for.
        if ((options.formats & Barcode.FORMAT_QR_CODE) == 0) {
            return new Task<>(barcodes, null);
        }
        try {
            Image mediaImage = image.getMediaImage();
            Image.Plane luma = mediaImage.getPlanes()[0];
            ByteBuffer buffer = luma.getBuffer().duplicate();
            buffer.rewind();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            int width = mediaImage.getWidth();
            int height = mediaImage.getHeight();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    bytes, luma.getRowStride(), height, 0, 0, width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            for (Result result : new QRCodeMultiReader().decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // No code in this frame: an empty list, as the scanner gives.
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
        return new Task<>(barcodes, null);
    }
}
