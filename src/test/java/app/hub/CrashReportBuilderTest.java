/*
 * Exercises ComponentHub built with 0 as a builder for crash data. Generic setters fill
 * properties, and each build method either returns its object or throws IllegalStateException
 * naming every unset required property. What a setter means depends on the build method that reads
 * it: setQuaternary takes a SignalInfo for the signal bundle and a long offset for a frame.
 */
package app.hub;

import org.junit.Test;

import java.util.Collections;

import reports.ExecutionReport;
import reports.SignalInfo;
import reports.StackFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** ComponentHub's crash-report builders: a report, or the names of all missing properties. */
public class CrashReportBuilderTest {
    @Test
    public void aSignalBundleNeedsItsSignalAndBinaries() {
        ComponentHub hub = new ComponentHub(0);
        hub.setQuaternary(new SignalInfo("SIGSEGV", "SEGV_MAPERR", 0L));
        // With only the signal set, the message lists binaries alone, so the signal counts as
        // present.
        assertEquals("Missing required properties: binaries",
                assertThrows(IllegalStateException.class, hub::buildSignalBundle).getMessage());
        hub.setAuxiliary(Collections.emptyList());
        ExecutionReport report = hub.buildSignalBundle();
        assertEquals("SIGSEGV", report.getSignal().getName());
    }

    @Test
    public void allMissingPropertiesAreNamedTogether() {
        ComponentHub hub = new ComponentHub(0);
        // With nothing set, all three missing names appear in one message, space-separated.
        assertEquals("Missing required properties: type frames overflowCount",
                assertThrows(IllegalStateException.class, hub::buildStackTrace).getMessage());
        hub.setSecondary("main");
        hub.setTertiary("libapp.so");
        assertEquals("Missing required properties: pc offset importance",
                assertThrows(IllegalStateException.class, hub::buildFrame).getMessage());
        hub.setPrimary(4096L);
        hub.setQuaternary(16L);
        hub.setAuxiliary(2);
        // The setters map onto the frame as follows: primary is the pc, secondary and tertiary are
        // the two strings, quaternary is the offset and auxiliary is the importance.
        assertEquals(new StackFrame(4096L, "main", "libapp.so", 16L, 2), hub.buildFrame());
    }
}
