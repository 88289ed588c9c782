package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;

/**
 * Replacement for FFmpegMediaMetadataRetriever, whose native libraries cannot load on the JVM:
 * only the members the app calls, with the decoding handed to JCodec.
 */
public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";

    public static final int OPTION_CLOSEST = 3;

    private FileChannelWrapper channel;

    private FrameGrab grab;

    private DemuxerTrackMeta meta;

    public void setDataSource(String path) throws IllegalArgumentException {
        try {
            channel = NIOUtils.readableChannel(new File(path));
            grab = FrameGrab.createFrameGrab(channel);
            meta = grab.getVideoTrack().getMeta();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The duration in milliseconds; null for any other key. */
    public String extractMetadata(String key) {
        return METADATA_KEY_DURATION.equals(key) ? String.valueOf((long) (meta.getTotalDuration() * 1000)) : null;
    }

    /** The frame at timeUs microseconds; at or past the end, the last frame. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        // option is ignored and the seek is always exact, unlike FFmpegMediaMetadataRetriever,
        // which uses the option to pick a sync or closest frame.
        try {
            double sec = timeUs / 1000000.0;
            if (sec >= meta.getTotalDuration()) {
                grab.seekToFramePrecise(meta.getTotalFrames() - 1);
            } else {
                grab.seekToSecondPrecise(sec);
            }
            Picture pic = grab.getNativeFrame().cropped();
            Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[pic.getWidth() * pic.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            return Bitmap.createBitmap(pixels, pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the video file. */
    public void release() {
        NIOUtils.closeQuietly(channel);
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return Bitmap.createScaledBitmap(getFrameAtTime(timeUs, option), width, height, true);
    }
}
