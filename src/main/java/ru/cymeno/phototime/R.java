package ru.cymeno.phototime;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_bg = 0x7f07007c;

    public static int ic_fg = 0x7f070083;

    public static int ic_mono = 0x7f070084;
  }

  public static final class font {
    private font() {}

    public static int caveat = 0x7f080000;

    public static int manrope = 0x7f080001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class plurals {
    private plurals() {}

    public static int photos = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int add_demo = 0x7f10001b;

    public static int ads_note = 0x7f10001c;

    public static int all = 0x7f10001d;

    public static int app_name = 0x7f10001f;

    public static int back = 0x7f100021;

    public static int cancel = 0x7f100029;

    public static int caption_hint = 0x7f10002a;

    public static int choose_more = 0x7f10002b;

    public static int demo_tag = 0x7f100074;

    public static int dynamic_colors = 0x7f100076;

    public static int empty_filter = 0x7f100077;

    public static int empty_none = 0x7f100078;

    public static int filter_hint = 0x7f100079;

    public static int filter_title = 0x7f10007a;

    public static int idx_once = 0x7f10007b;

    public static int idx_progress = 0x7f10007c;

    public static int idx_title = 0x7f10007d;

    public static int lang_system = 0x7f100080;

    public static int language = 0x7f100081;

    public static int load_demo = 0x7f100082;

    public static int menu = 0x7f1000c3;

    public static int no_location_access = 0x7f1000e9;

    public static int open_failed = 0x7f1000eb;

    public static int open_settings = 0x7f1000ec;

    public static int partial_access = 0x7f1000ed;

    public static int perm_demo = 0x7f1000ee;

    public static int perm_denied = 0x7f1000ef;

    public static int perm_f_places = 0x7f1000f0;

    public static int perm_f_private = 0x7f1000f1;

    public static int perm_f_ratings = 0x7f1000f2;

    public static int perm_f_years = 0x7f1000f3;

    public static int perm_grant = 0x7f1000f4;

    public static int perm_note = 0x7f1000f5;

    public static int perm_title = 0x7f1000f6;

    public static int photos_section = 0x7f1000f7;

    public static int polaroid = 0x7f1000f8;

    public static int polaroid_title = 0x7f1000f9;

    public static int privacy_note = 0x7f1000fa;

    public static int rated_label = 0x7f1000fd;

    public static int rating_n = 0x7f1000fe;

    public static int remove_demo = 0x7f1000ff;

    public static int rescan = 0x7f100100;

    public static int reset_filters = 0x7f100101;

    public static int reset_index = 0x7f100102;

    public static int save = 0x7f100103;

    public static int save_failed = 0x7f100104;

    public static int saved_to = 0x7f100105;

    public static int share = 0x7f100108;

    public static int share_card = 0x7f100109;

    public static int show_all = 0x7f10010a;

    public static int theme = 0x7f100113;

    public static int theme_dark = 0x7f100114;

    public static int theme_light = 0x7f100115;

    public static int theme_system = 0x7f100116;

    public static int year = 0x7f10011d;
  }

  public static final class style {
    private style() {}

    public static int Theme_PhotoTime = 0x7f110128;
  }

  public static final class xml {
    private xml() {}

    public static int _generated_res_locale_config = 0x7f130000;

    public static int file_paths = 0x7f130002;
  }

  public static final class color {
    private color() {}

    public static int bg = 0x7f050021;
  }
}
