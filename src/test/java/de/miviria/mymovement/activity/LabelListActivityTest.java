/*
 * Drives the label list screen from start to finish for a signed-in account. A label created
 * beforehand is opened from its row. A new label is then added through the menu dialog, shared,
 * set back to visibility 0 and deleted from its context menu. Each step is checked on screen and
 * by reading the label's details back from the server. All steps reuse one row index and one
 * details path, so they must run in this order.
 */
package de.miviria.mymovement.activity;

import static de.miviria.mymovement.TestSupport.call;
import static de.miviria.mymovement.TestSupport.clickMenu;
import static de.miviria.mymovement.TestSupport.clickRow;
import static de.miviria.mymovement.TestSupport.contextItem;
import static de.miviria.mymovement.TestSupport.createLabel;
import static de.miviria.mymovement.TestSupport.details;
import static de.miviria.mymovement.TestSupport.latestDialog;
import static de.miviria.mymovement.TestSupport.launch;
import static de.miviria.mymovement.TestSupport.position;
import static de.miviria.mymovement.TestSupport.press;
import static de.miviria.mymovement.TestSupport.signIn;
import static de.miviria.mymovement.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import de.miviria.movement.R;
import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model.Credentials;
import de.miviria.mymovement.model2.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LabelListActivityTest {

    @Test
    public void labelsAreListedCreatedSharedAndDeleted() throws Exception {
        // The label created next belongs to this account, and every details and call lookup below
        // passes the same credentials.
        Credentials dave = signIn("dave");
        // unique keeps the name apart from labels left by other tests, so position can find this
        // row by name.
        Tour old = createLabel(dave, unique("Old"));
        LabelListActivity screen = launch(LabelListActivity.class, null);
        ListView list = screen.getListView();

        // Tapping a row starts the label screen, and the label id travels as the labelId extra
        // rather than as intent data.
        clickRow(list, position(list, old.getName()));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(LabelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(old.getId(), opened.getStringExtra("labelId"));

        String name = unique("Fresh");
        // The add action opens a dialog whose text field takes the new name, and the positive
        // button creates the label.
        clickMenu(screen, R.id.action_add_label);
        ((EditText) latestDialog().findViewById(R.id.editText)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Label created", ShadowToast.getTextOfLatestToast());
        // position returns -1 when no row has the name, so row >= 0 shows the list was refreshed
        // with the new label.
        int row = position(list, name);
        assertTrue(row >= 0);
        // The adapter item carries the server id, and the details path for every later step is
        // built from it.
        Tour created = (Tour) list.getAdapter().getItem(row);
        String path = "label/details/" + created.getId();
        assertEquals(name, details(dave, path).getString("name"));

        // Share asks for confirmation first. After confirming, the stored visibility becomes 2 and
        // a plain ACTION_SEND intent is started with the share address as its text, with no
        // chooser around it as the route list uses.
        contextItem(screen, R.id.action_share, row);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, details(dave, path).getInt("visibility"));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.routes.example/share/label/" + created.getId(), send.getStringExtra(Intent.EXTRA_TEXT));

        // The visibility dialog is a single-choice list, and picking item 0 and confirming stores
        // visibility 0, undoing the share above.
        contextItem(screen, R.id.action_edit_visibility, row);
        shadowOf(latestDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, details(dave, path).getInt("visibility"));

        // Deletion removes the label on the server, so its details call answers 404, and removes
        // its row, so position then finds nothing.
        contextItem(screen, R.id.action_delete, row);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(404, (int) call(dave, path).getCode());
        assertEquals(-1, position(list, name));
    }
}
