/*
 * Inflates the bottom bar layout into itself, wires each bar item to one MenuItem, and forwards
 * taps to the GameController stored by bind. Taps from the views and from the learningClick-style
 * methods all go through onItemClick, which marks the item selected and then calls the matching
 * controller method. bind also fills the flames, points and island-level texts, shows or hides the
 * classes item, and sets whether taps are accepted.
 */
package com.application.xeropan.ux.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;

/**
 * The hub's bottom bar: one item per screen, plus the streak and points. Clicks go to the
 * GameController given by bind; before bind, or while not clickable, they only do nothing.
 */
public class BottomBarView extends LinearLayout {

    public enum MenuItem { LEARNING, LEVEL_CHOOSER, MY_CLASSES, NOTIFICATIONS, SHOP, PROFILE, LIBRARY }

    /**
     * Paired with MenuItem by position: ITEM_IDS[i] belongs to MenuItem.values()[i], so both must
     * keep the same order and length; e.g. index 1 pairs barMap with LEVEL_CHOOSER.
     */
    private static final int[] ITEM_IDS = {R.id.barLearning, R.id.barMap, R.id.barClasses, R.id.barNotifications,
            R.id.barShop, R.id.barProfile, R.id.barLibrary};

    private GameController controller;
    private boolean clickable = true;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_bottom_bar, this);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final MenuItem item = MenuItem.values()[i];
            findViewById(ITEM_IDS[i]).setOnClickListener(v -> onItemClick(item));
        }
        // Starts with LEARNING marked, before any controller is bound.
        setSelectedItem(MenuItem.LEARNING);
    }

    public void bind(HudVM hudVM, GameController controller) {
        this.controller = controller;
        ((TextView) findViewById(R.id.barFlames)).setText(String.valueOf(hudVM.getFlames()));
        ((TextView) findViewById(R.id.barPoints)).setText(String.valueOf(hudVM.getPoints()));
        ((TextView) findViewById(R.id.barIsland)).setText(getResources().getString(R.string.bottom_bar_island_level, hudVM.getIslandLevel()));
        findViewById(R.id.barClasses).setVisibility(hudVM.showMyClasses() ? VISIBLE : GONE);
        // The HudVM's clickable flag replaces any earlier setBottomBarClickable value.
        setBottomBarClickable(hudVM.isClickable());
    }

    private void onItemClick(MenuItem item) {
        // An ignored tap also leaves the selection unchanged.
        if (!clickable || controller == null) {
            return;
        }
        setSelectedItem(item);
        switch (item) {
            case LEARNING:
                controller.showIsland();
                break;
            case LEVEL_CHOOSER:
                controller.showMap();
                break;
            case MY_CLASSES:
                controller.showMyClasses();
                break;
            case NOTIFICATIONS:
                controller.showProfileAndNotifications();
                break;
            case SHOP:
                controller.showShop();
                break;
            case PROFILE:
                controller.showProfile();
                break;
            case LIBRARY:
                controller.showLibrary();
                break;
        }
    }

    public void learningClick() {
        onItemClick(MenuItem.LEARNING);
    }

    public void levelChooserClick() {
        onItemClick(MenuItem.LEVEL_CHOOSER);
    }

    public void shopClick() {
        onItemClick(MenuItem.SHOP);
    }

    public void profileClick() {
        onItemClick(MenuItem.PROFILE);
    }

    public void libraryClick() {
        onItemClick(MenuItem.LIBRARY);
    }

    public void setBottomBarClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Marks an item without running its action. */
    public void setSelectedItem(MenuItem item) {
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Afterwards at most the given item is selected, since every other one is cleared; a
            // null item clears them all.
            findViewById(ITEM_IDS[i]).setSelected(MenuItem.values()[i] == item);
        }
    }

    public void resetFromProfileToLearning() {
        // Same as setSelectedItem(LEARNING): only the mark moves, and the controller is not
        // called.
        setSelectedItem(MenuItem.LEARNING);
    }
}
