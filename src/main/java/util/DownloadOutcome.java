package util;

/** The base of a download's outcome: ByteResult, ErrorResult, ConnectionErrorType, EndpointError. */
public class DownloadOutcome {
}
