/*
 * Lets package app.module refer to module.Module under the name ModuleDefinition.
 */
package app.module

typealias ModuleDefinition = module.Module
