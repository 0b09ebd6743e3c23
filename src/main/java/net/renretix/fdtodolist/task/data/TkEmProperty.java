package net.renretix.fdtodolist.task.data;

/**
 * The task property a bar or button opens. The bars carry it as their view tag; getVal() is the
 * request code the task editor starts the property's screen with.
 */
public enum TkEmProperty {
	Default(0),
	TimeBar(1),
	AlertBar(2),
	ProjectBar(3),
	TagBar(4),
	PositionBar(5),
	ViewPosition(6),
	WeightBar(7),
	MemberBar(8),
	ViewMember(9),
	RemarkBar(10),
	ReviewBar(11),
	AddSubTask(12),
	AddComment(13),
	ViewComment(14);

	private final int val;

	private TkEmProperty(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}
}
