package com.nordanix.disneygame.resources;

/**
 * Wrapper class for local resource ids.
 */
public final class R
{
	private R() {}

	public static final class bool {
		public static final int com_appboy_push_deep_link_back_stack_activity_enabled = 0x7f050002;

		private bool() {}
	}
	public static final class drawable {
		public static final int com_appboy_push_small_notification_icon = 0x7f0800f6;
		public static final int small_icon = 0x7f080230;

		private drawable() {}
	}
	public static final class string {
		public static final int app_id = 0x7f12006f;
		public static final int app_name = 0x7f120070;

		private string() {}
	}
	public static final class xml {
		public static final int network_security_config = 0x7f150001;

		private xml() {}
	}
}
