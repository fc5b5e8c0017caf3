package constraints;

/**
 * An activity to schedule, known by its name.
 *
 */
public class Activity {
	/**
	 * Name of the activity, shown when the activity is printed.
	 */
	private final String name;

	/**
	 * Duration of the activity.
	 */
	private final int duration;

	/**
	 * Constructor.
	 * @param name the name of the activity.
	 * @param duration the duration of the activity.
	 */
	public Activity(String name, int duration) {
		this.name = name;
		this.duration = duration;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
