package zenveren;

import constraints.Activity;
import constraints.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import solvers.RandomScheduler;

import testutil.Util;

/**
 * This class contains tests for the RandomScheduler class.
 *
 */
public class RandomSchedulerTests {
	/**
	 * Upper bound (exclusive) of the number of activities used in tests.
	 */
	public static final int MAX_NB_ACTIVITIES = 10;

	/**
	 * Upper bound (exclusive) of the min dates tested.
	 */
	public static final int MAX_MIN_DATE = 10;

	/**
	 * Upper bound (exclusive) of the max dates tested.
	 */
	public static final int MAX_MAX_DATE = 100;

	/**
	 * Minimum and maximum dates are incremented by this value at each step.
	 */
	public static final int DATE_INCREMENT = 5;
	
	/**
	 * The minimum number of draws tested in {@link #testNoConstraint()} is 1
	 * and is incremented by {@link #NB_DRAWS_INCREMENT} at each step while below
	 * {@link #MAX_NB_DRAWS}.
	 */
	public static final int MAX_NB_DRAWS = 101;
	
	/**
	 * Number of draws is incremented by this value at each step.
	 */
	public static final int NB_DRAWS_INCREMENT = 10;
	
	/**
	 * Local source of randomness for draws, passed to the solver being tested.
	 */
	protected final Random random;
	
	/**
	 * <p>
	 * Constraint mock object.
	 * </p>
	 * <p>
	 * Used in tests for RandomScheduler: constraints are satisfied when
	 * activities are scheduled at nondecreasing dates.
	 * </p>
	 *
	 */
	static class MockConstraint implements Constraint {
		/**
		 * Activities over which the constraint is satisfied.
		 * The constraint is satisfied when activities are scheduled in the order
		 * given by this list.
		 */
		private final List<Activity> activities;
		
		/**
		 * The list of activities in a set.
		 */
		private final Set<Activity> activitiesAsSet;
		
		/**
		 * Constructor.
		 * @param activities the activities over which the constraint is satisfied.
		 */
		public MockConstraint(List<Activity> activities) {
			this.activities = activities;
			// The set is built once so getActivities does not copy on each call. Duplicates in the
			// list collapse here but are still checked in list order.
			this.activitiesAsSet = new HashSet<>();
			this.activitiesAsSet.addAll(activities);
		}

		@Override
		public Set<Activity> getActivities() {
			return this.activitiesAsSet;
		}

		@Override
		public boolean isSatisfied(Map<Activity, Integer> scheduledActivities) {
			// A null previous date marks the first activity, which is never compared; an empty
			// activity list is therefore always satisfied.
			Integer previousDate = null;
			for(Activity a: this.activities) {
				// Unboxing throws a NullPointerException if the schedule lacks any activity of
				// this constraint, so callers must pass a schedule covering all of them.
				int date = scheduledActivities.get(a);
				if(previousDate != null && date < previousDate)
					return false;
				previousDate = date;
			}
			return true;
		}
		
		@Override
		public String toString() {
			return "Constraint over " + this.activities + " satisfied when these activities are scheduled at nondecreasing dates";
		}
	}
	
	/**
	 * Constructor.
	 * @param seed the seed to use in random draws.
	 */
	public RandomSchedulerTests(long seed) {
		// The seed is printed so that a failing run can be replayed by passing the same seed to
		// the other constructor.
		System.out.println("Information: RandomSchedulerTests instance initialised with seed " + seed);
		this.random = new Random(seed);
	}
	
	/**
	 * Constructor.
	 */
	public RandomSchedulerTests() {
		// Each instance gets a fresh seed, so runs differ unless a seed is given explicitly.
		this(new Random().nextLong());
	}
	
	/**
	 * Runs all tests for the generateSchedule method of the {@link RandomScheduler} class.
	 * @return true if all tests were passed, false if at least one test failed and displayed feedback on the test failures.
	 */
	public boolean testGenerateSchedule() {
		Util.log("RandomSchedulerTests", "testGenerateSchedule");
		boolean testPassed = true;
		// The && short-circuits, so once one test fails, the later ones are not run.
		testPassed = testPassed && testNoConstraint();
		testPassed = testPassed && testRange();
		testPassed = testPassed && testWithConstraints();
		return Util.result(testPassed);
	}
	
	/**
	 * Test range for scheduling dates: test that over repeated single-draw calls
	 * all dates found are in the allowed range, and in this range
	 * all possible dates can be found.
	 * @return true if all tests were passed, false if at least one test failed and displayed feedback on the test failures.
	 */
	public boolean testRange() {
		final int nbDraws = 1000;
		RandomScheduler scheduler = new RandomScheduler(this.random);
		for(int nbActivities = 1;nbActivities < MAX_NB_ACTIVITIES;nbActivities++) {
			for(int minDate = 0;minDate < MAX_MIN_DATE;minDate += DATE_INCREMENT) {
				// maxDate starts at minDate, so a single-date range is also tested. With minDate
				// 5, maxDate takes 5, 10, …, 95.
				for(int maxDate = minDate;maxDate < MAX_MAX_DATE;maxDate += DATE_INCREMENT) {
					List<Activity> activities = generateActivities(nbActivities);
					Set<Activity> activitiesSet = new HashSet<>();
					activitiesSet.addAll(activities);
					Set<Integer> allDatesEverFound = new HashSet<>();
					for(int draw = 0;draw < nbDraws;draw++) {
						allDatesEverFound.addAll(scheduler.generateSchedule(activitiesSet, Collections.emptySet(), minDate, maxDate, 1).values());
					}
					// The emptiness check must come first: Collections.min and Collections.max
					// throw on an empty collection.
					if(allDatesEverFound.isEmpty() || Collections.min(allDatesEverFound) < minDate || Collections.max(allDatesEverFound) > maxDate) {
						//at least one of the dates found in schedule were either above maxDate or below minDate, or no date was found at all
						System.out.println("Test failed: for activities " + activities + " and no constraint, minDate = " + minDate + " and maxDate=" + maxDate);
						System.out.println("   some dates were invalid: found activities scheduled at dates " + allDatesEverFound);
						return false;
					}
					// The range check above guarantees every found date lies in [minDate,
					// maxDate], so a size equal to the range width means every date was hit. For
					// minDate 5 and maxDate 20, that is 16 dates.
					if(allDatesEverFound.size() != maxDate - minDate + 1) { //there are some dates in [minDate,maxDate] we never find
						Set<Integer> datesNeverFound = new HashSet<>();
						for(int date = minDate;date <= maxDate;date++) {
							if(!allDatesEverFound.contains(date)) {
								datesNeverFound.add(date);
							}
						}
						// p is the share of the range that was found. For example, 14 of 16 dates
						// gives 0.875.
						double p = ((double) allDatesEverFound.size()) / (maxDate-minDate+1);
						
						System.out.println("Test failed: for activities " + activities + " and no constraint, minDate = " + minDate + " and maxDate = " + maxDate);
						System.out.println("   no activity was ever scheduled at any of dates " + datesNeverFound + " in " + nbDraws);
						System.out.println("   this might be bad luck with random draws, but the probability of " + nbDraws 
								+ " draws not finding any schedule assigning an activity to one of " + datesNeverFound + " was less than " + p + "^" + nbDraws + " ~ " + (Math.pow(p, nbDraws)));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Test {@link RandomScheduler#generateSchedule(Set, Set, int, int, int)} for
	 * various sets of activities with no constraints.
	 * <p>
	 * If some generated schedule has dates outside the allowed range or assigns dates to
	 * some activities but not others, this unit test fails and informs accordingly.
	 * </p>
	 * @return true if test passed, false if test failed and informative output was displayed garanteed to make it obvious there is an issue.
	 */
	public boolean testNoConstraint() {
		RandomScheduler scheduler = new RandomScheduler(this.random);
		// Unlike testRange, this starts at zero activities, so an empty activity set must yield an
		// empty schedule.
		for(int nbActivities = 0;nbActivities < MAX_NB_ACTIVITIES;nbActivities++) {
			for(int minDate = 0;minDate < MAX_MIN_DATE;minDate += DATE_INCREMENT) {
				// The loop variables change, so effectively final copies are needed for capture in
				// the lambda below.
				final int min = minDate;
				for(int maxDate = minDate;maxDate < MAX_MAX_DATE;maxDate += DATE_INCREMENT) {
					final int max = maxDate;
					// nbDraws takes the values 1, 11, 21, …, 91.
					for(int nbDraws = 1;nbDraws < MAX_NB_DRAWS;nbDraws += NB_DRAWS_INCREMENT) {
						List<Activity> activities = generateActivities(nbActivities);
						Set<Activity> activitiesSet = new HashSet<>();
						activitiesSet.addAll(activities);
						Map<Activity,Integer> schedule = scheduler.generateSchedule(activitiesSet, Collections.emptySet(), minDate, maxDate, nbDraws);
						if(!schedule.values().stream().allMatch(d -> {return d >= min && d <= max;} )) {
							System.out.println("Test failed: generateSchedule for activities " + activitiesSet 
									+ " scheduled activities out of allowed range [" + minDate + ", " + maxDate + "]: " + schedule);
							return false;
						}
						// Equality of key sets catches both missing activities and extra entries.
						if(!schedule.keySet().equals(activitiesSet)) {
							System.out.println("Test failed: generateSchedule for activities " + activitiesSet 
									+ " and no constraint returned schedule over wrong set of activities: " + schedule);
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 
	 * Test {@link RandomScheduler#generateSchedule(Set, Set, int, int, int)} for
	 * various sets of constraints for the same set of activities.
	 * <p>
	 * This unit test fails and displays informative feedback as soon as
	 * 	  <ol>
	 *		<li>a schedule generated by the tested method violates some constraint;</li>
	 * 		<li>a schedule generated by the tested method assigns dates outside
	 * 		allowed range;</li>
	 * 		<li>a schedule generated by the tested method does not assign dates to
	 * 		all activities.</li>
	 * 	  </ol>
	 * </p>
	 * @return true if test passed, false if test failed and some informative output was displayed to make it obvious there is an issue
	 */
	public boolean testWithConstraints() {
		final int nbActivities = 10;
		final int nbDraws = 1000;
		int[][] constraintsGroups = new int[][] {
			new int[] {1,2},
			new int[] {3,4,5},
			new int[] {1,2,7,8},
		};
		//constraintsGroups describes which activities are involved in satisfiable constraints
		//For each group i, a corresponding constraint is satisfied if activities are scheduled at nondecreasing dates in the order given by constraintsGroups[i]
		RandomScheduler scheduler = new RandomScheduler(this.random);
		// The bound is inclusive, so the run covers no constraint and then the first one, two and
		// three groups in turn.
		for(int nbConstraints = 0;nbConstraints <= constraintsGroups.length;nbConstraints++) {
			for(int minDate = 0;minDate < MAX_MIN_DATE;minDate += DATE_INCREMENT) {
				final int min = minDate;
				for(int maxDate = minDate;maxDate < MAX_MAX_DATE;maxDate += DATE_INCREMENT) {
					final int max = maxDate;
					// Activities are rebuilt on each iteration, so constraints always refer to the
					// same objects as activitiesSet.
					List<Activity> activities = generateActivities(nbActivities);
					Set<Activity> activitiesSet = new HashSet<>();
					activitiesSet.addAll(activities);
					Set<Constraint> constraints = new HashSet<>();
					Set<Activity> allActivitiesInAConstraint = new HashSet<>();
					for(int constraintNb = 0;constraintNb < nbConstraints;constraintNb++) {
						List<Activity> orderedActivitiesInConstraint = new ArrayList<>();
						for(int i : constraintsGroups[constraintNb]) {
							// Group entries are 1-based activity numbers. They must not exceed
							// nbActivities, which is 10 here; the largest used is 8.
							orderedActivitiesInConstraint.add(activities.get(i-1));
						}
						constraints.add(new MockConstraint(orderedActivitiesInConstraint));
						allActivitiesInAConstraint.addAll(orderedActivitiesInConstraint);
					}
					Map<Activity,Integer> schedule = scheduler.generateSchedule(activitiesSet, constraints, minDate, maxDate, nbDraws);
					if(!schedule.values().stream().allMatch(d -> {return d >= min && d <= max;} )) { //first check: all dates are within allowed range
						System.out.println("Test failed: for activities " + activities + " and constraints:");
						for(Constraint c: constraints) {
							System.out.println("  - " + c);
						}
						System.out.println("-> generateSchedule scheduled activities out of allowed range [" + minDate + ", " + maxDate + "]: " + schedule);
						return false;
					}
					if(!schedule.keySet().equals(activitiesSet)) { //well formedness: planning covers all activities
						System.out.println("Test failed: for activities " + activities + " and constraints:");
						for(Constraint c: constraints) {
							System.out.println("  - " + c);
						}
						System.out.println("-> generateSchedule returned schedule over wrong set of activities: " + schedule);
						return false;
					}
					for(Constraint c: constraints) {
						if(!c.isSatisfied(schedule)) { //check that returned schedule satisfies all constraints
							System.out.println("Test failed: for activities " + activities + ", " + nbDraws + " random draws, and constraints:");
							double p = 1;
							for(Constraint c2: constraints) {
								System.out.println("  - " + c2);
								// The product uses the activity count of each constraint. For
								// group sizes 2, 3 and 4, p is 1/(2·6·24) = 1/288.
								p /= factorial(c2.getActivities().size());
							}
							System.out.println("-> generateSchedule returned schedule: " + schedule);
							System.out.println("   this schedule does not satisfy " + c);
							double q = 1-p;
							System.out.println("   this might be bad luck with random draws, but the probability of " + nbDraws 
									+ " draws not finding any schedule satisfying all constraints was less than " + q + "^" + nbDraws + " ~ " + (Math.pow(q, nbDraws)));
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Generates a list of activities with names "a1","a2",...,"a[nbActivities]", each built with its number as second argument.
	 * @param nbActivities the number of activities to generate.
	 */
	private List<Activity> generateActivities(int nbActivities) {
		List<Activity> activities = new ArrayList<>();
		for(int i=1;i<=nbActivities;i++) {
			// Numbering starts at 1 to match the 1-based entries of constraintsGroups in
			// testWithConstraints.
			activities.add(new Activity("a" + i, i));
		}
		return activities;
	}
	
	/**
	 * Compute n!.
	 * @param n argument of factorial function
	 * @return n!
	 */
	private static long factorial(int n) {
	    // For n ≤ 1 the result is 1. A long holds n! only up to n = 20; here n is at most 4.
	    long f = 1;
	    for(int i=2;i<=n;i++) {
	    	f *= i;
	    }
	    return f; 
	}
}
