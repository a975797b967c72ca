/*
 * Declares an empty generic class with no fields or methods.
 */
package elderel.gov;

public class ValueCallback<T> {
}
