package app.host;

/** The component a data collector runs for; the collector only keeps it. */
public interface HostComponent {
}
