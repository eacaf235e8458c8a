/*
 * Recipe rules are filters.FilterRule under this name.
 */
package recipe

typealias RecipeRule = filters.FilterRule
