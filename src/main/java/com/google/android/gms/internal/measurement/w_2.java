package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import shared.EventTriple;

/**
 * The event engine of one app: b(event) runs its rule on the event; c then holds the original
 * event, the edited one and the events the rule created.
 */
public final class w_2 {
    private final UnaryOperator<c_2> rule;
    public EventTriple c = new EventTriple(null, null, new ArrayList<c_2>());

    public w_2(UnaryOperator<c_2> rule) {
        this.rule = rule;
    }

    public boolean b(c_2 event) throws j0_2 {
        c_2 edited;
        try {
            edited = rule.apply(event);
        } catch (RuntimeException e) {
            throw new j0_2(String.valueOf(e.getMessage()));
        }
        if (edited == null) return false;
        List<c_2> created = new ArrayList<>();
        c = new EventTriple(event, edited, created);
        return true;
    }
}
