/*
 * Base for stream sources. The constructor turns a quality label and manifest type into a primary
 * format and, for video-only labels, an audio format too. parseResponse sends a non-empty response
 * to extractStreams, which looks up stream URLs by format itag through the parser and keeps them
 * only if they are reachable. Subclasses change how the response is fetched or unwrapped but reuse
 * extractStreams.
 */
package app.stream;

import android.text.TextUtils;

import app.location.request.VideoMeasurementResultMapper;
import app.measure.MeasurementHelper;

import media.BaseStreamSource;
import media.EmptyStreamResult;
import media.PairStreamResult;
import media.StreamResult;
import app.video.ManifestType;

import ads.AdvertisingIds;

import java.util.HashMap;

import app.video.SourceDependencies;

public abstract class StreamSource extends BaseStreamSource {

    public final VideoMeasurementResultMapper parser;

    /**
     * Every constructor path sets quality. altQuality stays null unless the label is a video-only
     * one, and a null altQuality means a single combined stream.
     */
    public StreamFormat quality;
    public StreamFormat altQuality;

    public StreamSource(MeasurementHelper toolbox, SourceDependencies http, String qualityLabel, ManifestType type, VideoMeasurementResultMapper parser, AdvertisingIds ad) {
        super(toolbox, http,ad);

        this.parser = parser;
        // Picks the stream format from the requested quality label
        if (TextUtils.isEmpty(qualityLabel)) {
            this.quality = StreamFormat.HD720_AUDIOVIDEO_MP4;
        } else if (ManifestType.HLS == type || qualityLabel.contains("LIVE")) {
            this.quality = StreamFormat.LIVE;
        } else if (ManifestType.DASH == type || qualityLabel.contains("ADAPTIVE")) {
            this.quality = StreamFormat.ADAPTIVE;
        } else {
            // The hashes 2300 and 2641 are those of "HD" and "SD". The equals calls guard against
            // other labels that share the same hash.
            switch(qualityLabel.hashCode()) {
                case 2300:

                    if (qualityLabel.equals("HD")) {
                        this.quality = StreamFormat.HD720_AUDIOVIDEO_MP4;
                    }
                    break;
                case 2641:
                    if (qualityLabel.equals("SD")) {
                        this.quality = StreamFormat.SD360_AUDIOVIDEO_MP4;
                    } else {
                        this.quality = StreamFormat.HD720_AUDIOVIDEO_MP4;
                    }
                    break;
                default:
                    this.quality = StreamFormat.HD720_AUDIOVIDEO_MP4;
                    break;
            }

            // Any label other than "SD" or "HD" lands here and overrides the HD720 value from the
            // first switch. Unknown labels fall to HD720_VIDEO_MP4. For example, "HD_1080" picks
            // HD1080_VIDEO_MP4 with AUDIO_MP4.
            if (!qualityLabel.equals("SD") && !qualityLabel.equals("HD")) {
                switch(qualityLabel) {
                    case "HD_720":
                    default:
                        this.quality = StreamFormat.HD720_VIDEO_MP4;
                        break;
                    case "HD_1080":
                        this.quality = StreamFormat.HD1080_VIDEO_MP4;
                        break;
                    case "HD_1440":
                        this.quality = StreamFormat.HD1440_VIDEO_MP4;
                        break;
                    case "HD_2160":
                        this.quality = StreamFormat.HD4K_VIDEO_WEBM;
                        break;
                    case "HD_4320":
                        this.quality = StreamFormat.HD8K_VIDEO_WEBM;
                        break;
                    case "SD_240":
                        this.quality = StreamFormat.SD240_VIDEO_MP4;
                        break;
                    case "SD_360":
                        this.quality = StreamFormat.SD360_VIDEO_MP4;
                        break;
                    case "SD_144":
                        this.quality = StreamFormat.SD144_VIDEO_MP4;
                        break;
                    case "SD_480":
                        this.quality = StreamFormat.SD480_VIDEO_MP4;
                }

                this.altQuality = StreamFormat.AUDIO_MP4;
            }
        }
    }

    @Override
    public StreamResult parseResponse(String rawResponse) {

        StreamResult result;
        if (TextUtils.isEmpty(rawResponse)) {
            result = new EmptyStreamResult();
        } else {
            result = this.extractStreams(rawResponse);
        }
        return result;
    }


    // Returns the stream URLs only when each of them answers with a 2xx status
    public final StreamResult extractStreams(String content) {


        // The map is keyed by itag, so a format missing from it gives a null URL to statusCode.
        HashMap map = this.parser.parseStreamMap(content);
        String videoStreamUri = (String)map.get(quality.getItag());
        AdvertisingIds advertisingIds = super.advertisingIds;
        // Statuses from 200 to 299 count as reachable.
        int statusCodeVideo = advertisingIds.statusCode(videoStreamUri);
        if (statusCodeVideo >= 200 && statusCodeVideo < 300) {

            // With no audio format, one reachable URL is enough. Otherwise both must answer 2xx,
            // so video 200 with audio 404 falls through to an empty result.
            if (altQuality == null) {
                return new StreamResult(videoStreamUri);
            }else{

                String audioStreamUri = (String)map.get(altQuality.getItag());
                int statusCodeAudio = advertisingIds.statusCode(audioStreamUri);
                if (statusCodeAudio >= 200 && statusCodeAudio < 300) {
                    return new PairStreamResult(videoStreamUri, audioStreamUri);
                }
            }
        }


        return new EmptyStreamResult();
    }
}
