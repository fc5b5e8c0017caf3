package solvers;

import constraints.Activity;
import constraints.Constraint;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Scheduler drawing random schedules and keeping one that satisfies the given constraints.
 *
 */
public class RandomScheduler {
	/**
	 * Source of randomness for all draws, so that a seed replays a run.
	 */
	private final Random random;

	/**
	 * Constructor.
	 * @param random the source of randomness for all draws.
	 */
	public RandomScheduler(Random random) {
		this.random = random;
	}

	/**
	 * Draws up to nbDraws schedules, each giving every activity a date drawn uniformly in [minDate, maxDate].
	 * @param activities the activities to schedule.
	 * @param constraints the constraints the schedule should satisfy.
	 * @param minDate the earliest date allowed.
	 * @param maxDate the latest date allowed.
	 * @param nbDraws the maximum number of schedules drawn.
	 * @return the first schedule drawn that satisfies all constraints or, if none does, the first one that satisfies the most constraints.
	 */
	public Map<Activity, Integer> generateSchedule(Set<Activity> activities, Set<Constraint> constraints, int minDate, int maxDate, int nbDraws) {
		Map<Activity, Integer> bestSchedule = null;
		long bestNbSatisfied = -1;
		for(int draw = 0;draw < nbDraws && bestNbSatisfied < constraints.size();draw++) {
			Map<Activity, Integer> schedule = new HashMap<>();
			for(Activity a: activities) {
				schedule.put(a, minDate + this.random.nextInt(maxDate - minDate + 1));
			}
			long nbSatisfied = constraints.stream().filter(c -> c.isSatisfied(schedule)).count();
			if(nbSatisfied > bestNbSatisfied) {
				bestSchedule = schedule;
				bestNbSatisfied = nbSatisfied;
			}
		}
		return bestSchedule;
	}
}
