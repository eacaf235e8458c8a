/*
 * Tells whether a ReflectedMember wraps a field or a method.
 */
package app.reflect;

public enum MemberKind {FIELD, METHOD}
