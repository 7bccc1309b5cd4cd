package com.galmefen.allowanceinquery;

public final class R {
    public static final class anim {
        public static final int progress_anim=0x7f040000;
    }
    public static final class array {
        public static final int allowance_types=0x7f050001;
        public static final int cities=0x7f050007;
        public static final int corn_types=0x7f050005;
        public static final int crop_types=0x7f050002;
        public static final int provinces=0x7f050006;
        public static final int rice_types=0x7f050003;
        public static final int wheat_types=0x7f050004;
        public static final int years=0x7f050000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int background_layout=0x7f020000;
        public static final int background_tabmask=0x7f020001;
        public static final int background_toolbar=0x7f020002;
        public static final int button_calculation_background=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int icon_allowance=0x7f020006;
        public static final int icon_area=0x7f020007;
        public static final int icon_arrow=0x7f020008;
        public static final int icon_leaf=0x7f020009;
        public static final int icon_localize=0x7f02000a;
        public static final int icon_location=0x7f02000b;
        public static final int icon_policy=0x7f02000c;
        public static final int icon_tabbutton_mask=0x7f02000d;
        public static final int progress_circle_color=0x7f02000e;
        public static final int progress_icon=0x7f02000f;
        public static final int splash_screen=0x7f020010;
        public static final int titlebox=0x7f020011;
    }
    public static final class id {
        public static final int acreAllowance=0x7f0a0019;
        public static final int action_settings=0x7f0a002b;
        public static final int activityTitle=0x7f0a0000;
        public static final int back=0x7f0a000e;
        public static final int buttonCalculation=0x7f0a0015;
        public static final int buttonEnter=0x7f0a0023;
        public static final int buttonGeolocation=0x7f0a0025;
        public static final int buttonPolicy1=0x7f0a0027;
        public static final int buttonPolicy2=0x7f0a0026;
        public static final int calculationButton=0x7f0a0006;
        public static final int calculationTab=0x7f0a0005;
        public static final int combinedAllowance=0x7f0a001d;
        public static final int cropTypeSpinner=0x7f0a0011;
        public static final int editTextArea=0x7f0a0014;
        public static final int editTextCounty=0x7f0a0022;
        public static final int fragment_container=0x7f0a000b;
        public static final int geolocationButton=0x7f0a000a;
        public static final int geolocationTab=0x7f0a0009;
        public static final int grainAllowance=0x7f0a001b;
        public static final int imageView1=0x7f0a0002;
        public static final int img=0x7f0a002a;
        public static final int linearLayout1=0x7f0a0013;
        public static final int linearLayout2=0x7f0a000f;
        public static final int listView=0x7f0a0028;
        public static final int policyButton=0x7f0a0008;
        public static final int policyTab=0x7f0a0007;
        public static final int progressBar_locating=0x7f0a0024;
        public static final int spinner_city=0x7f0a0021;
        public static final int spinner_province=0x7f0a0020;
        public static final int spinner_year=0x7f0a0010;
        public static final int tabButtonMask=0x7f0a000c;
        public static final int tabbar=0x7f0a0004;
        public static final int text1=0x7f0a0029;
        public static final int textView1=0x7f0a0016;
        public static final int textView2=0x7f0a0018;
        public static final int textView3=0x7f0a001c;
        public static final int textView4=0x7f0a001a;
        public static final int textView5=0x7f0a001e;
        public static final int textView_AllowancePlace=0x7f0a001f;
        public static final int textView_currentLocation=0x7f0a0003;
        public static final int totalAllowance=0x7f0a0017;
        public static final int typeSpecificSpinner=0x7f0a0012;
        public static final int webView=0x7f0a000d;
        public static final int zonePrompt=0x7f0a0001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_splash_screen=0x7f030001;
        public static final int browser=0x7f030002;
        public static final int calculation=0x7f030003;
        public static final int dialog_loading=0x7f030004;
        public static final int location=0x7f030005;
        public static final int policy=0x7f030006;
        public static final int policy_list_item=0x7f030007;
        public static final int progress_dialog=0x7f030008;
        public static final int spinner_item=0x7f030009;
    }
    public static final class menu {
        public static final int inquery_result=0x7f090000;
        public static final int splash_screen=0x7f090001;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int allowance_type_prompt=0x7f070003;
        public static final int app_name=0x7f070000;
        public static final int city_prompt=0x7f070008;
        public static final int crop_type_prompt=0x7f070005;
        public static final int crop_types_specific_prompt=0x7f070006;
        public static final int province_prompt=0x7f070007;
        public static final int query_years=0x7f070004;
        public static final int title_activity_splash_screen=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int ProgressBar_CircleColor=0x7f080003;
        public static final int ProgressDialogTheme=0x7f080002;
    }
}
