/*
 * Robolectric tests that start the manifest's launcher activity and check the main screen. They
 * cover the six template rows filled from Util.templateModels, the square item pictures, the width
 * stored in GlobalApplication and the user id kept across launches. They also cover the agreement
 * dialog's check and confirm flow, a tap on a template opening UploadActivity, and SampleAdapter's
 * row count. Each test starts its own activity through launch(). A test that launches twice relies
 * on what the first launch left in preferences and static fields.
 */
package com.fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaro.adapter.SampleAdapter;
import com.fentaro.comp.SquareImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The six category rows in screen order; index i pairs with Util.templateModels[i].
     */
    private static final int[] ROWS = {R.id.template_q1, R.id.template_q2, R.id.template_q3,
            R.id.template_q4, R.id.template_q5, R.id.template_q6};

    /**
     * The application Robolectric built from the manifest, which is GlobalApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app's launcher activity as the manifest names it. */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.fentaro");
        // Fails before building anything if the manifest names a launcher other than MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so layout has run
        // and child views have sizes and children.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static RecyclerView row(MainActivity activity, int i) {
        // Every row is an included layout with its own R.id.template_list, so the list lookup is
        // scoped to that row's root.
        return activity.findViewById(ROWS[i]).findViewById(R.id.template_list);
    }

    @Test
    public void startShowsSixTemplateRowsAndKeepsOneUserId() {
        MainActivity activity = launch();

        assertTrue(app instanceof GlobalApplication);
        for (int i = 0; i < ROWS.length; i++) {
            RecyclerView list = row(activity, i);
            // Each template in the row's array becomes one adapter item; getChildAt(0) exists only
            // because the list was laid out.
            assertEquals(Util.templateModels[i].length, list.getAdapter().getItemCount());
            TextView title = list.getChildAt(0).findViewById(R.id.template_item_title);
            assertEquals(Util.templateModels[i][0].getTitle(), title.getText().toString());
        }
        TextView category = activity.findViewById(R.id.template_q3).findViewById(R.id.template_title);
        assertEquals(app.getString(R.string.category_3), category.getText().toString());
        View picture = row(activity, 0).getChildAt(0).findViewById(R.id.template_item_pic);
        assertTrue(picture instanceof SquareImageView);
        // SquareImageView gives the picture a height equal to its width.
        assertEquals(picture.getWidth(), picture.getHeight());
        View root = activity.findViewById(R.id.root_view);
        // VIEW_WIDTH is the root's laid-out width minus R.dimen.occupied_width; a 1080 px root
        // with 120 px occupied gives 960.
        assertEquals(root.getWidth() - app.getResources().getDimensionPixelSize(R.dimen.occupied_width),
                GlobalApplication.VIEW_WIDTH);

        String userId = GlobalApplication.USER_ID;
        // The id is 36 characters long, and a second launch in the same process must keep it
        // rather than make a new one.
        assertEquals(36, userId.length());
        launch();
        assertEquals(userId, GlobalApplication.USER_ID);
    }

    @Test
    public void agreementBlocksConfirmWhileUncheckedAndShowsUntilAgreed() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox check = dialog.findViewById(R.id.check);
        View confirm = dialog.findViewById(R.id.confirm);
        assertTrue(dialog.isShowing());
        // The agreement box starts checked and the dialog is showing.
        assertTrue(check.isChecked());

        // Cancel sends a home-screen intent but leaves the dialog showing.
        dialog.findViewById(R.id.cancel).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(dialog.isShowing());

        check.performClick();
        // Unchecking dims confirm to 0.5; confirm then does nothing, so the dialog stays and
        // "agree" is not stored.
        assertEquals(0.5f, confirm.getAlpha(), 0f);
        confirm.performClick();
        assertTrue(dialog.isShowing());
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("agree", false));

        check.performClick();
        assertEquals(1f, confirm.getAlpha(), 0f);
        // With the box checked again, confirm dismisses the dialog and stores agree=true in the
        // activity's private preferences.
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("agree", false));

        launch();
        // The second launch reads the stored agreement and shows no new dialog, so only the first
        // one is counted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOnTemplateOpensUploadWithItsCommand() {
        MainActivity activity = launch();

        // Item 2 of row 1 must start UploadActivity carrying Util.templateModels[1][2]'s command
        // in the "command" extra.
        row(activity, 1).getChildAt(2).performClick();

        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(Util.templateModels[1][2].getCommand(), upload.getStringExtra("command"));
    }

    @Test
    public void sampleAdapterMakesOneRowPerElement() {
        MainActivity activity = launch();
        JsonArray data = new JsonArray();
        for (int i = 0; i < 3; i++) {
            data.add(new JsonObject());
        }
        // The adapter starts empty, and setData is called after it is attached, so setData itself
        // must notify the list.
        SampleAdapter adapter = new SampleAdapter();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.setData(data);

        // An exact 300 by 300 measure and layout makes the LinearLayoutManager create views; all
        // three rows are expected to be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);

        assertEquals(3, list.getChildCount());
        // Each row's root view is a FrameLayout.
        assertTrue(list.getChildAt(0) instanceof FrameLayout);
    }
}
