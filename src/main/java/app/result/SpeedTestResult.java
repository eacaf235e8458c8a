/*
 * Holds one speed-test measurement with its location, network identity and timing data. The
 * no-argument constructor leaves every field at its default. The CellSignalInfo constructor copies
 * the measurements, stamps the current time and derives a display name. toString renders the
 * fields as a single string.
 */
package app.result;

import app.measurement.CellSignalInfo;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public final class SpeedTestResult {

	/**
	 * The copying constructor never sets it, so it stays 0 until assigned elsewhere.
	 */
	public long id;
	public long timeMillis;
	public double latitude;
	public double longitude;
	public long minMedianLatency;
	public long downloadSpeedTrimmed;
	public long uploadSpeedTrimmed;
	public String publicIp;
	public String name;
	public long downloadSize;
	public long uploadSize;
	public long uploadTestDuration;
	public long downloadTestDuration;
	public String networkOperator;
	public String networkNameSim;
	public String ssid;
	public String internalIp;
	/**
	 * Neither constructor fills it, so it must be set separately.
	 */
	public String appsPerformanceJson;
	public int networkConnectionType;
	public int networkType;

	public SpeedTestResult() {
	}

	public SpeedTestResult(CellSignalInfo cellSignalInfo) {
		// The time comes from the system clock, not from cellSignalInfo, so it marks when this
		// object was built.
		this.timeMillis = System.currentTimeMillis();
		this.latitude = cellSignalInfo.latitude;
		this.longitude = cellSignalInfo.longitude;
		this.networkConnectionType = cellSignalInfo.networkConnectionType;
		this.networkOperator = cellSignalInfo.networkOperator;
		this.networkNameSim = cellSignalInfo.networkNameSim;
		this.networkType = cellSignalInfo.networkType;
		this.publicIp = cellSignalInfo.publicIp;
		this.ssid = cellSignalInfo.ssid;
		this.internalIp = cellSignalInfo.internalIp;
		this.minMedianLatency = cellSignalInfo.minMedianLatency;
		this.downloadSpeedTrimmed = cellSignalInfo.downloadSpeedTrimmed;
		this.uploadSpeedTrimmed = cellSignalInfo.uploadSpeedTrimmed;
		this.uploadTestDuration = cellSignalInfo.uploadTestDuration;
		this.downloadTestDuration = cellSignalInfo.downloadTestDuration;
		this.downloadSize = cellSignalInfo.downloadSize;
		this.uploadSize = cellSignalInfo.uploadSize;
		// name is still null at this point, so a name is always derived. Connection type 0 takes
		// the localized mobile label. Any other type takes the SSID, or an empty name when the
		// SSID is null; for example, type 1 with SSID null gives an empty name.
		if (this.name == null || this.name.isEmpty()) {
			if (this.networkConnectionType == 0)
				this.name = Application.instance.getApplicationContext().getString(R.string.mobile_label);
			else
				this.name = this.ssid != null ? this.ssid : "";
		}
	}

	// The speed-test screen reads the three measurements under these names.
	public long getLatency() {
		return minMedianLatency;
	}

	public long getDownload() {
		return downloadSpeedTrimmed;
	}

	public long getUpload() {
		return uploadSpeedTrimmed;
	}

	@Override
	public String toString() {
		// The labels differ from the field names, with an m prefix and longer forms, so search
		// output by these labels.
		return "SpeedTestResult{" +
						"mId=" + id +
						", mName='" + name + '\'' +
						", mTimeMillis=" + timeMillis +
						", mLatitude=" + latitude +
						", mLongitude=" + longitude +
						", mNetworkConnectionTypeInt=" + networkConnectionType +
						", mNetworkNameSim='" + networkNameSim + '\'' +
						", mMinMedianLatency=" + minMedianLatency +
						", mDownloadSpeedTrimmed=" + downloadSpeedTrimmed +
						", mUploadSpeedTrimmed=" + uploadSpeedTrimmed +
						", mPublicIp='" + publicIp + '\'' +
						", mInternalIp='" + internalIp + '\'' +
						", mSsid='" + ssid + '\'' +
						", mAppsPerformanceAsJsonString='" + appsPerformanceJson + '\'' +
						", mUploadTestDuration='" + uploadTestDuration + '\'' +
						", mDownloadTestDuration='" + downloadTestDuration + '\'' +
						", mNetworkTypeInt='" + networkType + '\'' +
						", mDownloadSize='" + downloadSize + '\'' +
						", mUploadSize='" + uploadSize + '\'' +
						'}';
	}
}
