/*
 * Key for the single icon that represents all children together. Every instance holds the same
 * constant, so all instances are equal, hash alike and share one cache entry.
 */
package no.ralmetix.vigilo.ui.library.models;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChildrenAssetKey extends AssetKey {
    private static final int VALUE = 0;

    /**
     * Left at 0 in every instance, which is what makes any two instances compare equal.
     */
    int defaultValue = VALUE;

    @Override
    public int hashCode() {
        return new HashCodeBuilder(47, 181).
                append(defaultValue).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof ChildrenAssetKey) {
                ChildrenAssetKey rhs = (ChildrenAssetKey) obj;
                result = new EqualsBuilder().
                        append(defaultValue, rhs.defaultValue).
                        isEquals();
            }
        }
        return result;
    }
}
