package com.norvitia.lib.tagview.widget;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int debugDraw = 2130772094;
		public static final int horizontalSpacing = 2130772163;
		public static final int layout_horizontalSpacing = 2130772238;
		public static final int layout_newLine = 2130772241;
		public static final int layout_verticalSpacing = 2130772243;
		public static final int orientation = 2130772278;
		public static final int verticalSpacing = 2130772444;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int activity_horizontal_margin = 2131099723;
		public static final int activity_vertical_margin = 2131099724;
		public static final int common_margin = 2131099732;
		public static final int common_margin_10 = 2131099733;
		public static final int tag_corner_radius = 2131099886;
		public static final int tag_horizontal_spacing = 2131099887;
		public static final int tag_topbottome_margin = 2131099888;
		public static final int tag_vertical_spacing = 2131099889;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int tag_bg = 2131165669;
		public static final int forum_tag_close = 2131165349;
		public static final int tag_checked_normal = 2131165670;
		public static final int tag_checked_pressed = 2131165671;
		public static final int tag_normal = 2131165672;
		public static final int tag_pressed = 2131165673;
	}

	public static final class id {
		private id() {
		}

		public static final int horizontal = 2131231105;
		public static final int vertical = 2131231572;
	}

	public static final class layout {
		private layout() {
		}

		public static final int tag = 2131362016;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] FlowLayout = { 2130772094, 2130772163,
				2130772278, 2130772444 };
		public static final int[] FlowLayout_LayoutParams = { 2130772238,
				2130772241, 2130772243 };
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 0;
		public static final int FlowLayout_LayoutParams_layout_newLine = 1;
		public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
		public static final int FlowLayout_debugDraw = 0;
		public static final int FlowLayout_horizontalSpacing = 1;
		public static final int FlowLayout_orientation = 2;
		public static final int FlowLayout_verticalSpacing = 3;
	}
}
