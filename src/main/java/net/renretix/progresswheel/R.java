package net.renretix.progresswheel;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int bgcolor = 2130772027;
		public static final int rimcolor1 = 2130772335;
		public static final int rimcolor2 = 2130772336;
		public static final int rimcolor3 = 2130772337;
		public static final int rimcolor4 = 2130772338;
		public static final int rimgap = 2130772339;
		public static final int rimwidth = 2130772340;
		public static final int spinspeed = 2130772369;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 2131623941;
		public static final int AppTheme = 2131623943;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] FDProgress = { 2130772027, 2130772335,
				2130772336, 2130772337, 2130772338, 2130772339, 2130772340,
				2130772369 };
		public static final int FDProgress_bgcolor = 0;
		public static final int FDProgress_rimcolor1 = 1;
		public static final int FDProgress_rimcolor2 = 2;
		public static final int FDProgress_rimcolor3 = 3;
		public static final int FDProgress_rimcolor4 = 4;
		public static final int FDProgress_rimgap = 5;
		public static final int FDProgress_rimwidth = 6;
		public static final int FDProgress_spinspeed = 7;
	}
}
