/*
 * Derives system and child lists from the children held by VigiloAPIManager or from a caller's
 * list, matching systems by id only. The list builders gather each child's systems, keep the first
 * system seen per id and sort by name, case-insensitively and in descending order. Other helpers
 * find the children in a system and check whether selected systems and children fit together.
 */
package no.ralmetix.vigilo.api.library.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.System;

public class SystemsHelper {


    /**
     * Deduplicates by scanning the list built so far, so the first system met for an id wins.
     * Negating compareToIgnoreCase reverses the order: alpha, Beta, gamma come out as gamma, Beta,
     * alpha.
     */
    public static ArrayList<System> availableSystems() {
        ArrayList<System> availableSystems = new ArrayList<System>();

        for(Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
            for(System system : child.getSystems()) {

                boolean shouldAdd = true;

                for (System alreadyAdded : availableSystems) {
                    if(alreadyAdded.getId() == system.getId()) {
                        shouldAdd = false;
                    }
                }

                if(shouldAdd) {
                    availableSystems.add(system);
                }
            }
        }

        Collections.sort(availableSystems, new Comparator<System>() {
            @Override
            public int compare(System lhs, System rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName()) * -1;
            }
        });

        return availableSystems;
    }

    /**
     * Ids keep the descending-name order of availableSystems().
     */
    public static ArrayList<Integer> availableSystemIdentifiers() {
        ArrayList<System> availableSystems = availableSystems();
        ArrayList<Integer> identifiers = new ArrayList<Integer>();

        for(System system : availableSystems) {
            identifiers.add(system.getId());
        }

        return identifiers;
    }

    /**
     * The break adds each child once, even when it lists the id twice.
     */
    public static ArrayList<Child> availableChildrenForSystemIdentifier(int systemIdentifier) {
        ArrayList<Child> availableChildren = new ArrayList<Child>();

        for(Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
            for(System system : child.getSystems()) {
                if(system.getId() == systemIdentifier) {
                    availableChildren.add(child);
                    break;
                }
            }
        }

        return availableChildren;
    }

    /**
     * Same dedupe and sort as availableSystems(), but only over children whose isSelected() is
     * true; with no selected child the result is empty.
     */
    public static ArrayList<System> filterSystems(ArrayList<Child> children) {
        ArrayList<System> availableSystems = new ArrayList<System>();

        for(Child child : children) {
            if(child.isSelected()) {
                for (System system : child.getSystems()) {

                    boolean shouldAdd = true;

                    for (System alreadyAdded : availableSystems) {
                        if (alreadyAdded.getId() == system.getId()) {
                            shouldAdd = false;
                        }
                    }

                    if (shouldAdd) {
                        availableSystems.add(system);
                    }
                }
            }
        }

        Collections.sort(availableSystems, new Comparator<System>() {
            @Override
            public int compare(System lhs, System rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName()) * -1;
            }
        });

        return availableSystems;
    }

    // Warns when some selected child does not belong to one of the selected systems.
    public static boolean shouldWarnSelection(ArrayList<System> selectedSystems, ArrayList<Child> selectedChildren) {
        for(System system : selectedSystems) {
            for (Child selected : selectedChildren) {
                boolean isIncluded = false;

                for (System selectedSystem : selected.getSystems()) {
                    if (selectedSystem.getId() == system.getId()) {
                        isIncluded = true;
                    }
                }

                if(!isIncluded) {
                    return true;
                }
            }
        }

        return false;
    }

    // Returns the first selected system that some selected child does not belong to, or null.
    public static System differentSystemForWarning(ArrayList<System> selectedSystems, ArrayList<Child> selectedChildren) {
        for(System system : selectedSystems) {
            for (Child selected : selectedChildren) {
                boolean isIncluded = false;

                for (System selectedSystem : selected.getSystems()) {
                    if (selectedSystem.getId() == system.getId()) {
                        isIncluded = true;
                    }
                }

                if(!isIncluded) {
                    return system;
                }
            }
        }

        return null;
    }

    /**
     * Keeps the order of selectedChildren, and the break adds each child at most once.
     */
    public static ArrayList<Child> childInSystem(System system, ArrayList<Child> selectedChildren) {
        ArrayList<Child> childInSystem = new ArrayList<Child>();

        for (Child selected : selectedChildren) {
            for (System selectedSystem : selected.getSystems()) {
                if (selectedSystem.getId() == system.getId()) {
                    childInSystem.add(selected);
                    break;
                }
            }
        }

        return childInSystem;
    }
}
