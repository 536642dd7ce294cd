package com.tormeno.stagebaxxDEMO;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.editContent.EditContentActivity;
import com.tormeno.stagebaxxDEMO.model.Polozka;
import com.tormeno.stagebaxxDEMO.model.mMarker;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarkersTest extends StageTestBase {

    private static final String NEW_TEXT = "Edit your text by pressing Edit button...";

    private void pausedAt(long position) {
        mediaController().getTransportControls().seekTo(position);
        idleFor(200);
    }

    private void press(int button) {
        activity.findViewById(button).performClick();
        idleFor(200);
    }

    private String prompter() {
        return ((TextView) activity.findViewById(R.id.mAdvancedTextView)).getText().toString();
    }

    private List<String> shownMarkers() {
        List<String> markers = new ArrayList<>();
        for (Object marker : MyMusicLibrary.myMarkers)
            markers.add(((mMarker) marker).mGetMarkerPosition() + ":" + ((mMarker) marker).mGetMarkerResource());
        return markers;
    }

    private List<String> savedMarkers() throws Exception {
        String xml = new String(Files.readAllBytes(new File(IN_MUSIC, "A.wav.xml").toPath()), "ISO-8859-1");
        Matcher m = Pattern.compile("<MarkerPosition>(\\d+)</MarkerPosition>\\s*<MarkerType>TXT</MarkerType>\\s*"
                + "<MarkerResource>([^<]*)</MarkerResource>").matcher(xml);
        List<String> markers = new ArrayList<>();
        while (m.find()) markers.add(m.group(1) + ":" + m.group(2));
        return markers;
    }

    private void songAPausedAt30s() throws Exception {
        playlistOf(60, "A", "B");
        tapRow(0);
        pausedAt(30000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_FloatinButtonContainer).getVisibility());
    }

    @Test
    public void aMarkerAddedAtThePositionIsDrawnShownSavedAndLoadedAgain() throws Exception {
        songAPausedAt30s();
        press(R.id.my_FloatinNewButton);
        assertEquals(Arrays.asList("30000:" + NEW_TEXT), shownMarkers());
        assertEquals(shownMarkers(), savedMarkers());
        assertTrue(new Polozka("A", "?IN/Music/A.wav").isMaVlastnosti());
        assertEquals(NEW_TEXT, prompter());
        Canvas canvas = new Canvas();
        View bar = activity.findViewById(R.id.mSong_InfoBar);
        bar.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals("TXT", drawn.getDrawnTextEvent(0).text);
        assertEquals(bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f,
                drawn.getDrawnCircle(0).centerX, 0.5f);

        tapRow(1);
        assertEquals(0, MyMusicLibrary.myMarkers.size());
        tapRow(0);
        assertEquals(Arrays.asList("30000:" + NEW_TEXT), shownMarkers());

        // a song with a few dozen markers loads all of them
        for (int second = 1; second < 40; second++) {
            pausedAt(second * 1000 + 500);
            press(R.id.my_FloatinNewButton);
        }
        tapRow(1);
        tapRow(0);
        assertEquals(40, shownMarkers().size());
    }

    @Test
    public void editingAMarkerOnItsScreenSavesTheTextAndBackLeavesIt() throws Exception {
        songAPausedAt30s();
        press(R.id.my_FloatinNewButton);
        press(R.id.my_FloatinEditButton);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NEW_TEXT, request.getStringExtra("mEXTRA_TEXT"));

        ActivityController<EditContentActivity> edit = Robolectric.buildActivity(EditContentActivity.class, request).setup();
        assertEquals("A", edit.get().getTitle().toString());
        EditText text = edit.get().findViewById(R.id.mEditContentText);
        assertEquals(NEW_TEXT, text.getText().toString());
        text.setText("Verse one");
        edit.get().findViewById(R.id.mEditContentSaveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(edit.get()).getResultIntent());
        idleFor(200);
        assertEquals("Verse one", prompter());
        assertEquals(Arrays.asList("30000:Verse one"), savedMarkers());

        press(R.id.my_FloatinEditButton);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditContentActivity.class, request).setup();
        ((EditText) edit.get().findViewById(R.id.mEditContentText)).setText("lost");
        edit.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultIntent());
        idleFor(200);
        assertEquals("Verse one", prompter());
        assertEquals(Arrays.asList("30000:Verse one"), shownMarkers());
    }

    @Test
    public void markersMoveToThePositionAndAreDeletedOnlyOnYes() throws Exception {
        songAPausedAt30s();
        press(R.id.my_FloatinNewButton);
        pausedAt(40000);
        press(R.id.my_FloatinMoveButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_FloatinMoveButtonContainer).getVisibility());
        press(R.id.my_FloatinMoveRightButton);
        assertEquals(Arrays.asList("40000:" + NEW_TEXT), shownMarkers());
        assertEquals(shownMarkers(), savedMarkers());

        pausedAt(20000);
        press(R.id.my_FloatinMoveButton);
        press(R.id.my_FloatinMoveLeftButton);
        assertEquals(Arrays.asList("20000:" + NEW_TEXT), shownMarkers());
        assertEquals(shownMarkers(), savedMarkers());

        press(R.id.my_FloatinDeleteButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(200);
        assertEquals(1, MyMusicLibrary.myMarkers.size());
        press(R.id.my_FloatinDeleteButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(200);
        assertEquals(0, MyMusicLibrary.myMarkers.size());
        assertEquals(shownMarkers(), savedMarkers());
        assertEquals("No text defined", prompter());
    }
}
