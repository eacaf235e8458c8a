package com.google.android.gms.internal.measurement;

/** Builder of the default event parameters message (DefaultEventParams). */
public final class DefaultEventParamsBuilder {
    public DefaultEventParams message = new DefaultEventParams();
    private boolean built;

    /** Makes the message writable again after a build. */
    public void ensureWritable() {
        if (built) {
            DefaultEventParams copy = new DefaultEventParams();
            copy.time = message.time;
            copy.params.addAll(message.params);
            message = copy;
            built = false;
        }
    }

    public void addParam(EventParamBuilder param) {
        ensureWritable();
        message.params.add(param);
    }

    public Object build() {
        built = true;
        return message;
    }
}
