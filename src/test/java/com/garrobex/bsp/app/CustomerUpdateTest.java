/*
 * Drives the customer update flow under Robolectric: from the menu through mobile verification to
 * the SIU or UTF form, then its validation, preview and save. Before each test two content
 * providers are installed so that camera and gallery results can be resolved. MediaScanner hands
 * back the path it is given as a file uri, and Documents returns a row that holds only a display
 * name. The static helpers pick, photo and pickWithoutPath act on the form as a user would: they
 * wait for progress dialogs to close and skip any screens that were queued before the one they
 * need. Every test here reaches its screen through verify.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Customer information update: mobile verification, the SIU/UTF form and its preview. */
public class CustomerUpdateTest extends AppTestCase {

	/**
	 * Waits until no progress dialog shows and the spinner offers the item, then chooses it as the
	 * user does: the spinner tells its listener once.
	 */
	static void pick(Activity activity, int id, final String item) {
		final Spinner spinner = (Spinner) activity.findViewById(id);
		// Spinners fill as their data arrives, so the item may be missing at first; indexOf keeps
		// returning -1 until the adapter exists and lists the item.
		waitUntil(() -> noProgressDialog() && indexOf(spinner, item) >= 0);
		spinner.setSelection(indexOf(spinner, item), false);
		// Idling the main looper runs the queued selection work, so the form's listener has
		// reacted before the selected item is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, spinner.getSelectedItem().toString());
	}

	/**
	 * Scans the adapter from position 0 and compares each item's toString with item. It returns
	 * the first match, or -1 when the adapter is null or nothing matches. For example, items jan,
	 * feb, mar and the item "feb" give 1.
	 */
	static int indexOf(Spinner spinner, String item) {
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
			if (item.equals(spinner.getAdapter().getItem(i).toString()))
				return i;
		return -1;
	}

	/**
	 * The media scanner that starting a camera intent with a file:// output asks for the file's
	 * uri (targetSdk below 30); it answers with the file itself, where the camera then writes.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Ignores the method name and extras: whatever path is passed comes back wrapped as a file
		 * uri under Intent.EXTRA_STREAM, so the caller gets a uri for the very file it named.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The other provider methods do nothing. Creation succeeds, queries give a null cursor,
		 * and writes change nothing and report zero rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** A document provider: its rows name a picture but give no file path (no _data column). */
	public static class Documents extends MediaScanner {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor rows = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			rows.addRow(new Object[] { "photo.jpg" });
			return rows;
		}
	}

	@Before
	public void installMediaScanner() {
		// The first uri in pickWithoutPath falls under the media store authority and so reaches
		// MediaScanner's null query; the second uses the authority "documents" registered on the
		// next line.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(Documents.class, "documents");
	}

	/**
	 * Picks from the gallery two pictures whose providers give no file path: the media store
	 * answers no cursor for the first, a document provider a row without _data for the second.
	 */
	static void pickWithoutPath(Activity activity, int button) {
		// Both picks go through the whole button, prompt and result sequence, and the form must
		// survive each one without finishing.
		for (String picked : new String[] { "content://media/external/images/media/7", "content://documents/7" }) {
			click(activity, button);
			// Any showing dialog that is not a progress dialog is taken to be the replace prompt;
			// a progress dialog is left alone.
			if (latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog))
				confirm(); // "Take New Photo" (from the gallery) over the photo already saved
			Intent gallery;
			do // the queue also holds the screens started before
				gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
			while (!Intent.ACTION_PICK.equals(gallery.getAction()));
			// The result carries nothing but the picked uri as its data.
			shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
			assertFalse(activity.isFinishing());
		}
	}

	/** Takes a photo with the camera (a real image file written where the app asked) and saves it. */
	static void photo(Activity activity, int button) throws Exception {
		click(activity, button);
		if (latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog))
			confirm(); // "Take New Photo" over the photo already saved
		Intent camera;
		do // the queue also holds the screens started before
			camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
		// The camera intent names its output as a file uri in EXTRA_OUTPUT; its path is where the
		// test writes the picture.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a real 320x240 RGB JPEG (all pixels zero) at that path, so the form finds an
		// actual image in the file.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The OK result holds no data: the picture exists only in the file written above.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The camera result opens a picture dialog. Its btn_rooted and then btn_save are pressed,
		// and the save must end in the "Pic Save" toast.
		Dialog picture = ShadowDialog.getLatestDialog();
		picture.findViewById(R.id.btn_rooted).performClick();
		picture.findViewById(R.id.btn_save).performClick();
		assertEquals("Pic Save", latestToast());
	}

	/** Menu > Customer update information, with the number and SIU or UTF chosen. */
	static Activity verify(Activity menu, String number, int kind) {
		// kind is the id of the radio button to check. In the tests below R.id.radio_sms leads to
		// an SIU form and R.id.rdio_mail to a UTF form. The verification screen is returned so
		// callers can read its messages or take the next screen from it.
		click(menu, R.id.btn_menu_CostomerUpdateInformation);
		Activity verification = next(menu, MobileVerificationActivity.class);
		type(verification, R.id.et_forgot_password_mobileno, number);
		((RadioButton) verification.findViewById(kind)).setChecked(true);
		click(verification, R.id.btn_getpassword);
		return verification;
	}

	@Test
	public void siuForANewNumberIsSavedAndThenPending() throws Exception {
		// Runs on wifi only.
		wifiOnly(); // a tablet without a mobile radio: verification, form and preview check the network
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		// The form shows the number without its leading zero: 01912345678 becomes 1912345678.
		Activity form = next(verify(menu, "01912345678", R.id.radio_sms), SIUAndUTFActivity.class);
		assertEquals("SIU", text(form, R.id.et_type));
		assertEquals("1912345678", text(form, R.id.et_mobile_no));
		assertEquals("", text(form, R.id.et_customer_name));

		pick(form, R.id.sp_district_name_permanent, "Dhaka");
		// Thana is chosen after district; pick waits until the thana spinner offers the item
		// before selecting it.
		pick(form, R.id.sp_thana_name_permanent, "Mirpur");
		type(form, R.id.et_customer_name, "Abdul Karim");
		pick(form, R.id.sp_customer_birth_year, "1990");
		pick(form, R.id.sp_customer_birth_month, "jul");
		pick(form, R.id.sp_customer_birth_day, "15");
		pick(form, R.id.sp_identify_type, "National ID");
		type(form, R.id.et_identyfi_no, "1234567890123");
		// Each of the four photo buttons gets a saved camera picture before the preview is asked
		// for.
		for (int button : new int[] { R.id.btn_profile_picture, R.id.btn_nid_picture, R.id.btn_nid2_picture, R.id.btn_SIU_picture })
			photo(form, button);
		click(form, R.id.btn_customer_profile_preview);

		Activity preview = next(form, SIUAndUtfPreviewActivity.class);
		assertEquals("SIU", text(preview, R.id.txt_preview_Type));
		assertEquals("1912345678", text(preview, R.id.txt_previe_mobile_no));
		assertEquals("Abdul Karim", text(preview, R.id.txt__name));
		// The preview writes the date as day-month-year with the month as a number: day 15, month
		// jul and year 1990 give 15-07-1990.
		assertEquals("15-07-1990", text(preview, R.id.txt_preview_dateofbirth));
		assertEquals("National ID", text(preview, R.id.txt_preview_alt_identity_type));
		assertEquals("1234567890123", text(preview, R.id.txt_preview_alt_identity_number));
		assertEquals("Dhaka", text(preview, R.id.txt_preview_permanent_district));
		assertEquals("Mirpur", text(preview, R.id.txt_preview_permanent_thana));
		// Each of the four saved pictures must reach its own preview image view.
		for (int image : new int[] { R.id.iv_preview_profile_picture, R.id.iv_preview_idintity_picture,
				R.id.iv_preview_idintity_picture2, R.id.iv_preview_siu_picture })
			assertNotNull(((ImageView) preview.findViewById(image)).getDrawable());

		click(preview, R.id.btn_customer_profile_save);
		assertEquals("Information of 01912345678 has been saved and is pending approval.", dialogMessage());
		// The negative button closes the saved notice, and the app moves on to the menu.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		menu = next(preview, MenuActivity.class);

		// Verifying the same number as SIU again is met with a notice about the earlier save, and
		// the verification screen stays open.
		Activity again = verify(menu, "01912345678", R.id.radio_sms);
		assertTrue(dialogMessage().startsWith("The Information Update of 01912345678 was saved on 14-Dec-2026"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void utfOpensAnEmptyFormThenOffersTheCache() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		Activity form = next(verify(menu, "01912345678", R.id.rdio_mail), SIUAndUTFActivity.class);
		assertEquals("UTF", text(form, R.id.et_type));
		assertEquals("1912345678", text(form, R.id.et_mobile_no));
		assertEquals("", text(form, R.id.et_customer_name));
		type(form, R.id.et_customer_name, "Abdul Karim");
		click(form, R.id.btn_customer_profile_preview); // keeps what was typed, though not complete
		// The validation line names the date of birth, which was left unset.
		assertEquals("Date Of Birth", text(form, R.id.txt_validation_text));
		// Back on the form returns to verification, and the typed name is kept for the next
		// verification of this number.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Activity verification = next(form, MobileVerificationActivity.class);
		// The number is typed here without its leading zero, yet the cache is still offered for
		// it.
		type(verification, R.id.et_forgot_password_mobileno, "1912345678");
		((RadioButton) verification.findViewById(R.id.rdio_mail)).setChecked(true);
		click(verification, R.id.btn_getpassword);
		assertTrue(dialogMessage().contains("DO YOU WANT TO LOAD FROM CACHE?"));
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // LOAD CACHE
		form = next(verification, SIUAndUTFActivity.class);
		// The cached form comes back with the name typed before.
		assertEquals("Abdul Karim", text(form, R.id.et_customer_name));
	}

	@Test
	public void verificationChecksTheNumberAndReportsAFailedCall() {
		// The verification url is pointed at a path on the test server, so the verification call
		// returns no usable answer.
		URLs.SOAP_URL12 = server.url("/WebService/Missing.asmx");
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		Activity verification = verify(menu, "01712345678", R.id.radio_sms);
		// A number with the 017 prefix is refused with a validation text on the screen itself.
		assertEquals("Garrobex Number", text(verification, R.id.txt_validation));
		// Six digits are too short and give a different validation text.
		type(verification, R.id.et_forgot_password_mobileno, "019123");
		click(verification, R.id.btn_getpassword);
		assertEquals("Wrong Number", text(verification, R.id.txt_validation));
		// Ten digits without the leading zero pass the screen's checks, so the call is made; its
		// failure is reported as a toast while the screen stays open.
		type(verification, R.id.et_forgot_password_mobileno, "1912345678");
		click(verification, R.id.btn_getpassword);
		waitUntil(() -> "Sorry, the service you requested is currently unavailable, Please come back later".equals(latestToast()));
		assertFalse(verification.isFinishing());
	}

	@Test
	public void formRejectsAMinorAndAShortNationalId() throws Exception {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		Activity form = next(verify(menu, "01912345678", R.id.rdio_mail), SIUAndUTFActivity.class);
		pick(form, R.id.sp_district_name_permanent, "Sylhet");
		type(form, R.id.et_customer_name, "Rafi");
		// The birth year is ten years before the current year, so the customer is under 18 on
		// whatever day the test runs.
		pick(form, R.id.sp_customer_birth_year, "" + (Calendar.getInstance().get(Calendar.YEAR) - 10));
		pick(form, R.id.sp_customer_birth_month, "jan");
		pick(form, R.id.sp_customer_birth_day, "01");
		pick(form, R.id.sp_identify_type, "National ID");
		// Twelve digits: the first preview stops on the NID length before it checks the age.
		type(form, R.id.et_identyfi_no, "123456789012");
		pickWithoutPath(form, R.id.btn_profile_picture_browse); // no picture; the camera gives one
		for (int button : new int[] { R.id.btn_profile_picture, R.id.btn_nid_picture, R.id.btn_nid2_picture, R.id.btn_SIU_picture })
			photo(form, button);
		click(form, R.id.btn_customer_profile_preview);
		assertEquals("NID must be 13 or 17 digit", text(form, R.id.txt_validation_text));
		// Seventeen digits pass the length check, so the next preview stops on the age instead.
		type(form, R.id.et_identyfi_no, "12345678901234567");
		click(form, R.id.btn_customer_profile_preview);
		assertEquals("Below 18 years customer are not eligible for information update.", text(form, R.id.txt_validation_text));
		assertFalse(form.isFinishing());
	}
}
