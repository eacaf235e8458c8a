/*
 * Makes triggers.TriggerFactory usable under the app.trigger package name as well.
 */
package app.trigger

typealias TriggerFactory = triggers.TriggerFactory
