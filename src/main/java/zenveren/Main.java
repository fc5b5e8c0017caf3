package zenveren;

/**
 * Start of the program: runs the tests of the RandomScheduler class.
 *
 */
public class Main {
	/**
	 * Runs {@link RandomSchedulerTests#testGenerateSchedule()} and exits with status 0 if all tests passed, 1 otherwise.
	 * @param args an optional seed, to replay the run that printed it; with none, a fresh seed is drawn.
	 */
	public static void main(String[] args) {
		RandomSchedulerTests tests = args.length == 0 ? new RandomSchedulerTests() : new RandomSchedulerTests(Long.parseLong(args[0]));
		System.exit(tests.testGenerateSchedule() ? 0 : 1);
	}
}
