package constraints;

import java.util.Map;
import java.util.Set;

/**
 * A constraint over some activities, satisfied or not by a schedule.
 *
 */
public interface Constraint {
	/**
	 * Gives the activities the constraint is about.
	 * @return the activities the constraint is about.
	 */
	Set<Activity> getActivities();

	/**
	 * Tells whether a schedule satisfies the constraint.
	 * @param scheduledActivities the schedule, mapping each activity to its start date.
	 * @return true if the schedule satisfies the constraint, false otherwise.
	 */
	boolean isSatisfied(Map<Activity, Integer> scheduledActivities);
}
