/*
 * Searches for a keyword shared by one route and one label. The search screen is reached through
 * the route list's search action. The test checks that results come in two groups, each under its
 * own header, and that tapping a result opens the matching screen.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.clickRow;
import static de.miviria.mymovement.TestSupport.createLabel;
import static de.miviria.mymovement.TestSupport.idle;
import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static de.miviria.mymovement.TestSupport.uploadRoute;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchListsRoutesAndLabelsAndOpensThem() throws Exception {
        Credentials frank = signIn("frank");
        // Keeps what follows the first nine characters of the unique name, which are the eight
        // letters of the prefix and one more. Both names below contain this keyword.
        String keyword = unique("Lakeside").substring(9);
        Route route = uploadRoute(frank, "Lakeside " + keyword, 14000000L, 2);
        Tour label = createLabel(frank, "Lakeside " + keyword);

        RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // The search screen is launched with the exact intent the route list started, so any
        // extras set on it are kept.
        shadowOf(routes).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(routes).getNextStartedActivity();
        SearchActivity screen = launch(SearchActivity.class, started);
        ((EditText) screen.findViewById(R.id.editText)).setText(keyword);
        screen.findViewById(R.id.button_search).performClick();
        // idle lets the search finish before the list is read.
        idle();

        ListView list = screen.getListView();
        // Four rows: a route header, the route, a label header and the label. Headers and entries
        // use different title ids, text_title and textTitle.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Routes with \"" + keyword + "\"", text(list, 0, R.id.text_title));
        assertEquals(route.getName(), text(list, 1, R.id.textTitle));
        assertEquals("Labels with \"" + keyword + "\"", text(list, 2, R.id.text_title));
        assertEquals(label.getName(), text(list, 3, R.id.textTitle));

        // Row 1 opens the route screen by routeId and row 3 opens the label screen by labelId. The
        // header rows at 0 and 2 are not tapped.
        clickRow(list, 1);
        assertEquals(route.getId(), shadowOf(screen).getNextStartedActivity().getStringExtra("routeId"));
        clickRow(list, 3);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(LabelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(label.getId(), opened.getStringExtra("labelId"));
    }

    /**
     * Builds a fresh row view from the adapter and reads one of its text fields. Passing null
     * makes the adapter create a view rather than reuse one.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
