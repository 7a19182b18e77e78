/*
 * Drives the home screen, a category's game list and a game's tutorial pictures in turn, on a 360
 * x 640 dp xxhdpi screen, checking pixel sizes and scrolling. Each later screen is built from the
 * intent the previous one started, so the extras passed between screens are exercised too. Game
 * lists and pictures come from the server Host starts before each test. Their answers arrive on
 * other threads, so the tests poll with Host.idleUntil until adapters or images are filled.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvelix.qzm.ui.GameListActivity;
import com.garvelix.qzm.ui.HomePageActivity;
import com.garvelix.qzm.ui.TutorialListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** On a 1080 x 1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameListTest {

    @Before
    public void setUp() throws Exception {
        // Points the app at the local server before every test, since a test may run in its own
        // sandbox; media() then gives every media source a length so players can start.
        Host.server();
        Host.media();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * works only for rows currently on screen.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View item(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    /**
     * Opens the game list for one category id and display name, passed under the same extra keys
     * the home screen uses.
     */
    private static GameListActivity games(String type, String name) {
        return Robolectric.buildActivity(GameListActivity.class,
                new Intent().putExtra("game_type", type).putExtra("game_type_name", name)).setup().get();
    }

    @Test
    public void homeShowsTheSixteenCategoriesAndMovesTheBackgroundAsTheListScrolls() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Window focus is delivered before any size or scroll offset below is read.
        HomePageActivity home = controller.windowFocusChanged(true).get();
        assertEquals("巧之木", ((TextView) home.findViewById(R.id.bar_title)).getText().toString());
        RecyclerView list = home.findViewById(R.id.rc_list);
        assertEquals(16, list.getAdapter().getItemCount());
        RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) item(list, 0, R.id.iv_type).getLayoutParams();
        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) item(list, 1, R.id.iv_type).getLayoutParams();
        assertEquals(457, left.width);
        assertEquals(534, left.height);
        assertEquals(50, left.leftMargin);
        assertEquals(46, right.leftMargin);
        assertEquals(2437, home.findViewById(R.id.iv_bg1).getHeight());

        ScrollView background = home.findViewById(R.id.scroll);
        // The background starts scrolled away from its top. Scrolling the list 600 px down must
        // move the background up and shift the floating image left. Scrolling back must restore
        // both exactly, so each offset has to follow the list's position rather than add up per
        // scroll.
        int bottom = background.getScrollY();
        assertTrue(bottom > 0);
        View sun = home.findViewById(R.id.iv_floating4);
        list.scrollBy(0, 600);
        assertTrue(background.getScrollY() < bottom);
        assertTrue(sun.getTranslationX() < 0);
        list.scrollBy(0, -600);
        assertEquals(bottom, background.getScrollY());
        assertEquals(0f, sun.getTranslationX(), 0f);
    }

    @Test
    public void aCategoryOpensItsGamesInTwoColumnsAndOneWithoutGamesShowsNone() throws Exception {
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        // Only the started intent is read here; GameListActivity is then built from that same
        // intent, so its extras are the ones home really sends.
        row(home.findViewById(R.id.rc_list), 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), intent.getComponent().getClassName());

        // Created first so its request goes out early; its count of zero is read only after the
        // polling below has run the looper.
        RecyclerView none = games("49f89eedb0d40da", "画板").findViewById(R.id.rc_list);
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        assertEquals("积木", ((TextView) games.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = games.findViewById(R.id.rc_list);
        // Items come from a server answer on another thread, so the main looper is run until all
        // three games are in.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Position 1 is the right-hand column. Its view size is checked before the wait, and the
        // bitmap check then waits for the picture download to finish.
        ImageView cover = (ImageView) item(list, 1, R.id.iv_game);
        assertEquals(480, cover.getLayoutParams().width);
        assertEquals(324, cover.getLayoutParams().height);
        Host.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 444);
    }

    @Test
    public void aGameOpensItsTutorialPicturesSizedToTheScreenWidth() throws Exception {
        GameListActivity games = games("1", "积木");
        RecyclerView list = games.findViewById(R.id.rc_list);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        Intent intent = shadowOf(games).getNextStartedActivity();
        // The picture addresses travel as a string list inside a bundle, with both the extra and
        // the list under the key game_image_list.
        List<String> pages = intent.getBundleExtra("game_image_list").getStringArrayList("game_image_list");
        assertEquals(3, pages.size());

        TutorialListActivity tutorial = Robolectric.buildActivity(TutorialListActivity.class, intent).setup().get();
        RecyclerView pictures = tutorial.findViewById(R.id.rc_list);
        assertEquals(3, pictures.getAdapter().getItemCount());
        // A page gets its height only once its picture has loaded, so the layout params are polled
        // until the first page reaches 1600 px.
        Host.idleUntil(() -> {
            ViewGroup.LayoutParams page = item(pictures, 0, R.id.iv_tutorial).getLayoutParams();
            return page.height == 1600;
        });
        tutorial.findViewById(R.id.iv_back).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
