/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package co.belmerel.belmerel.model.request.cache;

public interface ScrobbleCache {
}
