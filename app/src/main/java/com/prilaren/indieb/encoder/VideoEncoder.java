/*
 * Builds an H.264 encoder fed through an input Surface, rounding width and height down to even
 * values first. If configure fails, configureWithFallback retries up to ten times, alternating
 * between cutting the bitrate and shrinking the resolution, and keeps the size that worked in
 * width and height. The Surface is created after configure and before start, and it is released
 * together with the codec when the base loop ends.
 */
package com.prilaren.indieb.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.prilaren.indieb.media.MediaType;

// 视频encoder, 通过输入surface接收画面
public class VideoEncoder extends BaseEncoder {

    public int width;
    public int height;

    public int frameRate;
    public int bitRate;

    private static String mimeType = "video/avc";
    private Surface inputSurface;   // 编码器输入surface

    public VideoEncoder(int w, int h, int frameRate, int bitRate, EncoderCallback callback) throws Exception {
        super(callback, MediaType.VIDEO);
        this.width = w;
        this.height = h;
        // Example: 1081x721 becomes 1080x720.
        this.width = w - w % 2;
        this.height = h - h % 2;
        this.frameRate = frameRate;
        this.bitRate = bitRate;

        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (Exception e) {
            throw new Exception("格式不支持");
        }

        try {
            configureWithFallback();
        } catch (Exception e) {
            Log.e("VideoEncoder", "编码器：configure：未找到合适导出尺寸, width=" + w + " height=" + h);
            // stop() lets the loop thread, already started by the base constructor, exit and
            // release the codec.
            stop();
            throw e;
        }

        Log.i("VideoEncoder", String.format("视频希望导出尺寸w=%d h=%d, 最后选择导出尺寸w=%d h=%d", w, h, this.width, this.height));
        // MediaCodec requires this call after configure and before start.
        inputSurface = codec.createInputSurface();
        try {
            codec.start();
        } catch (Exception e) {
            Log.e("VideoEncoder", "编码器：start异常");
            stop();
            throw new Exception("start异常");
        }
    }

    // 初始化配置, 失败时交替降低比特率和分辨率重试
    private void configureWithFallback() throws Exception {
        int compatibleWidth = width;
        int compatibleHeight = height;
        int compatibleFrameRate = frameRate;

        float bitRateCoefficient = 1f;
        int baseBitRate = calcBitRate(compatibleFrameRate, compatibleWidth, compatibleHeight);
        int compatibleBitRate = bitRate;

        int configureTimes = 10;
        while (configureTimes > 0) {
            try {
                // configureTimes runs from 10 down to 1. Even counts use calcBitRate at the
                // current size, which never drops below the requested bitRate. Odd counts use
                // baseBitRate times the coefficient.
                if (configureTimes % 2 == 0) {
                    // 按当前分辨率计算比特率
                    compatibleBitRate = calcBitRate(compatibleFrameRate, compatibleWidth, compatibleHeight);
                } else {
                    // 比特率降低
                    compatibleBitRate = (int) (baseBitRate * bitRateCoefficient);
                }
                configureFormat(compatibleWidth, compatibleHeight, 1, compatibleFrameRate, compatibleBitRate);
                break;
            } catch (Exception e) {
                Log.w("VideoEncoder", "config failed: " + "\n"
                        + "width=" + compatibleWidth + "\n"
                        + "height=" + compatibleHeight + "\n"
                        + "frameRate=" + compatibleFrameRate + "\n"
                        + "bitRate=" + compatibleBitRate);

                // A failed even attempt halves the coefficient, and a failed odd attempt shrinks
                // both sides to 3/4. Example with 1920x1080 at 30 fps and a requested bitRate up
                // to 10 Mbps: 10 Mbps, then 5 Mbps, then 1440x810 at 10 Mbps, then 1440x810 at 2.5
                // Mbps.
                if (configureTimes % 2 == 1) {
                    compatibleWidth = compatibleWidth * 3 / 4;
                    compatibleHeight = compatibleHeight * 3 / 4;

                    // 保持偶数分辨率
                    compatibleWidth = compatibleWidth - compatibleWidth % 2;
                    compatibleHeight = compatibleHeight - compatibleHeight % 2;
                } else {
                    bitRateCoefficient *= 0.5f;
                }
            }
            configureTimes--;
        }

        // A break skips the decrement, so configureTimes stays positive only on success and
        // reaches 0 after ten failures.
        if (configureTimes <= 0) {
            throw new Exception("格式不支持或导出尺寸不合法");
        } else {
            // Only the size is kept; the bitrate that worked is not written back to bitRate.
            width = compatibleWidth;
            height = compatibleHeight;

            Log.w("VideoEncoder", "config success: " + "\n"
                    + "width=" + compatibleWidth + "\n"
                    + "height=" + compatibleHeight + "\n"
                    + "frameRate=" + compatibleFrameRate + "\n"
                    + "bitRate=" + compatibleBitRate);
        }
    }

    /**
     * Releases encoder resources.
     */
    @Override
    public synchronized void releaseCodec() {
        // Runs on the loop thread at the end of encodeLoop.
        super.releaseCodec();

        // 释放输入surface
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    protected void configureFormat(int compatibleWidth, int compatibleHeight, int keyFrameInterval, int frameRate, int compatibleBitRate) throws Exception {
        // 设置编码格式
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, compatibleWidth, compatibleHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, compatibleBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // keyFrameInterval is in seconds; the fallback passes 1, which gives one key frame per
        // second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    // 比特率限制在4M~10M之间, 且不低于设定的比特率
    public int calcBitRate(int compatibleFrameRate, int compatibleWidth, int compatibleHeight) {
        int maxBitRate = 10_000_000;
        int minBitRate = 4_000_000;    // 4M

        float factor = 0.5f;
        // The product is computed in float, so large sizes do not overflow int. Examples: 1280x720
        // at 30 fps gives 13,824,000, capped to 10,000,000; 640x480 at 15 fps gives 2,304,000,
        // raised to 4,000,000. The final max can exceed 10M when bitRate is higher.
        int bitrate = (int) (factor * compatibleFrameRate * compatibleWidth * compatibleHeight);

        bitrate = Math.max(bitrate, minBitRate);
        bitrate = Math.min(maxBitRate, bitrate);

        return Math.max(bitrate, this.bitRate);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }


}
