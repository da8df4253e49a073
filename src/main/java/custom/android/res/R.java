package custom.android.res;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_background = 0x7f08008d;
    public static final int ic_launcher_foreground = 0x7f08008e;
    public static final int ic_stat_ic_notification = 0x7f08008f;
    public static final int my_cursor = 0x7f0800ce;
    public static final int pushicon = 0x7f0800db;
    public static final int sdk_logo = 0x7f0800de;
  }

  public static final class string {
    private string() {}

    public static final int HG_FACEBOOk_ID = 0x7f100005;
    public static final int HG_GAME_ID = 0x7f100006;
    public static final int HG_PRODUCT_CODE = 0x7f100007;
    public static final int HG_PRODUCT_ID = 0x7f100008;
    public static final int HG_PRODUCT_KEY = 0x7f100009;
    public static final int HG_SERVERURL = 0x7f10000a;
    public static final int app_flyers_app_id = 0x7f100026;
    public static final int app_name = 0x7f100027;
    public static final int facebook_app_id = 0x7f100052;
    public static final int facebook_client_token = 0x7f100053;
    public static final int fb_login_protocol_scheme = 0x7f100054;
    public static final int game_view_content_description = 0x7f100057;
    public static final int google_token = 0x7f10005d;
    public static final int line_channel_id = 0x7f1000d5;
    public static final int twitter_appKey = 0x7f10010d;
    public static final int twitter_appSecret = 0x7f10010e;
  }

  public static final class style {
    private style() {}

    public static final int HaruAppTheme = 0x7f1100ab;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f130003;
  }
}
