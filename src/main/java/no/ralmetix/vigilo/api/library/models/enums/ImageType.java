/*
 * Image size variants, each of which APIUtils.imageURL maps to a numeric type code in a file URL.
 */
package no.ralmetix.vigilo.api.library.models.enums;

/**
 * @brief Image types.
 */
public enum ImageType {
    IMAGE_SMALL_THUMBNAIL,
    IMAGE_BIG_THUMBNAIL,
    IMAGE_SMALLER,
    IMAGE_SMALL,
    IMAGE_MEDIUM,
    IMAGE_LARGE,
    IMAGE_FULL
}
