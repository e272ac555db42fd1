/*
 * Pairs a push setting type with an integer count. PushCounterBuilder requires the type and sets
 * the count optionally, and build() copies both into a new instance.
 */
package no.ralmetix.vigilo.api.library.models;

import java.io.Serializable;

import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;

public class PushCounter implements Serializable {

    private PushSettingType type;
    private int count;

    public PushCounter(PushCounterBuilder builder) {
        this.type = builder.type;
        // count is 0 when the builder's count(...) was not called, since a primitive int defaults
        // to zero.
        this.count = builder.count;
    }

    public PushSettingType getType() {
        return type;
    }

    public void setType(PushSettingType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static class PushCounterBuilder {

        private final PushSettingType type;
        private int count;

        public PushCounterBuilder(PushSettingType type) {
            this.type = type;
        }

        /**
         * Any int is accepted, including negatives.
         */
        public PushCounterBuilder count(int count) {
            this.count = count;
            return this;
        }

        public PushCounter build() {
            return new PushCounter(this);
        }

    }

}
