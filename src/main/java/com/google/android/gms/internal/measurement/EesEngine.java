package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import shared.EventTriple;

/**
 * The event engine of one app: apply(event) runs its rule on the event; state then holds the original
 * event, the edited one and the events the rule created.
 */
public final class EesEngine {
    private final UnaryOperator<EesEvent> rule;
    public EventTriple state = new EventTriple(null, null, new ArrayList<EesEvent>());

    public EesEngine(UnaryOperator<EesEvent> rule) {
        this.rule = rule;
    }

    public boolean apply(EesEvent event) throws EesException {
        EesEvent edited;
        try {
            edited = rule.apply(event);
        } catch (RuntimeException e) {
            throw new EesException(String.valueOf(e.getMessage()));
        }
        if (edited == null) return false;
        List<EesEvent> created = new ArrayList<>();
        state = new EventTriple(event, edited, created);
        return true;
    }
}
