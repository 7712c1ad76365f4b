/*
 * Gathers references to the app's generated resource ids, grouped by kind into nested classes:
 * layouts, drawables, views, strings, integers, booleans and animations. Each field copies one R
 * constant into a private static int when its nested class is initialized. Nested classes
 * initialize separately, so loading ResourceIds itself reads none of them. Because every field
 * names its resource, renaming or deleting one of these resources stops this class from compiling.
 * Within each group, field numbers count up by position and do not follow the resource names.
 */
package jp.co.pridera.ChainsawBunny;

public final class ResourceIds {

    /**
     * One layout, main_layout, read on the first active use of LayoutIds.
     */
    public static final class LayoutIds {
        private static int layout01 = R.layout.main_layout;
    }
    
	/**
	 * Seven drawables, numbered in listing order from background to items_on_magnify.
	 */
	public static final class DrawableIds {
		private static int	drawable01 = R.drawable.background; 
		private static int	drawable02 = R.drawable.display;
		private static int	drawable03 = R.drawable.controller;
		private static int	drawable04 = R.drawable.display_num_icons;
		private static int	drawable05 = R.drawable.buttons_abcd_md;
		private static int	drawable06 = R.drawable.items;
		private static int	drawable07 = R.drawable.items_on_magnify;
	}

	/**
	 * Twenty-five view ids. Field numbers are positions, not item numbers: view05 holds item_001,
	 * view07 holds item_003 and view09 holds item_002, so look up the R name instead of counting.
	 * Not every entry is an item: view06 is sound_effect and view19 is bgm.
	 */
	public static final class ViewIds {
		private static int	view01 = R.id.snap_icon;
		private static int	view02 = R.id.openfeint;
		private static int	view03 = R.id.leaderboard;
		private static int	view04 = R.id.sns;
		private static int	view05 = R.id.item_001;
		private static int	view06 = R.id.sound_effect;
		private static int	view07 = R.id.item_003;
		private static int	view08 = R.id.item_004;
		private static int	view09 = R.id.item_002;
		private static int	view10 = R.id.item_008;
		private static int	view11 = R.id.item_006;
		private static int	view12 = R.id.item_007;
		private static int	view13 = R.id.item_005;
		private static int	view14 = R.id.item_010;
		private static int	view15 = R.id.item_009;
		private static int	view16 = R.id.item_011;
		private static int	view17 = R.id.item_012;
		private static int	view18 = R.id.item_013;
		private static int	view19 = R.id.bgm;
		private static int	view20 = R.id.item_016;
		private static int	view21 = R.id.item_018;
		private static int	view22 = R.id.item_020;
		private static int	view23 = R.id.item_015;
		private static int	view24 = R.id.item_017;
		private static int	view25 = R.id.item_014;
	}

	/**
	 * Sixty-four string ids in no sorted order. string25 and string30 are the no and yes labels,
	 * which the dialogs in GameData and OpenFeintManager also read straight from resources.
	 */
	public static final class StringIds {
		private static int	string01 = R.string.zakuro;
		private static int	string02 = R.string.endGame;
		private static int	string03 = R.string.sound_effect;
		private static int	string04 = R.string.carrot;
		private static int	string05 = R.string.max_carrot;
		private static int	string06 = R.string.attention_endGame;
		private static int	string07 = R.string.boost;
		private static int	string08 = R.string.coin_plus;
		private static int	string09 = R.string.missile;
		private static int	string10 = R.string.element_bullet;
		private static int	string11 = R.string.max_chainsaw;
		private static int	string12 = R.string.baloon;
		private static int	string13 = R.string.strangh;
		private static int	string14 = R.string.stage_1;
		private static int	string15 = R.string.max_element_bullet;
		private static int	string16 = R.string.ufo;
		private static int	string17 = R.string.item_balloon;
		private static int	string18 = R.string.fall;
		private static int	string19 = R.string.stage_2;
		private static int	string20 = R.string.item_carrot;
		private static int	string21 = R.string.attention_pause_to_start;
		private static int	string22 = R.string.mio;
		private static int	string23 = R.string.stage_3;
		private static int	string24 = R.string.oil;
		private static int	string25 = R.string.no;
		private static int	string26 = R.string.attention_choose_item;
		private static int	string27 = R.string.kokuru;
		private static int	string28 = R.string.attention_tutorial;
		private static int	string29 = R.string.category;
		private static int	string30 = R.string.yes;
		private static int	string31 = R.string.mission_strangh;
		private static int	string32 = R.string.mission_no_chainsaw;
		private static int	string33 = R.string.help_text_missile;
		private static int	string34 = R.string.mission_speed_meeter;
		private static int	string35 = R.string.truth_carrot;
		private static int	string36 = R.string.truth_of_baloon;
		private static int	string37 = R.string.help_text_increase;
		private static int	string38 = R.string.truth_of_element_bullet;
		private static int	string39 = R.string.mission_oil;
		private static int	string40 = R.string.truth_of_chainsaw;
		private static int	string41 = R.string.attention_increase;
		private static int	string42 = R.string.help_text_increasing_item;
		private static int	string43 = R.string.help_text_chainsaw;
		private static int	string44 = R.string.help_text_baloon;
		private static int	string45 = R.string.help_text_elm_bullet;
		private static int	string46 = R.string.pachinko;
		private static int	string47 = R.string.mission_ufo;
		private static int	string48 = R.string.app_name;
		private static int	string49 = R.string.mission_no_bullet;
		private static int	string50 = R.string.truth_of_missile;
		private static int	string51 = R.string.carrot_plus;
		private static int	string52 = R.string.max_bullet;
		private static int	string53 = R.string.connect;
		private static int	string54 = R.string.magnet;
		private static int	string55 = R.string.chainsaw;
		private static int	string56 = R.string.max_missile;
		private static int	string57 = R.string.max_boost;
		private static int	string58 = R.string.chainsaw_plus;
		private static int	string59 = R.string.boost_plus;
		private static int	string60 = R.string.miss;
		private static int	string61 = R.string.max_oil;
		private static int	string62 = R.string.big;
		private static int	string63 = R.string.attention_select_item;
		private static int	string64 = R.string.baloon_plus;
	}
	
	/**
	 * Two integer resources, left_items_x and right_items_x.
	 */
	public static final class IntegerIds {
		private static int	integer01 = R.integer.left_items_x; 
		private static int	integer02 = R.integer.right_items_x; 
	}

	/**
	 * One boolean resource, sound_enable.
	 */
	public static final class BoolIds {
			private static int bool01 = R.bool.sound_enable;
	}

	/**
	 * Holds no ids.
	 */
	public static final class ReservedIds {
		
	}
	
	/**
	 * Thirty animation ids, ordered by prefix: enemy00 to enemy05, then gimick00 to gimick03, then
	 * item00.
	 */
	public static final class AnimIds {
		private static int anim01 = R.anim.anim_enemy00;
		private static int anim02 = R.anim.anim_enemy00_death00;
		private static int anim03 = R.anim.anim_enemy00_death01;
		private static int anim04 = R.anim.anim_enemy00_smoke;
		private static int anim05 = R.anim.anim_enemy01;
		private static int anim06 = R.anim.anim_enemy01_death00;
		private static int anim07 = R.anim.anim_enemy01_death00_eye00;
		private static int anim08 = R.anim.anim_enemy01_death00_eye01;
		private static int anim09 = R.anim.anim_enemy01_death00_eye02;
		private static int anim10 = R.anim.anim_enemy01_fall;
		private static int anim11 = R.anim.anim_enemy01_hp00;
		private static int anim12 = R.anim.anim_enemy01_hp01;
		private static int anim13 = R.anim.anim_enemy02;
		private static int anim14 = R.anim.anim_enemy02_death00;
		private static int anim15 = R.anim.anim_enemy02_harden_1;
		private static int anim16 = R.anim.anim_enemy02_harden_2;
		private static int anim17 = R.anim.anim_enemy02_harden_3;
		private static int anim18 = R.anim.anim_enemy03;
		private static int anim19 = R.anim.anim_enemy03_drift;
		private static int anim20 = R.anim.anim_enemy03_drift_hit;
		private static int anim21 = R.anim.anim_enemy03_drift_missile;
		private static int anim22 = R.anim.anim_enemy03_escape;
		private static int anim23 = R.anim.anim_enemy04;
		private static int anim24 = R.anim.anim_enemy05;
		private static int anim25 = R.anim.anim_gimick00;
		private static int anim26 = R.anim.anim_gimick00_death00;
		private static int anim27 = R.anim.anim_gimick00_death01;
		private static int anim28 = R.anim.anim_gimick02;
		private static int anim29 = R.anim.anim_gimick03;
		private static int anim30 = R.anim.anim_item00;
	}
}
