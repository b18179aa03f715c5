/*
 * An empty result type with no fields or behavior.
 */
package work;

public final class RetryResult {
}
