package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The default event parameters message: a time and the parameters, written as bytes by c(). */
public final class l3_2 {
    public long time;
    public final List<o3_2> params = new ArrayList<>();

    public static k3_2 E() {
        return new k3_2();
    }

    public static void B(long time, l3_2 message) {
        message.time = time;
    }

    public byte[] c() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(time);
            out.writeInt(params.size());
            for (o3_2 param : params) {
                out.writeUTF(param.name);
                out.writeUTF(String.valueOf(param.value));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
