package com.valnenia.strefaparkowania;

public final class R {
    private R() {}

    public static final class anim {
        public static int blink = 2130968588;
        public static int enter_left = 2130968605;
        public static int enter_top_to_down = 2130968606;
        public static int exit = 2130968607;
        public static int pop_enter = 2130968612;
        public static int pop_exit = 2130968613;

        private anim() {}
    }

    public static final class array {
        public static int mapTypeValues = 2130903040;
        public static int mapTypes = 2130903041;
        public static int zone_values = 2130903042;
        public static int zones = 2130903043;

        private array() {}
    }

    public static final class attr {
        public static int msbp_interval = 2130772640;
        public static int msbp_maxValue = 2130772641;
        public static int msbp_measurementUnit = 2130772642;
        public static int msbp_minValue = 2130772643;
        public static int msbp_summary = 2130772644;
        public static int msbp_title = 2130772645;

        private attr() {}
    }

    public static final class bool {
        public static int animate_marker_default = 2131034114;
        public static int buildings_3d_visible_default = 2131034115;
        public static int dynamic_zone_load_default = 2131034117;
        public static int enable_reminder_led_default = 2131034118;
        public static int enable_reminder_vibrate_default = 2131034119;
        public static int follow_compass_default = 2131034120;
        public static int reminder_enabled_default = 2131034122;
        public static int show_parkometers_default = 2131034123;
        public static int traffic_enabled_default = 2131034124;

        private bool() {}
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int colorAccent = 2131099695;
        public static int colorBlack = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int colorSelection = 2131099699;
        public static int dialogaccent = 2131099749;
        public static int textViewOnMap = 2131099877;
        public static int text_color_secondary = 2131099878;
        public static int white = 2131099894;

        private color() {}
    }

    public static final class dimen {
        public static int ab_height = 2131165184;
        public static int ab_height_small = 2131165185;
        public static int activity_horizontal_margin = 2131165268;
        public static int activity_vertical_margin = 2131165269;
        public static int nav_header_height = 2131165575;
        public static int nav_header_vertical_spacing = 2131165576;

        private dimen() {}
    }

    public static final class drawable {
        public static int checkbox_blank_circle = 2131230817;
        public static int checkbox_blank_circle_black = 2131230818;
        public static int common_ic_googleplayservices = 2131230838;
        public static int gps_device = 2131230848;
        public static int ic_action_find_pin = 2131230849;
        public static int ic_action_find_pin_white = 2131230850;
        public static int ic_action_find_pin_white_32 = 2131230851;
        public static int ic_add_circle_outline_black_24dp = 2131230852;
        public static int ic_arrow_back_black_24dp = 2131230853;
        public static int ic_beenhere_black_24dp = 2131230855;
        public static int ic_delete_black_24dp = 2131230857;
        public static int ic_delete_white_24dp = 2131230858;
        public static int ic_directions_car_black_24dp = 2131230859;
        public static int ic_directions_car_white_24dp = 2131230860;
        public static int ic_directions_run_black_24dp = 2131230861;
        public static int ic_directions_run_white_24dp = 2131230862;
        public static int ic_domain_black_24dp = 2131230863;
        public static int ic_edit_white_24dp = 2131230864;
        public static int ic_explore_black_24dp = 2131230865;
        public static int ic_filter_hdr_black_24dp = 2131230866;
        public static int ic_gps_fixed_black_24dp = 2131230867;
        public static int ic_info_black_24dp = 2131230868;
        public static int ic_landscape_black_24dp = 2131230870;
        public static int ic_launcher_24dp = 2131230871;
        public static int ic_local_parking_black_24dp = 2131230872;
        public static int ic_local_parking_black_36dp = 2131230873;
        public static int ic_local_parking_black_48dp = 2131230874;
        public static int ic_location_on_black_24dp = 2131230875;
        public static int ic_map_black_24dp = 2131230876;
        public static int ic_mood_bad_black_24dp = 2131230877;
        public static int ic_mood_black_24dp = 2131230878;
        public static int ic_notifications_black_24dp = 2131230883;
        public static int ic_parking_sign = 2131230884;
        public static int ic_person_black_24dp = 2131230885;
        public static int ic_person_pin_circle_black_24dp = 2131230886;
        public static int ic_remove_circle_outline_black_24dp = 2131230887;
        public static int ic_room_black_24dp = 2131230888;
        public static int ic_satellite_black_24dp = 2131230889;
        public static int ic_settings_black_24dp = 2131230890;
        public static int ic_sync_black_24dp = 2131230891;
        public static int ic_tag_faces_black_24dp = 2131230892;
        public static int ic_terrain_black_24dp = 2131230893;
        public static int ic_traffic_black_24dp = 2131230894;
        public static int ic_update_black_24dp = 2131230895;
        public static int icon_cityparkapp = 2131230896;
        public static int icon_epark = 2131230897;
        public static int icon_flowbird = 2131230898;
        public static int icon_flowbird_sm = 2131230899;
        public static int icon_mobilet = 2131230900;
        public static int icon_mobilet_sm = 2131230901;
        public static int icon_mobiparking = 2131230902;
        public static int icon_mpay = 2131230903;
        public static int icon_pango = 2131230904;
        public static int icon_skycash = 2131230905;
        public static int icon_skycash_sm = 2131230906;
        public static int logo = 2131230907;
        public static int osm_lineart = 2131230941;
        public static int parkometer = 2131230942;
        public static int parkometer_cluster = 2131230943;
        public static int rounded_corner = 2131230949;
        public static int side_nav_bar = 2131230950;
        public static int timer_000 = 2131230952;
        public static int timer_008 = 2131230953;
        public static int timer_017 = 2131230954;
        public static int timer_025 = 2131230955;
        public static int timer_033 = 2131230956;
        public static int timer_042 = 2131230957;
        public static int timer_050 = 2131230958;
        public static int timer_058 = 2131230959;
        public static int timer_067 = 2131230960;
        public static int timer_075 = 2131230961;
        public static int timer_083 = 2131230962;
        public static int timer_092 = 2131230963;
        public static int timer_100 = 2131230964;

        private drawable() {}
    }

    public static final class id {
        public static int action_change_map_type = 2131296311;
        public static int buttonBar = 2131296353;
        public static int content_for_center = 2131296384;
        public static int content_for_snack = 2131296385;
        public static int dateRange = 2131296394;
        public static int dateRangeInfo = 2131296395;
        public static int drawerLayout = 2131296422;
        public static int edit_expiry_timer = 2131296427;
        public static int group_1 = 2131296458;
        public static int group_2 = 2131296459;
        public static int imageView = 2131296479;
        public static int inzone = 2131296483;
        public static int inzoneInfo = 2131296484;
        public static int item_detail_container = 2131296486;
        public static int map = 2131296501;
        public static int mapControlZoomIn = 2131296502;
        public static int mapControlZoomOut = 2131296503;
        public static int mapLocationControl = 2131296504;
        public static int measurement_unit = 2131296527;
        public static int nav_find_my_car = 2131296563;
        public static int nav_info = 2131296564;
        public static int nav_maplayer_3dbuildings = 2131296565;
        public static int nav_maplayer_parkometers = 2131296566;
        public static int nav_maplayer_traffic = 2131296567;
        public static int nav_maptype_cartodb = 2131296568;
        public static int nav_maptype_normalna = 2131296569;
        public static int nav_maptype_openstreetmap = 2131296570;
        public static int nav_maptype_satelita = 2131296571;
        public static int nav_maptype_teren = 2131296572;
        public static int nav_settings = 2131296573;
        public static int nav_view = 2131296574;
        public static int odjedz_autem = 2131296587;
        public static int parking_zone_label = 2131296598;
        public static int parking_zone_label_enabled = 2131296599;
        public static int parkowanie = 2131296600;
        public static int payment_label = 2131296606;
        public static int payment_row = 2131296607;
        public static int seekbar = 2131296649;
        public static int seekbar_value = 2131296650;
        public static int slider_preference_layout = 2131296662;
        public static int slider_preference_seekbar = 2131296663;
        public static int special_code = 2131296669;
        public static int textView = 2131296720;
        public static int toolbar = 2131296735;
        public static int value_holder = 2131296752;
        public static int zaparkuj_auto = 2131296766;

        private id() {}
    }

    public static final class integer {
        public static int map_type_default = 2131361802;
        public static int remind_before_minutes_default = 2131361820;
        public static int reminder_counter_default = 2131361821;

        private integer() {}
    }

    public static final class layout {
        public static int activity_maps = 2131492892;
        public static int app_bar_sidebar = 2131492896;
        public static int enabled_zone_list_item = 2131492913;
        public static int fragment_info = 2131492915;
        public static int int_preference_lay = 2131492917;
        public static int main_content = 2131492918;
        public static int nav_header_sidebar = 2131492962;
        public static int payment_methods_list_item = 2131492970;
        public static int seekbar_preference = 2131492987;
        public static int seekbar_preference_dialog = 2131492988;

        private layout() {}
    }

    public static final class menu {
        public static int activity_sidebar_drawer = 2131558400;
        public static int parkowanie_main = 2131558401;
        public static int settings_main = 2131558402;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher2 = 2131623937;
        public static int ic_launcher_ = 2131623938;

        private mipmap() {}
    }

    public static final class raw {
        public static int bialystok_granica = 2131755008;
        public static int bialystok_info = 2131755009;
        public static int bialystok_strefy = 2131755010;
        public static int bydgoszcz_granica = 2131755011;
        public static int bydgoszcz_info = 2131755012;
        public static int bydgoszcz_parkometers = 2131755013;
        public static int bydgoszcz_strefy = 2131755014;
        public static int chorzow_granica = 2131755015;
        public static int chorzow_info = 2131755016;
        public static int chorzow_strefy = 2131755017;
        public static int czestochowa_granica = 2131755018;
        public static int czestochowa_info = 2131755019;
        public static int czestochowa_parkometers = 2131755020;
        public static int czestochowa_strefy = 2131755021;
        public static int gdansk_granica = 2131755022;
        public static int gdansk_info = 2131755023;
        public static int gdansk_strefy = 2131755024;
        public static int gdynia_granica = 2131755025;
        public static int gdynia_info = 2131755026;
        public static int gdynia_parkometers = 2131755027;
        public static int gdynia_strefy = 2131755028;
        public static int gliwice_granica = 2131755029;
        public static int gliwice_info = 2131755030;
        public static int gliwice_strefy = 2131755031;
        public static int gorzow_granica = 2131755032;
        public static int gorzow_info = 2131755033;
        public static int gorzow_strefy = 2131755034;
        public static int jelenia_gora_granica = 2131755035;
        public static int jelenia_gora_info = 2131755036;
        public static int jelenia_gora_strefy = 2131755037;
        public static int katowice_granica = 2131755038;
        public static int katowice_info = 2131755039;
        public static int katowice_strefy = 2131755040;
        public static int kielce_granica = 2131755041;
        public static int kielce_info = 2131755042;
        public static int kielce_parkometers = 2131755043;
        public static int kielce_strefy = 2131755044;
        public static int kolobrzeg_granica = 2131755045;
        public static int kolobrzeg_info = 2131755046;
        public static int kolobrzeg_strefy = 2131755047;
        public static int koszalin_granica = 2131755048;
        public static int koszalin_info = 2131755049;
        public static int koszalin_strefy = 2131755050;
        public static int krakow_granica = 2131755051;
        public static int krakow_info = 2131755052;
        public static int krakow_parkometers_xml = 2131755053;
        public static int krakow_strefy = 2131755054;
        public static int krzeszowice_granica = 2131755055;
        public static int krzeszowice_info = 2131755056;
        public static int krzeszowice_strefy = 2131755057;
        public static int lodz_granica = 2131755058;
        public static int lodz_info = 2131755059;
        public static int lodz_parkometers_json = 2131755060;
        public static int lodz_strefy = 2131755061;
        public static int lublin_granica = 2131755062;
        public static int lublin_info = 2131755063;
        public static int lublin_strefy = 2131755064;
        public static int miedzyzdroje_granica = 2131755065;
        public static int miedzyzdroje_info = 2131755066;
        public static int miedzyzdroje_parkometers = 2131755067;
        public static int miedzyzdroje_strefy = 2131755068;
        public static int olsztyn_granica = 2131755069;
        public static int olsztyn_info = 2131755070;
        public static int olsztyn_strefy = 2131755071;
        public static int opole_granica = 2131755072;
        public static int opole_info = 2131755073;
        public static int opole_strefy = 2131755074;
        public static int poznan_granica = 2131755075;
        public static int poznan_info = 2131755076;
        public static int poznan_strefy = 2131755077;
        public static int rzeszow_granica = 2131755078;
        public static int rzeszow_info = 2131755079;
        public static int rzeszow_strefy = 2131755080;
        public static int slupsk_granica = 2131755081;
        public static int slupsk_info = 2131755082;
        public static int slupsk_parkometers = 2131755083;
        public static int slupsk_strefy = 2131755084;
        public static int sopot_granica = 2131755085;
        public static int sopot_info = 2131755086;
        public static int sopot_strefy = 2131755087;
        public static int swinoujscie_granica = 2131755088;
        public static int swinoujscie_info = 2131755089;
        public static int swinoujscie_strefy = 2131755090;
        public static int szczecin_granica = 2131755091;
        public static int szczecin_info = 2131755092;
        public static int szczecin_strefy = 2131755093;
        public static int tarnow_granica = 2131755094;
        public static int tarnow_info = 2131755095;
        public static int tarnow_parkometers = 2131755096;
        public static int tarnow_strefy = 2131755097;
        public static int torun_granica = 2131755098;
        public static int torun_info = 2131755099;
        public static int torun_parkometers = 2131755100;
        public static int torun_strefy = 2131755101;
        public static int trzebiatow_granica = 2131755102;
        public static int trzebiatow_info = 2131755103;
        public static int trzebiatow_strefy = 2131755104;
        public static int tychy_granica = 2131755105;
        public static int tychy_info = 2131755106;
        public static int tychy_parkometers = 2131755107;
        public static int tychy_strefy = 2131755108;
        public static int warszawa_granica = 2131755109;
        public static int warszawa_info = 2131755110;
        public static int warszawa_parkometers_csv = 2131755111;
        public static int warszawa_strefy = 2131755112;
        public static int wroclaw_granica = 2131755113;
        public static int wroclaw_info = 2131755114;
        public static int wroclaw_parkometers_json = 2131755115;
        public static int wroclaw_strefy = 2131755116;
        public static int zielona_gora_granica = 2131755117;
        public static int zielona_gora_info = 2131755118;
        public static int zielona_gora_strefy = 2131755119;

        private raw() {}
    }

    public static final class string {
        public static int action_info = 2131820571;
        public static int action_settings = 2131820572;
        public static int action_zone_info = 2131820573;
        public static int additional_info = 2131820574;
        public static int all_day = 2131820575;
        public static int already_parked = 2131820576;
        public static int animate_marker = 2131820577;
        public static int app_name = 2131820578;
        public static int application_info_toolbar = 2131820580;
        public static int application_information = 2131820581;
        public static int banner_ad_unit_id = 2131820582;
        public static int buildings_3d_visible = 2131820585;
        public static int buy_ticket = 2131820586;
        public static int cancel = 2131820587;
        public static int change_map_type = 2131820588;
        public static int close = 2131820594;
        public static int cost = 2131820614;
        public static int day = 2131820615;
        public static int days = 2131820616;
        public static int desc = 2131820617;
        public static int distance = 2131820618;
        public static int drawer_close = 2131820619;
        public static int drawer_open = 2131820620;
        public static int dynamic_zone_load = 2131820621;
        public static int edit_parking_time = 2131820622;
        public static int edit_reminder = 2131820623;
        public static int enable_reminder_led = 2131820624;
        public static int enable_reminder_vibrate = 2131820625;
        public static int exception = 2131820627;
        public static int find_your_car = 2131820632;
        public static int follow_compass = 2131820633;
        public static int friday = 2131820634;
        public static int from = 2131820635;
        public static int google_app_id = 2131820636;
        public static int google_maps_key = 2131820637;
        public static int hours = 2131820640;
        public static int how_much_already_hour = 2131820641;
        public static int how_much_already_minute = 2131820642;
        public static int how_much_already_moment = 2131820643;
        public static int how_much_hour = 2131820644;
        public static int how_much_minute = 2131820645;
        public static int how_much_moment = 2131820646;
        public static int important_info = 2131820648;
        public static int info = 2131820649;
        public static int initialization = 2131820650;
        public static int installation = 2131820651;
        public static int last_known_position = 2131820653;
        public static int last_known_position_default = 2131820654;
        public static int loading_zones = 2131820655;
        public static int location_must_binstalled = 2131820656;
        public static int locationservices_not_enabled = 2131820657;
        public static int locationservices_not_enabled_message = 2131820658;
        public static int make_sure_ticket_needed = 2131820659;
        public static int map_3dbuilding = 2131820660;
        public static int map_locked = 2131820661;
        public static int map_parkometers = 2131820662;
        public static int map_traffic = 2131820663;
        public static int map_type = 2131820664;
        public static int map_type_cartodb = 2131820665;
        public static int map_type_normal = 2131820666;
        public static int map_type_openstreet = 2131820667;
        public static int map_type_satelita = 2131820668;
        public static int map_type_teren = 2131820669;
        public static int map_type_title = 2131820670;
        public static int minutes = 2131820691;
        public static int monday = 2131820692;
        public static int nav_larger_text = 2131820728;
        public static int nav_smaller_text = 2131820729;
        public static int navigation_drawer_close = 2131820730;
        public static int navigation_drawer_open = 2131820731;
        public static int no = 2131820732;
        public static int not_in_zone = 2131820733;
        public static int not_installed = 2131820734;
        public static int not_parked_vehicle_ticker = 2131820735;
        public static int not_reminder_big = 2131820736;
        public static int not_valid_today = 2131820738;
        public static int not_yet_valid = 2131820739;
        public static int notify_with_sound = 2131820740;
        public static int odjedz = 2131820741;
        public static int ok = 2131820742;
        public static int open_location_settings = 2131820743;
        public static int options = 2131820744;
        public static int outside_of_zones = 2131820745;
        public static int paring_in_zone = 2131820746;
        public static int park_and_set_reminder = 2131820747;
        public static int park_outside_of_zones = 2131820748;
        public static int park_up_to = 2131820749;
        public static int parked = 2131820750;
        public static int parked_at = 2131820751;
        public static int parked_in_zone = 2131820752;
        public static int parking = 2131820753;
        public static int parking_outside_of_zones = 2131820754;
        public static int parking_zone_dialog_title = 2131820755;
        public static int parkowanie = 2131820756;
        public static int pay = 2131820762;
        public static int pay_for_parking = 2131820763;
        public static int position_not_yet_known = 2131820764;
        public static int pref_enabled_zones = 2131820765;
        public static int pref_map_info = 2131820766;
        public static int pref_performance = 2131820767;
        public static int pref_reminder = 2131820768;
        public static int preference_file_key = 2131820770;
        public static int remind_before_minutes = 2131820771;
        public static int reminder_counter = 2131820772;
        public static int reminder_enabled = 2131820773;
        public static int reminder_sound = 2131820774;
        public static int reminder_sound_default = 2131820775;
        public static int reminder_time = 2131820776;
        public static int remove_reminder = 2131820777;
        public static int saturday = 2131820778;
        public static int searching_gps = 2131820780;
        public static int searching_start_loc = 2131820781;
        public static int show_my_car = 2131820782;
        public static int show_parkometers = 2131820783;
        public static int sunday = 2131820786;
        public static int thursday = 2131820787;
        public static int ticket_no_longer_required_today = 2131820788;
        public static int ticket_not_required = 2131820789;
        public static int time_is_up = 2131820790;
        public static int time_left = 2131820791;
        public static int title_activity_maps = 2131820792;
        public static int title_activity_sidebar = 2131820793;
        public static int to = 2131820794;
        public static int today_no_longer_valid = 2131820795;
        public static int traffic_enabled = 2131820796;
        public static int tuesday = 2131820797;
        public static int vehicle_parked = 2131820800;
        public static int wait = 2131820801;
        public static int waiting_for_gps_location = 2131820802;
        public static int wednesday = 2131820804;
        public static int what_hours = 2131820805;
        public static int what_minutes = 2131820806;
        public static int zaparkuj_auto = 2131820807;
        public static int zone = 2131820808;
        public static int zone_information = 2131820809;
        public static int zone_valid = 2131820810;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886088;
        public static int AppTheme_AppBarOverlay = 2131886089;
        public static int AppTheme_DrawerArrowStyle = 2131886090;
        public static int AppTheme_NoActionBar = 2131886091;
        public static int AppTheme_PopupOverlay = 2131886092;
        public static int AppTheme_PreferenceThemeOverlay = 2131886093;
        public static int AppTheme_ToolbarTitle = 2131886094;
        public static int Theme_MyTheme_Dialog = 2131886586;
        public static int Theme_MyTheme_Dialog_Alert = 2131886587;
        public static int Theme_MyTheme_DrawerArrowStyle = 2131886588;
        public static int Theme_MyTheme_Toolbar = 2131886589;
        public static int Theme_MyTheme_Toolbar_TextAppearance = 2131886590;
        public static int Theme_MyTheme_Toolbar_TextAppearance_Subtitle = 2131886591;
        public static int iconGenText = 2131886854;
        public static int map_floating_action_button = 2131886855;

        private style() {}
    }

    public static final class styleable {
        public static int SeekBarPreference_adjustable = 0x00000002;
        public static int SeekBarPreference_android_layout = 0x00000000;
        public static int SeekBarPreference_android_max = 0x00000001;
        public static int SeekBarPreference_min = 0x00000003;
        public static int SeekBarPreference_msbp_interval = 0x00000004;
        public static int SeekBarPreference_msbp_maxValue = 0x00000005;
        public static int SeekBarPreference_msbp_measurementUnit = 0x00000006;
        public static int SeekBarPreference_msbp_minValue = 0x00000007;
        public static int SeekBarPreference_msbp_summary = 0x00000008;
        public static int SeekBarPreference_msbp_title = 0x00000009;
        public static int SeekBarPreference_seekBarIncrement = 0x0000000a;
        public static int SeekBarPreference_showSeekBarValue = 0x0000000b;
        public static int SeekBarPreference_updatesContinuously = 0x0000000c;
        public static int SliderPreference_android_summary = 0x00000000;
        public static int[] SeekBarPreference = { 16842994, 16843062, 2130772005, 2130772607,
                2130772640, 2130772641, 2130772642, 2130772643,
                2130772644, 2130772645, 2130772746, 2130772766, 2130772956 };
        public static int[] SliderPreference = { 16843241 };

        private styleable() {}
    }

    public static final class xml {
        public static int network_security_config = 2132017152;
        public static int preferences = 2132017153;

        private xml() {}
    }
}
