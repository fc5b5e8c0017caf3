package testutil;

/**
 * Helpers for console tests: they print which test runs and how it ended.
 *
 */
public class Util {
	/**
	 * Prints one line naming the class and method under test.
	 * @param className the name of the class under test.
	 * @param methodName the name of the method under test.
	 */
	public static void log(String className, String methodName) {
		System.out.println("Testing " + className + "." + methodName);
	}

	/**
	 * Prints one line saying whether the tests passed.
	 * @param passed true if all tests were passed.
	 * @return passed, unchanged.
	 */
	public static boolean result(boolean passed) {
		System.out.println(passed ? "All tests passed" : "Some tests failed");
		return passed;
	}
}
