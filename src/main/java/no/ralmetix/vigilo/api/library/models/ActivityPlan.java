/*
 * Builds an activity entry for a day plan period. It copies a name and description from
 * ActivityPlanBuilder into the fields inherited from BaseItemPlan, and either is null when its
 * setter was not called.
 */
package no.ralmetix.vigilo.api.library.models;

public class ActivityPlan extends BaseItemPlan {

    public ActivityPlan(ActivityPlanBuilder builder) {
        this.name = builder.name;
        this.description = builder.description;
    }

    public static class ActivityPlanBuilder {

        private String name;
        private String description;

        public ActivityPlanBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ActivityPlanBuilder description(String description) {
            this.description = description;
            return this;
        }

        public ActivityPlan build() {
            return new ActivityPlan(this);
        }

    }

}
