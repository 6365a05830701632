package jp.weltebex.kitabeforeafter;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int ic_action_search = 2130837504;
		public static final int ic_launcher = 2130837505;
	}

	public static final class id {
		public static final int IDBT_CAMERA = 2131165189;
		public static final int IDBT_PICSEL0 = 2131165184;
		public static final int IDBT_PICSEL1 = 2131165186;
		public static final int IDBT_QUIT = 2131165188;
		public static final int IDBT_SETTING = 2131165190;
		public static final int IDBT_SET_RETURN = 2131165206;
		public static final int IDBT_SET_UPDATE = 2131165204;
		public static final int IDIMG_PIC0 = 2131165185;
		public static final int IDIMG_PIC1 = 2131165187;
		public static final int IDSPN_SET_PINCH = 2131165201;
		public static final int IDSPN_SET_RESIZE = 2131165195;
		public static final int IDSPN_SET_REVOL = 2131165198;
		public static final int IDST_SET_ABOUT1 = 2131165191;
		public static final int IDST_SET_ABOUT2 = 2131165192;
		public static final int IDST_SET_MSG = 2131165205;
		public static final int menu_settings = 2131165207;
		public static final int tableRow1 = 2131165193;
		public static final int tableRow2 = 2131165196;
		public static final int tableRow3 = 2131165199;
		public static final int tableRow4 = 2131165202;
		public static final int textView1 = 2131165194;
		public static final int textView2 = 2131165197;
		public static final int textView3 = 2131165200;
		public static final int textView4 = 2131165203;
	}

	public static final class layout {
		public static final int main = 2130903040;
		public static final int setting = 2130903041;
	}

	public static final class menu {
		public static final int main = 2131099648;
	}

	public static final class string {
		public static final int app_name = 2130968576;
		public static final int menu_settings = 2130968577;
		public static final int title_activity_main = 2130968578;
	}

	public static final class style {
		public static final int AppTheme = 2131034112;
	}
}
