package com.velnezo.xy;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * The application ID (com.velnezo.xy).
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black=0x7f050021;

    public static final int ic_launcher_background=0x7f05006f;

    public static final int purple_200=0x7f0502ea;

    public static final int purple_500=0x7f0502eb;

    public static final int purple_700=0x7f0502ec;

    public static final int teal_200=0x7f0502f9;

    public static final int teal_700=0x7f0502fa;

    public static final int white=0x7f0502fd;

  }

  public static final class drawable {
    private drawable() {}

    public static final int bulkwhatsailogo=0x7f070082;

    public static final int ic_launcher_background=0x7f0700a7;

    public static final int ic_launcher_foreground=0x7f0700a8;

    public static final int internet_not_available=0x7f0700b2;

    public static final int logo=0x7f0700b3;

    public static final int logo_circle=0x7f0700b4;

    public static final int logo_modified=0x7f0700b5;

    public static final int logo_modified_new=0x7f0700b6;

    public static final int logo_modified_removebg_preview=0x7f0700b7;

  }

  public static final class id {
    private id() {}

    public static final int appNotInstalledTV=0x7f080053;

    public static final int internetText=0x7f0800eb;

    public static final int no_app_layout=0x7f080146;

    public static final int no_internet_layout=0x7f080147;

    public static final int webView=0x7f0801fc;

  }

  public static final class layout {
    private layout() {}

    public static final int activity_main=0x7f0b001c;

    public static final int activity_no_internet=0x7f0b001d;

    public static final int activity_splash=0x7f0b001e;

    public static final int application_not_installed=0x7f0b001f;

  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f0d0000;

    public static final int ic_launcher_foreground=0x7f0d0001;

    public static final int ic_launcher_round=0x7f0d0002;

  }

  public static final class string {
    private string() {}

    public static final int app_name=0x7f10001c;

    public static final int channel_description=0x7f10002b;

    public static final int default_web_client_id=0x7f100043;

    public static final int gcm_defaultSenderId=0x7f10004d;

    public static final int google_api_key=0x7f10004e;

    public static final int google_app_id=0x7f10004f;

    public static final int google_crash_reporting_api_key=0x7f100050;

    public static final int google_storage_bucket=0x7f100051;

    public static final int notification_channel=0x7f1000bc;

    public static final int onesignal_notification_accent_color=0x7f1000bf;

    public static final int project_id=0x7f1000c8;

  }

  public static final class style {
    private style() {}

    public static final int Theme_Xy=0x7f11026d;

  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f130000;

    public static final int data_extraction_rules=0x7f130001;

  }
}
