/*
 * Declares an empty model type with no fields or behavior.
 */
package co.belmerel.belmerel.model.data;

public class Role {
}
