/*
 * Two constant kinds, menu and selector, with no data or behaviour attached.
 */
package no.ralmetix.vigilo.ui.library.models.enums;

public enum ChildAssetType {
    CHILD_ASSET_TYPE_MENU,
    CHILD_ASSET_TYPE_SELECTOR,
}
