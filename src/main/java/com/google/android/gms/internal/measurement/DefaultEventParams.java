/*
 * Stores a time and named parameters and serializes them with DataOutputStream as the time, the
 * parameter count, then each name and value as text.
 */
package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The default event parameters message: a time and the parameters, written as bytes by toByteArray(). */
public final class DefaultEventParams {
    public long time;
    public final List<EventParamBuilder> params = new ArrayList<>();

    public static DefaultEventParamsBuilder newBuilder() {
        return new DefaultEventParamsBuilder();
    }

    public static void setTime(long time, DefaultEventParams message) {
        message.time = time;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(time);
            // The count tells a reader how many pairs follow, so an empty list writes only 12
            // bytes.
            out.writeInt(params.size());
            for (EventParamBuilder param : params) {
                out.writeUTF(param.name);
                // String.valueOf turns a null value into "null", but a null name throws
                // NullPointerException.
                out.writeUTF(String.valueOf(param.value));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
