/*
 * Robolectric tests that resolve each kind of resource through the app's own lookups, using only
 * the application context and no activity. They cover format strings for canvas set titles,
 * strings found by name, string arrays indexed by enum order, styleable attributes that reach
 * IconView, raw tracks in the music playlist, and a filter's drawable and asset. Names that do not
 * exist come back as -1 from the by-name lookups.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.AchievementInfo;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.info.QuestInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Each kind of resource, read through the app's own lookups as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Robolectric's application serves as the context for the view built here and for reading
     * assets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formatStringsAndStringsByName() {
        CanvasSet set = new CanvasSet();
        set.setSetOrder(12);
        assertEquals("Set 12", set.getDisplayTitle()); // canvas_set_no_title_format with num_1, num_2
        set.setSetOrder(3);
        set.setTitle("publish_filter_paper");
        assertEquals("Vol.3 Paper", set.getDisplayTitle()); // canvas_set_format, 2 arguments
        for (QuestInfo.QuestType type : QuestInfo.QuestType.values()) {
            // Each quest type must have a non-empty title; the type's name is the failure message.
            assertNotEquals(type.name(), "", QuestInfo.getQuestTitle(type));
        }
        // An unknown name gives -1 rather than throwing.
        assertEquals(-1, AndroidUtils.getStringResId("no_such_string"));
    }

    @Test
    public void arraysFollowTheirEnumOrder() {
        // Each name is taken from a string array at the enum's position, so a reordered enum or
        // array would give the wrong word.
        assertEquals("Gold", MoneyInfo.getName(MoneyInfo.MoneyType.GOLD));
        assertEquals("Jewels", MoneyInfo.getMultipleName(MoneyInfo.MoneyType.JEWEL));
        // The count is put into the name's format, so 10 gives "Get 10 likes".
        assertEquals("Get 10 likes", AchievementInfo.getFormattedName(AchievementInfo.AchievementType.FAVORITE, 10));
        assertEquals("Gather followers.", AchievementInfo.getContent(AchievementInfo.AchievementType.FOLLOWER));
        assertEquals(R.drawable.gallery_detail_like_on, AchievementInfo.getIconResId(AchievementInfo.AchievementType.FAVORITE));
    }

    @Test
    public void customAttributesReachTheWidget() throws Exception {
        // obtainStyledAttributes reads by index only from ascending id arrays
        for (Field f : AttrIds.Styleable.class.getFields()) {
            int[] ids = (int[]) f.get(null);
            // Each id must be strictly greater than the one before it, so a duplicate id fails as
            // well.
            for (int i = 1; i < ids.length; i++) assertTrue(f.getName(), ids[i - 1] < ids[i]);
        }
        FrameLayout parent = new FrameLayout(app);
        // The icon is 62 by 40; both sides are expected to be scaled with scaleHeight, so the
        // scaler's height factor applies to the width too.
        IconView icon = new IconView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconSrc, "@drawable/reward_gold_icon")
                .addAttribute(R.attr.iconWidth, "62").addAttribute(R.attr.iconHeight, "40").build());
        parent.addView(icon);
        ImageView image = (ImageView) icon.getChildAt(0);
        assertEquals(ScreenScaler.getInstance().scaleHeight(62), image.getLayoutParams().width);
        assertEquals(ScreenScaler.getInstance().scaleHeight(40), image.getLayoutParams().height);
        // Two drawables from the same resource are separate objects but share one constant state,
        // so that is what is compared.
        assertEquals(ContextCompat.getDrawable(app, R.drawable.reward_gold_icon).getConstantState(),
                image.getDrawable().getConstantState());
    }

    @Test
    public void rawSoundsAreFoundByName() {
        // Every media source reports 185400 ms, which is 185.4 seconds; the label expected below
        // is "3:06", one second above the 185 whole seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185400, 0));
        ArrayList<KeyValueItem> playlist = MusicInfo.getInstance().getPlaylist();
        // Each track id makes one entry; the entry's count holds the raw resource id and its value
        // the duration label.
        assertEquals(MusicInfo.trackIds.length, playlist.size());
        assertEquals(R.raw.tinkerbells_dance, playlist.get(0).getCount());
        assertEquals(R.raw.raindrops, playlist.get(4).getCount());
        assertEquals("3:06", playlist.get(0).getValue());
    }

    @Test
    public void filterDataNamesItsDrawableAndAsset() throws Exception {
        Filter paper = new Filter(new JSONObject(
                "{\"filter_seq\":1,\"title\":\"publish_filter_paper\",\"image_path\":\"paper.png\",\"image_thumb\":\"paper_thumb.png\"}"));
        // The filter's title names a string that reads "Paper".
        assertEquals("Paper", FilterInfo.getFilterDescription(paper));
        assertEquals(R.drawable.paper_thumb, FilterInfo.getFilterImageResId(paper)); // through ResourceIds
        assertEquals(R.drawable.quest_icon_11, QuestInfo.getQuestIcon(QuestInfo.QuestType.PATTERN_PALETTE));
        assertEquals(-1, AndroidUtils.getResourceIdByName("no_such_drawable"));

        // The file name is taken from the filter's image_path and read from the app's assets.
        Bitmap texture = ImageManager.loadSampledAssetBitmap(app, FilterInfo.getFilterImagePath(paper), -1, -1);
        assertNotNull(texture);
        assertEquals(64, texture.getWidth()); // the asset's own size
    }
}
