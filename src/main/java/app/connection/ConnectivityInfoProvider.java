package app.connection;

import java.util.List;

/**
 * Boxed return types let every getter yield null, so callers must check each result before
 * unboxing.
 */
public interface ConnectivityInfoProvider {
    Integer getActiveSubId();

    Integer getBandwidth(int i);

    Integer getCellId(int i);

    List getCellList();

    String getMcc(int i);

    String getMnc(int i);

    String getNetworkName();

    String getOperatorName(int i);

    Integer getPsc(int i);

    String getRat(int i);

    Integer getSignalLevel();

    Boolean isDataEnabled(int i);

    Integer getLac(int i);

    Boolean isRegistered(int i);

    Boolean isRoaming(int i);

    Boolean isPrimary(int i);

    Boolean isVisible(int i);
}
