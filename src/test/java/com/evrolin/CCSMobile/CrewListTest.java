/*
 * Tests CrewListActivity, PhotoActivity and the crew-note dialog under Robolectric. open() builds
 * the list from CREW; row() inflates fresh adapter views; network() swaps the connectivity
 * manager's active network between the one captured at construction and none. Photos pass through
 * PhotoStore's cache file, and showsCached() compares decoded sizes to tell a real photo from a
 * placeholder. Saved notes are read back through StandIns.notes() and checked in their encoded
 * form.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolin.CCSMobile.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets BitmapFactory decode real files and report real sizes, which showsCached
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrewListTest {
	// the schedule stand-in's crew, unsorted; JS is no position of the sort
	static final String CREW = "JS~~U456789~RUIZ, ANA~6033\nFA~DH~U345678~TRAN, KIM~5120\nCA~~U123456~LEE, PAT~1042\n"
			+ "FM~~U567890~PARK, LOU~4400\nFO~~U234567~ORTIZ, SAM~2210";
	static final String UP = "\uD83D\uDC4D", DOWN = "\uD83D\uDC4E";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured once, before any test turns the network off, so network(true) can restore it.
	 */
	private final NetworkInfo connected = cm.getActiveNetworkInfo();
	private CrewListActivity list;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login(ctx);
	}

	private CrewListActivity open() {
		// Keeps the activity in list so that row() and shows() can reach it.
		return list = Robolectric.buildActivity(CrewListActivity.class, new Intent(ctx, CrewListActivity.class).putExtra("CREW", CREW)).setup().get();
	}

	private View row(int i) {
		// A null convertView inflates a new row on every call, so calling row() again after a
		// change shows the current state.
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private boolean shows(View row, int id, int drawable) {
		// Drawables from the same resource share a constant state, so comparing identities tells
		// which icon is set.
		return ((ImageView) row.findViewById(id)).getDrawable().getConstantState() == list.getDrawable(drawable).getConstantState();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// idle() runs only what is due now; it does not advance the clock as
			// ControllerTest.waitFor does.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void network(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	private PhotoView photoOfFirstRow() {
		// Clicking row 0 starts PhotoActivity for the first sorted crew member, whose title is
		// first name, last name and id.
		shadowOf(list.getListView()).performItemClick(0);
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("PAT LEE U123456", photo.getTitle().toString());
		return (PhotoView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The view shows a photo of the cached file's size (not the 16px dot or the square silhouette). */
	private static boolean showsCached(PhotoView view, File cached) {
		// decodeFile returns null for a file that is not an image, so showsCached is then false.
		Bitmap stored = BitmapFactory.decodeFile(cached.getPath());
		return stored != null && stored.getWidth() == view.photo.getWidth() && stored.getHeight() == view.photo.getHeight();
	}

	@Test
	public void aLegsCrewOpensSortedWithPhotoPhoneAndSmsIcons() throws Exception {
		// The phone number is stored URL-encoded under ORTIZ's id (U234567), the second sorted
		// row; it decodes to 555-0100 for the tel and sms links below.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("notes2.U234567.CN.C", "555%2D0100")
			.putString("schedule", new ListScreenTest().fetch()).commit();
		StartupActivity trips = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Dismisses the dialog the list shows on start.
		ListScreenTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		trips.onChildClick(trips.getExpandableListView(), null, 0, 0, 0);
		Intent crew = shadowOf(trips).getNextStartedActivity();
		assertEquals(CrewListActivity.class.getName(), crew.getComponent().getClassName());
		assertEquals(((Map) trips.getExpandableListAdapter().getChild(0, 0)).get("CREW"), crew.getStringExtra("CREW"));
		open();
		String[] lines = new String[5];
		for (int i = 0; i < 5; i++)
			lines[i] = text(row(i), R.id.line1) + "|" + text(row(i), R.id.line2) + "|" + text(row(i), R.id.line2b);
		// Sorted CA, FO, FM, FA, with JS last since it has no rank. line2 is position plus id, and
		// line2b is '#' plus number.
		assertEquals(Arrays.asList("LEE, PAT|CA U123456|#1042", "ORTIZ, SAM|FO U234567|#2210", "PARK, LOU|FM U567890|#4400",
				"TRAN, KIM|FA U345678|#5120", "RUIZ, ANA|JS U456789|#6033"), Arrays.asList(lines));
		assertTrue(shows(row(0), R.id.icon, R.drawable.photo_on) && shows(row(3), R.id.icon, R.drawable.photo_dh));
		// Row 0 has no stored phone, so its call and SMS icons are hidden.
		assertEquals(View.GONE, row(0).findViewById(R.id.icon2).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.icon4).getVisibility());
		row(1).findViewById(R.id.icon2).performClick();
		assertEquals("tel:555-0100", shadowOf(list).getNextStartedActivity().getData().toString());
		row(1).findViewById(R.id.icon4).performClick();
		assertEquals("sms:555-0100", shadowOf(list).getNextStartedActivity().getData().toString());
		// Besides the comma and space, '~' and '.' are encoded too, which keeps '~' free to
		// separate the fields of saved note data.
		assertEquals("LEE%2C%20PAT%7E1%2E0", CrewListActivity.urlEncode("LEE, PAT~1.0"));
	}

	@Test
	public void photoDownloadsIntoCacheThenComesFromItAndABadFileIsReplaced() throws Exception {
		open();
		PhotoStore store = new PhotoStore();
		// Called before photoPath; the cached file must not exist yet, so the first view has to
		// download.
		store.hasCacheDir(ctx);
		File cached = new File(store.photoPath("U123456"));
		assertFalse(cached.exists());
		PhotoView view = photoOfFirstRow();
		await(() -> showsCached(view, cached));

		// Offline, the photo still comes from the cache.
		network(false);
		assertTrue(showsCached(photoOfFirstRow(), cached));

		network(true);
		// Overwriting the cache with non-image bytes makes the next open toast, delete the file
		// and download again.
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write("not a photo".getBytes());
		}
		PhotoView again = photoOfFirstRow();
		assertEquals("Stored photo is invalid - deleting it.", ShadowToast.getTextOfLatestToast());
		await(() -> showsCached(again, cached));
	}

	@Test
	public void noteWithVoteAndPhoneIsSavedThenShownAndCancelRestoresIt() throws Exception {
		open();
		row(1).findViewById(R.id.icon3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Button left = dialog.findViewById(R.id.left_button), clear = dialog.findViewById(R.id.middle_button);
		Button edit = dialog.findViewById(R.id.right_button), vote = dialog.findViewById(R.id.pref_button);
		EditText tel = dialog.findViewById(R.id.tel_no), notes = dialog.findViewById(R.id.text);
		// The dialog opens read-only until the right button is pressed.
		assertFalse(vote.isEnabled() || notes.isEnabled());
		edit.performClick();
		String votes = "";
		for (int i = 0; i < 5; i++) {
			vote.performClick();
			votes += vote.getText() + " ";
		}
		// Starting from '?', each press steps DOWN → UP → ? and round again, so five presses end
		// on UP.
		assertEquals(DOWN + " " + UP + " ? " + DOWN + " " + UP + " ", votes);
		tel.setText("555-0100");
		notes.setText("Good crew");
		// The second press of the right button saves the note.
		edit.performClick();
		await(() -> "Note saved.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> saved = StandIns.notes().get(StandIns.notes().size() - 1);
		// data joins the fields with '~', each encoded like urlEncode: "555-0100" → 555%2D0100,
		// "ORTIZ, SAM" → ORTIZ%2C%20SAM.
		assertEquals("UU123456|U234567|1|2~555%2D0100~Good%20crew~ORTIZ%2C%20SAM",
				saved.get("emp_id") + "|" + saved.get("key") + "|" + saved.get("type") + "|" + saved.get("data"));
		// After saving, the row shows the vote after the number, keeps the phone as the call
		// icon's tag and switches to the note2 icon.
		assertEquals("#2210" + UP, text(row(1), R.id.line2b));
		assertEquals("555-0100", row(1).findViewById(R.id.icon2).getTag());
		assertTrue(shows(row(1), R.id.icon3, R.drawable.note2_button));

		row(1).findViewById(R.id.icon3).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		tel = dialog.findViewById(R.id.tel_no);
		vote = dialog.findViewById(R.id.pref_button);
		notes = dialog.findViewById(R.id.text);
		dialog.findViewById(R.id.right_button).performClick();
		// Edit then clear empties the fields; the first left press restores the saved values, and
		// the second closes the dialog.
		dialog.findViewById(R.id.middle_button).performClick();
		assertEquals("?||", vote.getText() + "|" + tel.getText() + "|" + notes.getText());
		dialog.findViewById(R.id.left_button).performClick();
		assertEquals(UP + "|555-0100|Good crew", vote.getText() + "|" + tel.getText() + "|" + notes.getText());
		dialog.findViewById(R.id.left_button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutNetworkEditingAndPhotoAreRefused() {
		network(false);
		open();
		// Offline, the photo icon shows photo_off.
		assertTrue(shows(row(0), R.id.icon, R.drawable.photo_off));
		row(0).findViewById(R.id.icon3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.findViewById(R.id.right_button).isEnabled());
		// Editing is disabled, and the footnote gives the reason.
		assertEquals("Network not available!", ((TextView) dialog.findViewById(R.id.footnote)).getText().toString());
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("Network not available!", ShadowToast.getTextOfLatestToast());
		// Tapping a row only toasts; no photo screen is started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
