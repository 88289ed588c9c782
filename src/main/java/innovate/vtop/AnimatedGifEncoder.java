/*
 * Call start with the stream, then addFrame for each bitmap, then finish. The first addFrame
 * builds the GifEncoder over that stream, so start must come first, and every later frame goes to
 * the same encoder with default ImageOptions. IOExceptions from the encoder are rethrown as
 * UncheckedIOException.
 */
package innovate.vtop;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes the frames added, in order, as an animated GIF that loops; the encoding is done by
 * com.squareup.gifencoder. The first frame sets the size of the image.
 */
public class AnimatedGifEncoder {

    private OutputStream out;

    private GifEncoder encoder;

    public void start(OutputStream os) {
        out = os;
    }

    public void addFrame(Bitmap bmp) {
        int w = bmp.getWidth();
        int[] pixels = new int[w * bmp.getHeight()];
        // Copies the pixels row by row with stride w, so a 96x54 frame fills 5184 ints.
        bmp.getPixels(pixels, 0, w, 0, 0, w, bmp.getHeight());
        try {
            if (encoder == null) {
                encoder = new GifEncoder(out, w, bmp.getHeight(), 0);
            }
            encoder.addImage(pixels, w, new ImageOptions());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        try {
            if (encoder != null) {
                encoder.finishEncoding();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
