package cn.calvafen.baipu;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int icon_ink=0x7f020004;
    public static int jade=0x7f020005;
    public static int paper=0x7f020008;
  }

  public static final class drawable {
    private drawable() {}

    public static int baipu_artifact_tide_mirror_v1=0x7f040000;
    public static int baipu_journey_qinggeng_v1=0x7f040001;
    public static int baipu_journey_sangluo_v1=0x7f040002;
    public static int baipu_npc_cen_zhaoyu_v1=0x7f040003;
    public static int baipu_npc_jiang_wangjin_v1=0x7f040004;
    public static int baipu_npc_shen_yanhui_v1=0x7f040005;
    public static int baipu_npc_zhu_qingluo_v1=0x7f040006;
    public static int baipu_route_marsh_v1=0x7f040007;
    public static int baipu_route_mountain_v1=0x7f040008;
    public static int baipu_route_reeds_v1=0x7f040009;
    public static int baipu_story_fallen_star_v1=0x7f04000a;
    public static int baipu_story_fox_lantern_v1=0x7f04000b;
    public static int baipu_story_paper_river_v1=0x7f04000c;
    public static int baipu_story_sunken_bell_v1=0x7f04000d;
    public static int baipu_title_hero_v1=0x7f04000e;
    public static int ic_launcher_foreground=0x7f040015;
    public static int ic_launcher_monochrome=0x7f040016;
    public static int xiantu_baipu_app_icon_v1=0x7f040024;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f080000;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f090003;
  }

  public static final class style {
    private style() {}

    public static int Theme_Baipu=0x7f0a0009;
  }
}
