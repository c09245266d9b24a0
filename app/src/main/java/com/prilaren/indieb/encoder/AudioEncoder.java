/*
 * Encodes PCM audio into AAC on top of BaseEncoder. The base constructor starts the drain thread,
 * and then a 44.1 kHz stereo AAC-LC codec at 192 kbps is configured and started. Callers push PCM
 * through queueInput, which copies it into a codec input buffer and wakes the drain thread through
 * signalInput.
 */
package com.prilaren.indieb.encoder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.prilaren.indieb.media.MediaType;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// 音频encoder
public class AudioEncoder extends BaseEncoder {

    public AudioEncoder(EncoderCallback callback) throws Exception {
        super(callback, MediaType.AUDIO);

        configureEncoder();
    }

    private void configureEncoder() {
        // 1. 选择编码器
        MediaCodecInfo mediaCodecInfo = findEncoder("audio/mp4a-latm");
        if (mediaCodecInfo == null) {
            return;
        }
        // 2. 设置编码器参数
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 192 * 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        // Asks for input buffers of at least 100 KB, so each PCM chunk passed to queueInput should
        // fit in 102,400 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // 3. 启动编码器
        codec.start();
    }

    /**
     * 查找编码器
     */
    private MediaCodecInfo findEncoder(String mine) {
        // The inner break leaves only the type loop, so this returns the last encoder in the list
        // that supports the type, or null if none does.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo selectedCodecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mine)) {
                    selectedCodecInfo = codecInfo;
                    break;
                }
            }
        }
        return selectedCodecInfo;
    }


    public void queueInput(byte[] data, int size, long presentationTimeUs) throws Exception {
        if (!isActive()) {
            return;
        }

        // Waits at most 10 ms for a free input buffer; if none frees up, this chunk is dropped
        // without an error.
        int inputBufferIndex = codec.dequeueInputBuffer(10000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferIndex];
            ((Buffer) inputBuffer).clear();

            if (data != null) {
                inputBuffer.put(data);
            }

            // size is taken as given, not from data.length, so it must not exceed the bytes just
            // written.
            codec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);

            // 准备就绪
            signalInput();
        }
    }

}
