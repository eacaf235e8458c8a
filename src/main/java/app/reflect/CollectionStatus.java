/*
 * Possible outcomes of a collection run: success, a size limit reached, or no configuration.
 */
package app.reflect;

public enum CollectionStatus {
  SUCCESS,
  REACHED_LIMIT_STRING_LENGTH,
  REACHED_LIMIT_ELEMENT_SIZE,
  CONFIGURATION_NOT_PROVIDED
}
