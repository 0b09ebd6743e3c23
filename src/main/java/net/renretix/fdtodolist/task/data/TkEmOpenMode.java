package net.renretix.fdtodolist.task.data;

/**
 * How a task screen is opened: New for a task not yet saved, View for one read from the database.
 * getMode() is the int the screens put in their bundles ("openmode", "open_mode").
 */
public enum TkEmOpenMode {
	New(0),
	View(1);

	private final int mode;

	private TkEmOpenMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public static TkEmOpenMode getMyEnum(Class<TkEmOpenMode> enumClass, int mode) {
		for (TkEmOpenMode item : enumClass.getEnumConstants()) {
			if (item.getMode() == mode) {
				return item;
			}
		}
		return null;
	}
}
