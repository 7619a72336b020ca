/*
 * One Robolectric test of RecommendationBranchAcivity given three branches in the "Branch" extra:
 * the search box starts with the first name, typing filters the list, clearing restores it, and a
 * tapped row ends the screen with its branch number.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.route.model.NamedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecommendationBranchAcivityTest {

    @Before
    public void setUp() {
        // The splash makes AppPreferences before any screen (its toast helper needs the context).
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typingFiltersClearingRestoresAndARowReturnsItsBranch() {
        ArrayList<NamedValue> branches = new ArrayList<NamedValue>();
        branches.add(new NamedValue(11, "Myeongdong"));
        branches.add(new NamedValue(12, "Gangnam"));
        branches.add(new NamedValue(13, "Gangbuk"));
        // Sent the way RecommendationItemInfoActivity.branchChange sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendationBranchAcivity.class);
        intent.putExtra("Branch", branches);
        Activity activity = Robolectric.buildActivity(RecommendationBranchAcivity.class, intent).setup().get();

        EditText search = (EditText) activity.findViewById(R.id.ed_search_branch);
        ListView list = (ListView) activity.findViewById(R.id.listview_recommendbranch);
        View clear = activity.findViewById(R.id.btn_close);
        // The box starts filled with the first branch's name, yet all three rows show.
        assertEquals("Myeongdong", search.getText().toString());
        assertEquals(3, list.getAdapter().getCount());

        // Matching ignores case: "GANG" keeps Gangnam and Gangbuk in their given order, so Gangbuk
        // is at index 1.
        search.setText("GANG");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gangbuk", ((NamedValue) list.getAdapter().getItem(1)).getName());
        assertEquals(View.VISIBLE, clear.getVisibility());

        search.setText("nowhere");
        // With no match the list gets no adapter at all rather than an empty one.
        assertEquals(null, list.getAdapter());

        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        // After clearing, the button is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, clear.getVisibility());

        search.setText("buk");
        // "buk" leaves only Gangbuk, so row 0 is the branch with value 13, returned as sub_no with
        // result code 1 before the screen finishes.
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, shadow.getResultCode());
        assertEquals(13, shadow.getResultIntent().getIntExtra("sub_no", -1));
        assertEquals(true, activity.isFinishing());
    }
}
