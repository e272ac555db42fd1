/*
 * Identifies one child's icon variant by child id, selected flag and asset type. equals and
 * hashCode both cover all three fields, so two separately built keys with the same values find the
 * same cache entry. Instances are created through the nested builder.
 */
package no.ralmetix.vigilo.ui.library.models;

import no.ralmetix.vigilo.ui.library.models.enums.ChildAssetType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChildAssetKey extends AssetKey {
    /**
     * These fields are mutable through setters. Changing one after the key is stored in a
     * hash-based cache leaves that entry unreachable under the key's new hash.
     */
    int childId;
    boolean selected;
    ChildAssetType type;

    public ChildAssetKey(ChildAssetKeyBuilder builder) {
        this.childId = builder.childId;
        this.selected = builder.selected;
        this.type = builder.type;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ChildAssetType getType() {
        return type;
    }

    public void setType(ChildAssetType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
                append(childId).
                append(selected).
                append(type).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs another ChildAssetKey with the same id, flag and type; a null argument
        // gives false.
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof ChildAssetKey) {
                ChildAssetKey rhs = (ChildAssetKey) obj;
                result = new EqualsBuilder().
                        append(childId, rhs.childId).
                        append(selected, rhs.selected).
                        append(type, rhs.type).
                        isEquals();
            }
        }
        return result;
    }

    /**
     * Only childId is required. selected defaults to false and type stays null unless set.
     */
    public static class ChildAssetKeyBuilder {
        private final int childId;
        private boolean selected;
        private ChildAssetType type;

        public ChildAssetKeyBuilder(int childId) {
            this.childId = childId;
        }

        public ChildAssetKeyBuilder isSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public ChildAssetKeyBuilder type(ChildAssetType type) {
            this.type = type;
            return this;
        }

        public ChildAssetKey build() {
            return new ChildAssetKey(this);
        }
    }
}
