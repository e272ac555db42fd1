/*
 * Common supertype for asset cache keys; subclasses supply equality.
 */
package no.ralmetix.vigilo.ui.library.models;

public abstract class AssetKey {
}
