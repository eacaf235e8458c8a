package app.measurement;

/**
 * A snapshot of one speed test's measurements and the network it ran on.
 */
public class CellSignalInfo {
    public double latitude;
    public double longitude;
    public int networkConnectionType;
    public String networkOperator;
    public String networkNameSim;
    public int networkType;
    public String publicIp;
    public String ssid;
    public String internalIp;
    public long minMedianLatency;
    public long downloadSpeedTrimmed;
    public long uploadSpeedTrimmed;
    public long uploadTestDuration;
    public long downloadTestDuration;
    public long downloadSize;
    public long uploadSize;
}
