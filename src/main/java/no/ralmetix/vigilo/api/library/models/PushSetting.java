/*
 * Pairs a push setting type with an on/off value. PushSettingBuilder requires the type and sets
 * the value optionally before build() copies both into a new instance.
 */
package no.ralmetix.vigilo.api.library.models;

import no.ralmetix.vigilo.api.library.models.enums.PushSettingType;

public class PushSetting {

    private PushSettingType type;
    private boolean value;

    public PushSetting(PushSettingBuilder builder) {
        this.type = builder.type;
        // value is false when the builder's value(...) was never called, so an unset setting reads
        // as off.
        this.value = builder.value;
    }

    public PushSettingType getType() {
        return type;
    }

    public void setType(PushSettingType type) {
        this.type = type;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public static class PushSettingBuilder {

        private final PushSettingType type;
        private boolean value;

        public PushSettingBuilder(PushSettingType type) {
            this.type = type;
        }

        public PushSettingBuilder value(boolean value) {
            this.value = value;
            return this;
        }

        public PushSetting build() {
            return new PushSetting(this);
        }

    }

}
