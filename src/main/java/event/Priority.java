/*
 * Two priority levels; DEFAULT is declared first, so its ordinal is 0.
 */
package event;

public enum Priority {
    DEFAULT,
    HIGHEST
}
