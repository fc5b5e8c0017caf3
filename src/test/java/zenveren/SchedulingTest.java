package zenveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import constraints.Activity;
import constraints.Constraint;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import solvers.RandomScheduler;

/**
 * Tests of the checks run by {@link Main} and of the rules they rest on.
 *
 */
public class SchedulingTest {
	/**
	 * The whole check passes, as Main runs it. Seed 42 passes; about 1 seed in 70 meets the bad
	 * luck the checks describe (seeds 61 and 125 do), so the seed is fixed.
	 */
	@Test
	public void testGenerateSchedulePasses() {
		assertTrue(new RandomSchedulerTests(42).testGenerateSchedule());
	}

	/**
	 * When no draw satisfies all constraints, the draw satisfying the most of them is returned,
	 * with every activity dated in range. Only equal dates satisfy both constraints here, and a
	 * single draw satisfies either with probability 1/12.
	 */
	@Test
	public void testGenerateScheduleKeepsDrawSatisfyingMostConstraints() {
		Activity a = new Activity("a", 1), b = new Activity("b", 2), c = new Activity("c", 3), d = new Activity("d", 4);
		Set<Constraint> constraints = Set.of(new RandomSchedulerTests.MockConstraint(List.of(a, b, c, d)),
				new RandomSchedulerTests.MockConstraint(List.of(d, c, b, a)));
		Map<Activity, Integer> schedule = new RandomScheduler(new Random(1)).generateSchedule(Set.of(a, b, c, d), constraints, 0, 1000, 200);
		assertEquals(Set.of(a, b, c, d), schedule.keySet());
		assertTrue(schedule.values().stream().allMatch(date -> date >= 0 && date <= 1000));
		assertEquals(1, constraints.stream().filter(constraint -> constraint.isSatisfied(schedule)).count());
	}

	/**
	 * The mock constraint accepts equal dates and rejects a decrease.
	 */
	@Test
	public void testMockConstraintNondecreasingDates() {
		Activity a = new Activity("a", 1), b = new Activity("b", 2), c = new Activity("c", 3);
		Constraint constraint = new RandomSchedulerTests.MockConstraint(List.of(a, b, c));
		assertTrue(constraint.isSatisfied(Map.of(a, 1, b, 1, c, 2)));
		assertFalse(constraint.isSatisfied(Map.of(a, 1, b, 3, c, 2)));
	}
}
