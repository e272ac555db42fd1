package no.ralmetix.vigilo.ui.library.definitions;

import no.ralmetix.vigilo.ui.library.models.enums.PlannerType;

/**
 * Makes a given fragment enable for swapping plan type.
 */
public interface ActionSwapEnabledFragment {
    /**
     * Called when an action is performed on the parent activity to swap plan type.
     * @param startPlannerType the planner type.
     */
    void onSwap(PlannerType startPlannerType);
}
