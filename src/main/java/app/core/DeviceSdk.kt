/*
 * Lets code in this package use the device SDK class under this name.
 */
package app.core

typealias DeviceSdk = app.device.DeviceSdk
