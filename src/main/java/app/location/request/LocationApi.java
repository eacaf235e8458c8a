/*
 * Holds the one ApiDescriptor, named LocationServices.API; the class itself cannot be
 * instantiated.
 */
package app.location.request;

import app.common.api.ApiDescriptor;

public final class LocationApi {
    public static final ApiDescriptor api = new ApiDescriptor("LocationServices.API");

    private LocationApi() {
    }
}
