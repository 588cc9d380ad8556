/*
 * Inflates every layout in R.layout inside the splash activity and checks each view id the code
 * looks up, as listed in a text resource, against the class the code casts it to. All problems go
 * into one list, so a single run reports every broken layout, missing id, wrong type and listed
 * layout that does not exist in one assertion message. The count of checked lookups guards against
 * the list being silently empty.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravan.newcolorus.activity.AvocadoSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every layout inflates through a real activity of the app, and holds each view id the code looks
 * up (src/test/resources/layout-views.txt: `layout id:Type ...`) as the type the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private Context context;
    /**
     * Collected rather than asserted one by one, so one failure does not hide the others.
     */
    private final List<String> faults = new ArrayList<>();

    @Before
    public void setUp() {
        // the drawer's music player reads its tracks' lengths as it inflates: the host's player knows them
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The activity is only created, not started or resumed; its context is enough to inflate
        // with the app's theme and resources.
        context = Robolectric.buildActivity(AvocadoSplash.class).create().get();
    }

    /** Inflates into a FrameLayout parent; merge roots are attached to it, others only take its params. */
    private View inflate(int layout) throws Exception {
        ViewGroup parent = new FrameLayout(context);
        XmlResourceParser parser = context.getResources().getLayout(layout);
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) ;
        boolean merge = "merge".equals(parser.getName());
        parser.close();
        View root = LayoutInflater.from(context).inflate(layout, parent, merge);
        // For a merge root the parent is returned, so findViewById searches the merged children.
        return merge ? parent : root;
    }

    @Test
    public void everyLayoutInflatesAndHoldsTheViewsTheCodeLooksUpAsTheTypesItCasts() throws Exception {
        Map<String, String[]> lookups = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/layout-views.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // One line per layout, with tokens split on runs of spaces: the layout name first,
            // then id:Type pairs. A repeated layout name replaces the earlier line.
            String[] parts = line.trim().split(" +");
            lookups.put(parts[0], parts);
        }
        int checked = 0;
        for (Field f : R.layout.class.getFields()) {
            View root;
            try {
                root = inflate(f.getInt(null));
            } catch (Throwable e) {
                faults.add(f.getName() + ": " + e);
                continue;
            }
            // Removing the entry leaves in the map only names that match no layout, which are
            // reported after the loop.
            String[] parts = lookups.remove(f.getName());
            for (int i = 1; parts != null && i < parts.length; i++) {
                // Splits at the first colon: "title:android.widget.TextView" gives id "title" and
                // type "android.widget.TextView". The type must be a fully qualified class name
                // for Class.forName. An id unknown to R.id throws and fails the test rather than
                // being collected.
                String id = parts[i].substring(0, parts[i].indexOf(':'));
                String type = parts[i].substring(parts[i].indexOf(':') + 1);
                View v = root.findViewById(R.id.class.getField(id).getInt(null));
                if (v == null) faults.add(f.getName() + ": no " + id);
                else if (!Class.forName(type).isInstance(v)) faults.add(f.getName() + ": " + id + " is " + v.getClass().getName() + ", code casts to " + type);
                // Counts every looked-up pair, including those that failed.
                checked++;
            }
        }
        for (String missing : lookups.keySet()) faults.add("no layout " + missing);
        assertTrue(String.join("\n", faults), faults.isEmpty());
        assertTrue(checked > 900);
    }
}
