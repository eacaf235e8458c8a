/*
 * Names each way a video QoS test can end and ties it to a fixed int code, from 0 for COMPLETED up
 * to 11; getValue gives that code to result fields such as the player's status.
 */
package com.raltatia.sdk.framework;

/** How a video QoS test ended. */
public enum TTQoSTestStatusEnum {
    COMPLETED(0),
    ERROR(1),
    UNKNOWN_STATUS(2),
    MEDIA_INVALID_STATE(3),
    RENDERER_ERROR(4),
    REMOTE_CONNECTION_FAILURE(5),
    READ_EXCEPTION(6),
    EXOPLAYER_AUDIO_ERROR(7),
    EXOPLAYER_DRM_ERROR(8),
    EXOPLAYER_TIMEOUT(9),
    EXOPLAYER_BEHIND_WINDOW(10),
    API_RUNTIME_ERROR(11);

    private final int value;

    TTQoSTestStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
