/*
 * Drives the shared top bar of the main transit screens: bind looks up the bar's views on the
 * given activity, highlights the icon for the screen type and wires the bar's buttons. The type
 * also picks targetActivity. The pin, bus, subway and language buttons all relaunch that one class
 * and differ only in the extras or locale they add, while the house button opens the
 * recommendation screen instead. The more and close buttons run showMenu and hideMenu, which slide
 * the side menu in and out with staggered view animations and switch visibility and clickability
 * in the animation callbacks. bind must run before any of these buttons is tapped, since every
 * listener reads the view fields it fills.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;

public class MainMenuController {

    /**
     * Screen class that the pin, bus, subway and language buttons start; chosen by the type given
     * to bind and left null for a type outside 0 to 5.
     */
    private Class targetActivity;

    View menuPin;
    View menuBus;
    View menuSubway;
    View menuHouse;

    View layoutMoreParent;
    View menuClose;
    View layoutMenuList;
    View layoutBackgroundColor;

    View moreButton;

    View topMenuLangOpenBt, topMenuLangCloseBt;
    View btnLanguageEnglish, btnLanguageChinese, btnLanguageJapanese;
    View layoutLanguageMenuParent;

    /**
     * Must be called after the activity's layout with these ids is set, since every view comes
     * from findViewById; a button that is not found is null and throws when its listener is set
     * below. Types 0-2 highlight the pin, subway or bus icon, and types 3-5 highlight the house
     * icon but target the same three screens, e.g. type 4 highlights house and targets
     * SubwayMainActivity.
     */
    public void bind(final Activity activity, final int type) {

        menuPin = activity.findViewById(R.id.menu_pin);
        menuBus = activity.findViewById(R.id.menu_bus);
        menuSubway = activity.findViewById(R.id.menu_subway);
        menuHouse = activity.findViewById(R.id.menu_house);

        layoutMoreParent = activity.findViewById(R.id.layout_more_parent);
        menuClose = activity.findViewById(R.id.menu_close);
        layoutMenuList = activity.findViewById(R.id.layout_menu_list);
        layoutBackgroundColor = activity.findViewById(R.id.layout_background_color);

        moreButton = activity.findViewById(R.id.more_button);
        topMenuLangOpenBt = activity.findViewById(R.id.top_menu_lang_open_bt);
        topMenuLangCloseBt = activity.findViewById(R.id.top_menu_lang_close_bt);

        btnLanguageEnglish = activity.findViewById(R.id.btn_language_english);
        btnLanguageChinese = activity.findViewById(R.id.btn_language_chinese);
        btnLanguageJapanese = activity.findViewById(R.id.btn_language_japanese);
        layoutLanguageMenuParent = activity.findViewById(R.id.layout_lanugage_menu_parent);

        // Cleared on each bind, so a type matching no case leaves it null rather than keeping the
        // class from an earlier bind.
        targetActivity = null;

        // There is no default branch, so an unknown type highlights no icon.
        switch (type) {
            case 0 :
                menuPin.setBackgroundResource(R.drawable.selector_topbar_pin_on);
                targetActivity = TransitMainActivity.class;
                break;
            case 1 :
                menuSubway.setBackgroundResource(R.drawable.selector_topbar_subway_on);
                targetActivity = SubwayMainActivity.class;
                break;
            case 2 :
                menuBus.setBackgroundResource(R.drawable.selector_topbar_bus_on);
                targetActivity = BusMainActivity.class;
                break;
            case 3 :
                menuHouse.setBackgroundResource(R.drawable.selector_topbar_house_on);
                targetActivity = TransitMainActivity.class;
                break;
            case 4 :
                menuHouse.setBackgroundResource(R.drawable.selector_topbar_house_on);
                targetActivity = SubwayMainActivity.class;
                break;
            case 5 :
                menuHouse.setBackgroundResource(R.drawable.selector_topbar_house_on);
                targetActivity = BusMainActivity.class;
                break;
        }

        // These four buttons share menuClickListener, which dispatches on view id; the field is
        // initialized when the object is constructed, so it is already set here.
        moreButton.setOnClickListener(menuClickListener);
        menuClose.setOnClickListener(menuClickListener);
        topMenuLangOpenBt.setOnClickListener(menuClickListener);
        topMenuLangCloseBt.setOnClickListener(menuClickListener);

        // The pin, bus and subway buttons all start targetActivity rather than a screen of their
        // own; only the other_transit extra differs (pin 0, subway 1, bus 2). SINGLE_TOP with
        // CLEAR_TOP removes the activities above an existing instance and hands it the intent
        // through onNewIntent instead of creating a new one.
        menuPin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(activity, targetActivity);
                Bundle b = new Bundle();
                b.putInt("other_transit", 0);
                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });
        menuBus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, targetActivity);
                Bundle b = new Bundle();
                b.putInt("other_transit", 2);
                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });
        menuSubway.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, targetActivity);
                Bundle b = new Bundle();
                b.putInt("other_transit", 1);
                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });
        menuHouse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other tabs, this opens RecommendationMainActivity and passes the
                // originating type as from_act; types 3-5 and any unknown value are passed
                // unchanged.
                Intent i = new Intent(activity, RecommendationMainActivity.class);
                // types 0-2 are passed on as their house counterparts 3-5
                int fromActivity = type;
                if(fromActivity == 0){
                    fromActivity = 3;
                } else

                if(fromActivity == 1){
                    fromActivity = 4;
                } else

                if(fromActivity == 2){
                    fromActivity = 5;
                }
                i.putExtra("from_act", fromActivity);
                // Only CLEAR_TOP is set here, so with the standard launch mode an existing
                // instance is finished and created again rather than reused.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });

        // Each language button closes the language panel, shows the more button again, sets the
        // locale through LocaleUtils and then restarts targetActivity with CLEAR_TOP; the locale
        // is set first so that the relaunched screen is created after the change.
        btnLanguageEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                // Looked up again by id instead of using the moreButton field; both refer to the
                // same id.
                activity.findViewById(R.id.more_button).setVisibility(View.VISIBLE);

                LocaleUtils.setLocale(activity, "en");
                Intent reintent = new Intent(activity, targetActivity);
                reintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(reintent);

            }
        });
        // Same sequence as the English button, with the zh locale.
        btnLanguageChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.more_button).setVisibility(View.VISIBLE);

                LocaleUtils.setLocale(activity, "zh");
                Intent reintent = new Intent(activity, targetActivity);
                reintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(reintent);
            }
        });
        // Same sequence as the English button, with the ja locale.
        btnLanguageJapanese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.more_button).setVisibility(View.VISIBLE);


                LocaleUtils.setLocale(activity, "ja");
                Intent reintent = new Intent(activity, targetActivity);
                reintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(reintent);

            }
        });

    }


    /**
     * Shared by the more, close and language open/close buttons; any other id is ignored. The
     * language panel is shown and hidden by visibility alone, with no animation.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.more_button :
                    showMenu(layoutMoreParent, menuClose, layoutMenuList, layoutBackgroundColor);
                    break;
                case R.id.menu_close :
                    hideMenu(layoutMoreParent, menuClose, layoutMenuList, layoutBackgroundColor);
                    break;
                case R.id.top_menu_lang_open_bt :
                    layoutLanguageMenuParent.setVisibility(View.VISIBLE);
                    break;
                case R.id.top_menu_lang_close_bt :
                    layoutLanguageMenuParent.setVisibility(View.INVISIBLE);
                    break;
            }

        }
    };

    /**
     * Reverses showMenu over about 450 ms: the menu list slides left by its own width (0-115 ms)
     * and the close button follows (75-200 ms); from 200 to 450 ms the more bar slides back in
     * from the left while the background strip slides right. Widths come from getMeasuredWidth, so
     * a view that has not been measured yet gives 0 and does not move. View animations only change
     * drawing and fill-after is not set, so each view jumps back to its layout position at the
     * end; the end callbacks set INVISIBLE so that the hidden state holds.
     */
    public void hideMenu(final View layoutMoreParent, final View menuClose, final View layoutMenuList, final View layoutBackgroundColor) {

        final float targetWidth = layoutMenuList.getMeasuredWidth();

        AnimationSet translateLeft = new AnimationSet(true);
        translateLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        translateLeft.setFillEnabled(true);

        // Moves from x 0 to -targetWidth, e.g. a 240 px wide list ends fully to the left of its
        // own position.
        final Animation translateLeftMenu = new TranslateAnimation(0, -targetWidth, 0, 0);
        translateLeftMenu.setDuration(115);
        translateLeft.addAnimation(translateLeftMenu);

        translateLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks a second close tap during the slide; showMenu's final end callback makes
                // both views clickable again.
                menuClose.setClickable(false);
                layoutMenuList.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutMenuList.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final float closeWidth = menuClose.getMeasuredWidth();

        AnimationSet menuClosetranslateLeft2 = new AnimationSet(true);
        menuClosetranslateLeft2.setInterpolator(new AccelerateDecelerateInterpolator());
        menuClosetranslateLeft2.setFillEnabled(true);

        final Animation translateMenuClose = new TranslateAnimation(0, -closeWidth, 0, 0);
        // Starts 75 ms in, overlapping the last 40 ms of the list's 115 ms slide, and ends at 200
        // ms.
        translateMenuClose.setStartOffset(75);
        translateMenuClose.setDuration(125);
        menuClosetranslateLeft2.addAnimation(translateMenuClose);
        menuClosetranslateLeft2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                menuClose.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });


        final float targetWidth2 = layoutMoreParent.getMeasuredWidth();

        AnimationSet layoutParentTranslateRight = new AnimationSet(true);
        layoutParentTranslateRight.setInterpolator(new AccelerateDecelerateInterpolator());
        layoutParentTranslateRight.setFillEnabled(true);

        // Runs from -targetWidth2 to 0, so the bar enters from its left starting at 200 ms, once
        // the close button has finished, and ends at 450 ms.
        final Animation layoutParentTranslate = new TranslateAnimation(-targetWidth2, 0, 0, 0);
        layoutParentTranslate.setStartOffset(200);
        layoutParentTranslate.setDuration(250);
        layoutParentTranslateRight.addAnimation(layoutParentTranslate);
        layoutParentTranslateRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as soon as the set starts, although its slide only begins after the
                // 200 ms offset; showMenu left it INVISIBLE.
                layoutMoreParent.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the list and close button hidden again at the very end, and gives back the
                // more bar's clickability that showMenu took away.
                menuClose.setVisibility(View.INVISIBLE);
                layoutMenuList.setVisibility(View.INVISIBLE);
                layoutMoreParent.setClickable(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        final float backgroundWidth = layoutBackgroundColor.getMeasuredWidth();

        AnimationSet layoutBackgroundTranslateRight = new AnimationSet(true);
        layoutBackgroundTranslateRight.setInterpolator(new AccelerateDecelerateInterpolator());
        layoutBackgroundTranslateRight.setFillEnabled(true);

        // Slides from 0 to +backgroundWidth, the opposite of its entry in showMenu, and is hidden
        // when the animation ends.
        final Animation layoutBackgroundTranslateRight2 = new TranslateAnimation(0, backgroundWidth, 0, 0);
        layoutBackgroundTranslateRight2.setStartOffset(200);
        layoutBackgroundTranslateRight2.setDuration(250);
        layoutBackgroundTranslateRight.addAnimation(layoutBackgroundTranslateRight2);
        layoutBackgroundTranslateRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                layoutBackgroundColor.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutBackgroundColor.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // All four animations start together; their order in time comes only from the start
        // offsets above.
        layoutBackgroundColor.startAnimation(layoutBackgroundTranslateRight);
        layoutMenuList.startAnimation(translateLeft);
        menuClose.startAnimation(menuClosetranslateLeft2);
        layoutMoreParent.startAnimation(layoutParentTranslateRight);
    }


    /**
     * Slides the more bar out and the menu in over about 425 ms: the bar moves left by its width
     * and the background strip enters from the right (0-175 ms), then the close button (190-315
     * ms) and the menu list (275-425 ms) enter from the left. Every distance here uses
     * layoutMoreParent's width, e.g. with a 300 px bar the background starts at x +300 and the
     * list at x -300. The background is visible only during the sequence; the list's end callback
     * hides it again.
     */
    public void showMenu(final View layoutMoreParent, final View menuClose, final View layoutMenuList, final View layoutBackgroundColor) {

        final float targetWidth = layoutMoreParent.getMeasuredWidth();

        AnimationSet translateLeft = new AnimationSet(true);
        translateLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        translateLeft.setFillEnabled(true);

        final Animation translateLeftMenu = new TranslateAnimation(0, -targetWidth, 0, 0);
        translateLeftMenu.setDuration(175);
        translateLeft.addAnimation(translateLeftMenu);

        translateLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Stops repeated taps on the more bar while it slides; hideMenu's end callback
                // makes it clickable again.
                layoutMoreParent.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutMoreParent.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });


        final float targetWidth2 = layoutMoreParent.getMeasuredWidth();

        AnimationSet translateRight = new AnimationSet(true);
        translateRight.setInterpolator(new AccelerateDecelerateInterpolator());
        translateRight.setFillEnabled(true);

        final Animation translateRightMenu = new TranslateAnimation(targetWidth2, 0, 0, 0);
        translateRightMenu.setDuration(175);
        translateRight.addAnimation(translateRightMenu);
        translateRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutBackgroundColor.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        final float targetWidth3 = layoutMoreParent.getMeasuredWidth();

        AnimationSet translateRight2 = new AnimationSet(true);
        translateRight2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateRight2.setFillEnabled(true);

        // Measures menuClose with unspecified specs (0 is MeasureSpec.UNSPECIFIED with size 0);
        // the offsets below use layoutMoreParent's width, while hideMenu later reads menuClose's
        // measured width.
        menuClose.measure(0, 0);

        final Animation translateRightMenu2 = new TranslateAnimation(-targetWidth3, 0, 0, 0);
        translateRightMenu2.setStartOffset(190);
        translateRightMenu2.setDuration(125);
        translateRight2.addAnimation(translateRightMenu2);
        translateRight2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                menuClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        final float targetWidth4 = layoutMoreParent.getMeasuredWidth();
        AnimationSet translateRight3 = new AnimationSet(true);
        translateRight3.setInterpolator(new AccelerateDecelerateInterpolator());
        translateRight3.setFillEnabled(true);

        final Animation translateRightMenu3 = new TranslateAnimation(-targetWidth4, 0, 0, 0);
        translateRightMenu3.setStartOffset(275);
        translateRightMenu3.setDuration(150);
        translateRight3.addAnimation(translateRightMenu3);
        translateRight3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutMenuList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Menu clicks come back only when the last animation ends, undoing the block that
                // hideMenu sets at its start.
                menuClose.setClickable(true);
                layoutMenuList.setClickable(true);
                layoutBackgroundColor.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // All four animations start together; their timing comes from the offsets 0, 0, 190 and
        // 275 ms.
        layoutMoreParent.startAnimation(translateLeft);
        layoutBackgroundColor.startAnimation(translateRight);
        menuClose.startAnimation(translateRight2);
        layoutMenuList.startAnimation(translateRight3);

    }

}
