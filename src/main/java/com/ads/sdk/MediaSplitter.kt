/*
 * Extracts one audio or video track from a media file into a new MP4 file. splitMedia finds the
 * first track whose MIME starts with the requested type and opens a muxer at a path from
 * MediaFileUtil. It then hands the extractor, the muxer and a sample buffer to a copy routine.
 * Each copy routine measures one sample step, rewinds, and rewrites timestamps from zero until the
 * track's duration is reached. releaseMuxer then stops the muxer and frees both objects. Loading
 * the object creates the working folders under the app's files directory.
 */
package com.ads.sdk

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.evdaro.colorcall.video.ring.App
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

object MediaSplitter  {
    private val mediaDir = App.application.filesDir.path + "/Media"
    private val divideDir = mediaDir + "/divide"
    /**
     * Set by initDirs during object init to a fresh timestamped folder.
     */
    private lateinit var currentTaskPath: String

    init {
        initDirs()
    }

    /**
     * A millisecond timestamp names the folder, so two calls in the same millisecond get the same
     * path.
     */
    fun generateTaskPath(): String = divideDir + "/${System.currentTimeMillis()}"


    /**
     * type is matched as a MIME prefix, so "audio" picks the first track whose MIME starts with
     * it. Returns null, with the extractor released, when no track matches or on an IOException.
     */
    fun splitMedia(src: String, type: String): String? {
        val extractor = MediaExtractor()
        var path: String? = null
        try {
            extractor.setDataSource(src)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime.isNullOrEmpty() || !mime.startsWith(type)) {
                    continue
                }
                // The sample buffer is sized from the track's max input size, so one read always
                // fits a whole sample; a track that does not give it gets 1 MiB.
                val inputBuffer = ByteBuffer.allocate(
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1024 * 1024)
                // Each branch starts the muxer before copying, because samples can only be written
                // to a started muxer.
                val muxer =
                    if (type == "audio") {
                        val filePath = MediaFileUtil.getAudioPath(App.application, src)
                        // drop the extension when there is one
                        val dotIndex = filePath.lastIndexOf('.')
                        path = if (dotIndex > 0) filePath.substring(0, dotIndex) else filePath
                        val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                        val targetTrack = muxer.addTrack(format)
                        muxer.start()
                        copyAudioTrack(extractor, muxer, inputBuffer, format, targetTrack, i)
                        muxer
                    } else if (type == "video") {
                        val filePath = MediaFileUtil.getVideoPath(App.application, src)
                        path = filePath
                        val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                        val targetTrack = muxer.addTrack(format)
                        muxer.start()
                        copyVideoTrack(extractor, muxer, inputBuffer, format, targetTrack, i)
                        muxer
                    } else {
                        // Any other type skips this track and keeps searching.
                        continue
                    }

                // This call also releases the extractor, so nothing may use the extractor
                // afterwards.
                releaseMuxer(extractor, muxer)
                return path
            }
        } catch (e: IOException) {
        }
        // Reached when no track matched or when an IOException was caught.
        extractor.release()
        return null
    }

    fun copyAudioTrack(
            srcExtractor: MediaExtractor,
            dstMuxer: MediaMuxer,
            inputBuffer: ByteBuffer,
            format: MediaFormat,
            targetTrack: Int,
            trackIndex: Int) {

        format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

        // The source duration bounds the rebuilt timestamps below.
        val durationUs = format.getLong(MediaFormat.KEY_DURATION)
        srcExtractor.selectTrack(trackIndex)

        val bufferInfo = MediaCodec.BufferInfo()
        // Output timestamps start at zero and grow by a fixed step instead of copying the source
        // times.
        bufferInfo.presentationTimeUs = 0
        // Finds the gap between two samples. A sample at time 0 is skipped, then the times of the
        // next two give the step: samples at 0, 23219 and 46439 µs give 23220.
        srcExtractor.readSampleData(inputBuffer, 0)
        //记录第一帧的时间戳
        if (srcExtractor.sampleTime == 0L) {
            srcExtractor.advance()
        }
        srcExtractor.readSampleData(inputBuffer, 0)
        val firstTime = srcExtractor.sampleTime
        srcExtractor.advance()
        srcExtractor.readSampleData(inputBuffer, 0)
        val secondTime = srcExtractor.sampleTime
        val sampleStep: Long = abs(secondTime - firstTime)


        // Rewinds so the copy starts from the first sample.
        srcExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        while (true) {
            val sampleSize: Int = srcExtractor.readSampleData(inputBuffer, 0)
            if (sampleSize != -1) {
                srcExtractor.sampleTrackIndex
                // Writing stops once the rebuilt time reaches the duration. With 1,000,000 µs and
                // a 23220 step, 44 samples are written, the last at 998460.
                if (bufferInfo.presentationTimeUs < durationUs) {
                    srcExtractor.advance()
                    bufferInfo.offset = 0
                    bufferInfo.size = sampleSize
                    dstMuxer.writeSampleData(targetTrack, inputBuffer, bufferInfo)
                    bufferInfo.presentationTimeUs += sampleStep
                } else {
                    srcExtractor.unselectTrack(trackIndex)
                    break
                }
            } else {
                break
            }
        }
        //释放掉提取音频文件的通道
        srcExtractor.unselectTrack(trackIndex)
    }


    fun copyVideoTrack(
            srcExtractor: MediaExtractor,
            dstMuxer: MediaMuxer,
            inputBuffer: ByteBuffer,
            format: MediaFormat,
            targetTrack: Int,
            trackIndex: Int) {
        val durationUs = format.getLong(MediaFormat.KEY_DURATION)
        srcExtractor.selectTrack(trackIndex)
        val bufferInfo = MediaCodec.BufferInfo()
        bufferInfo.presentationTimeUs = 0
        srcExtractor.readSampleData(inputBuffer, 0)
        //记录第一帧的时间戳
        if (srcExtractor.sampleFlags != MediaExtractor.SAMPLE_FLAG_SYNC) {
            srcExtractor.advance()
        }
        srcExtractor.readSampleData(inputBuffer, 0)
        srcExtractor.advance()
        val firstTime = srcExtractor.sampleTime
        srcExtractor.advance()
        srcExtractor.readSampleData(inputBuffer, 0)
        val secondTime = srcExtractor.sampleTime
        val sampleStep: Long = abs(secondTime - firstTime)

        // Seeks to the sync sample closest to 0, so the copy begins on a sync sample.
        srcExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        while (true) {
            val sampleSize: Int = srcExtractor.readSampleData(inputBuffer, 0)

            if (sampleSize != -1) {
                if (bufferInfo.presentationTimeUs < durationUs) {
                    // Key-frame flags are carried over, read before advancing, so the muxer can
                    // mark sync samples.
                    bufferInfo.flags = srcExtractor.sampleFlags
                    srcExtractor.advance()
                    bufferInfo.offset = 0
                    bufferInfo.size = sampleSize
                    dstMuxer.writeSampleData(targetTrack, inputBuffer, bufferInfo)
                    bufferInfo.presentationTimeUs += sampleStep

                } else {
                    srcExtractor.unselectTrack(trackIndex)
                    break
                }
            } else {
                break
            }

        }
        //释放掉提取视频文件的通道
        srcExtractor.unselectTrack(trackIndex)

    }

    /**
     * Stop must come before release so the muxer finishes the file; the extractor is released here
     * as well.
     */
    fun releaseMuxer(extractor: MediaExtractor, muxer: MediaMuxer) {
        muxer.stop()
        muxer.release()
        extractor.release()
    }

    /**
     * Creates the Media and divide folders plus a new task folder from generateTaskPath. It runs
     * once from init, so each process start gets a fresh task folder.
     */
    fun initDirs() {
        File(mediaDir).run {
            if (!exists()) {
                mkdirs()
            }
        }
        File(divideDir).run {
            if (!exists()) {
                mkdirs()
            }
        }
        currentTaskPath = generateTaskPath()
        File(currentTaskPath).run {
            if (!exists()) {
                mkdirs()
            }
        }
    }

}
