/*
 * Lets code in this package use app.sdk.AndroidUtils under the same name.
 */
package app.common

typealias AndroidUtils = app.sdk.AndroidUtils
