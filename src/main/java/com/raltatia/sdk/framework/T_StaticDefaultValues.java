package com.raltatia.sdk.framework;

/** The codes a result field holds when it could not be measured (error) or was not measured. */
public final class T_StaticDefaultValues {
    private static final int DEFAULT_ERROR_CODE = -1;
    private static final int DEFAULT_TEST_NOT_PERFORMED_CODE = -2;

    private T_StaticDefaultValues() {
    }

    public static int getDefaultErrorCode() { return DEFAULT_ERROR_CODE; }
    public static int getDefaultTestNotPerformedCode() { return DEFAULT_TEST_NOT_PERFORMED_CODE; }
    public static String getDefaultErrorCodeString() { return String.valueOf(DEFAULT_ERROR_CODE); }
    public static String getDefaultTestNotPerformedCodeString() { return String.valueOf(DEFAULT_TEST_NOT_PERFORMED_CODE); }
}
