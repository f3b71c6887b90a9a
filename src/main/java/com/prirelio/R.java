package com.prirelio;

public final class R {

    public static final class anim {
        public static final int go_next_in = 2130968576;
        public static final int test = 2130968577;
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131165184;
        public static final int ga_reportUncaughtExceptions = 2131165185;
    }

    public static final class color {
        public static final int green2_text = 2131230723;
        public static final int green_text = 2131230721;
        public static final int white_background = 2131230720;
        public static final int yellow_text = 2131230722;
    }

    public static final class drawable {
        public static final int background = 2130837504;
        public static final int background_button = 2130837505;
        public static final int background_button_clear = 2130837506;
        public static final int background_edit_text = 2130837507;
        public static final int background_reiting = 2130837508;
        public static final int background_reiting_bar = 2130837509;
        public static final int background_text = 2130837510;
        public static final int background_word_info = 2130837511;
        public static final int button_radio_left = 2130837512;
        public static final int button_radio_right = 2130837513;
        public static final int ico_addw = 2130837514;
        public static final int ico_page = 2130837515;
        public static final int ico_rules = 2130837516;
        public static final int ico_star_em = 2130837517;
        public static final int ico_star_fl = 2130837518;
        public static final int icon = 2130837519;
        public static final int images = 2130837520;
        public static final int logo = 2130837521;
        public static final int play_but = 2130837522;
        public static final int watch = 2130837523;
    }

    public static final class id {
        public static final int about = 2131427364;
        public static final int adView = 2131427353;
        public static final int adViewWrapper = 2131427352;
        public static final int add_word = 2131427362;
        public static final int buttonTest = 2131427347;
        public static final int chronometer = 2131427351;
        public static final int chronometerLayout = 2131427350;
        public static final int complexity = 2131427348;
        public static final int complexity_all = 2131427360;
        public static final int complexity_high = 2131427359;
        public static final int complexity_low = 2131427358;
        public static final int count_word = 2131427329;
        public static final int date_update = 2131427330;
        public static final int edit_name = 2131427342;
        public static final int info = 2131427356;
        public static final int lbl_your_name = 2131427343;
        public static final int likeFB = 2131427340;
        public static final int likeTW = 2131427341;
        public static final int likeVK = 2131427339;
        public static final int new_info = 2131427334;
        public static final int new_word = 2131427332;
        public static final int play = 2131427354;
        public static final int rating = 2131427338;
        public static final int rules = 2131427365;
        public static final int settings = 2131427363;
        public static final int slider_word = 2131427355;
        public static final int title_info = 2131427333;
        public static final int title_word = 2131427331;
        public static final int txt_your_name = 2131427344;
        public static final int type_all = 2131427357;
        public static final int type_phrase = 2131427336;
        public static final int type_word = 2131427335;
        public static final int uniqueness = 2131427361;
        public static final int user_time = 2131427349;
        public static final int version_db = 2131427328;
        public static final int view_pager = 2131427346;
        public static final int word = 2131427337;
        public static final int wordLayout = 2131427345;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int add_word = 2130903041;
        public static final int estimate = 2130903042;
        public static final int fragment_dialog = 2130903043;
        public static final int games = 2130903044;
        public static final int main = 2130903045;
        public static final int page_word = 2130903046;
        public static final int rules_game = 2130903047;
        public static final int settings = 2130903048;
    }

    public static final class menu {
        public static final int navigation_menu = 2131361792;
    }

    public static final class string {
        public static final int about = 2131099685;
        public static final int about_text = 2131099686;
        public static final int about_title = 2131099684;
        public static final int add = 2131099667;
        public static final int add_word = 2131099666;
        public static final int add_word_main = 2131099650;
        public static final int admob_publisher_id = 2131099699;
        public static final int app_name = 2131099654;
        public static final int complexity = 2131099658;
        public static final int complexity_all = 2131099680;
        public static final int complexity_high = 2131099679;
        public static final int complexity_low = 2131099678;
        public static final int count_word_lable = 2131099688;
        public static final int date_update_lable = 2131099687;
        public static final int description = 2131099669;
        public static final int end_game = 2131099663;
        public static final int ga_trackingId = 2131099648;
        public static final int guess = 2131099660;
        public static final int guess_time = 2131099661;
        public static final int like_fb = 2131099694;
        public static final int like_tw = 2131099695;
        public static final int like_vk = 2131099693;
        public static final int loda_mess = 2131099691;
        public static final int main_loda_mess = 2131099652;
        public static final int next_word = 2131099655;
        public static final int no = 2131099665;
        public static final int phrase_lable = 2131099671;
        public static final int play = 2131099659;
        public static final int play_main = 2131099651;
        public static final int rating = 2131099657;
        public static final int rules = 2131099653;
        public static final int rules_game = 2131099656;
        public static final int rules_game_main = 2131099649;
        public static final int rules_game_text = 2131099698;
        public static final int rules_game_title = 2131099697;
        public static final int save = 2131099683;
        public static final int save_rating = 2131099696;
        public static final int settings = 2131099673;
        public static final int settings_title = 2131099672;
        public static final int share = 2131099692;
        public static final int stopwatch = 2131099682;
        public static final int type = 2131099674;
        public static final int type_all = 2131099677;
        public static final int type_phrase = 2131099676;
        public static final int type_word = 2131099675;
        public static final int uniqueness = 2131099681;
        public static final int update = 2131099690;
        public static final int version_db_lable = 2131099689;
        public static final int word = 2131099668;
        public static final int word_lable = 2131099670;
        public static final int words_ended = 2131099662;
        public static final int yes = 2131099664;
    }

    public static final class style {
        public static final int appStar = 2131296256;
    }

    public static final class xml {
        public static final int word = 2131034112;
    }
}
