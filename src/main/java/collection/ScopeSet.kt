/*
 * Holds a set of scope strings, exposed read-only as scopes.
 */
package collection

class ScopeSet(val scopes: Set<String>)
