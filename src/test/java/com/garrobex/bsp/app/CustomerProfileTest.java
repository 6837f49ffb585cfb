/*
 * Walks the customer profile form page by page in one test, checking each page's validation
 * message for missing or bad input. A district list fails to load while the server is down and
 * loads after it restarts. The test then takes pictures from the camera, checks the preview of all
 * entries and saves. The media and documents providers that CustomerUpdateTest defines are
 * installed before each test for the picture steps. The saved record is then checked through
 * CustomerUpdateTest.verify from the menu.
 */
package com.garrobex.bsp.app;

import static com.garrobex.bsp.app.CustomerUpdateTest.photo;
import static com.garrobex.bsp.app.CustomerUpdateTest.pick;
import static com.garrobex.bsp.app.CustomerUpdateTest.pickWithoutPath;
import static com.garrobex.bsp.app.CustomerUpdateTest.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import java.time.LocalDateTime;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.OperatorServer;

/** CustomerProfile, the five-page profile form its host starts. */
public class CustomerProfileTest extends AppTestCase {

	@Before
	public void installMediaScanner() {
		// Registers CustomerUpdateTest's providers under the media and documents authorities for
		// the picture steps.
		Robolectric.setupContentProvider(CustomerUpdateTest.MediaScanner.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(CustomerUpdateTest.Documents.class, "documents");
	}

	static void shows(Activity activity, int part) {
		// Exactly the given page is visible and the other four are gone.
		for (int id : new int[] { R.id.ll_profile_part_one, R.id.ll_profile_part_two, R.id.ll_profile_part_three,
				R.id.ll_profile_part_four, R.id.ll_profile_part_preview })
			assertEquals(id == part ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
	}

	static String chosen(Activity activity, int id) {
		// String.valueOf turns a missing selection into "null" rather than throwing.
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}

	@Test
	public void profileIsFilledPageByPageAndSaved() throws Exception {
		wifiOnly(); // a tablet without a mobile radio
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		Activity profile = start(new Intent(RuntimeEnvironment.getApplication(), CustomerProfile.class));
		shows(profile, R.id.ll_profile_part_one);
		assertEquals("1900000000", text(profile, R.id.et_mobile_no));
		// Pressing next with nothing typed names the first missing field.
		click(profile, R.id.btn_customer_profile_one);
		assertEquals("Customer Name", text(profile, R.id.txt_first_page_validation));
		type(profile, R.id.et_customer_name, "Abdul Karim");
		type(profile, R.id.et_fathers_name, "Abdul Hamid");
		type(profile, R.id.et_mother_name, "Rahima Begum");
		type(profile, R.id.et_nationality, "Bangladeshi");
		pick(profile, R.id.sp_sex, "Male");
		// A birth year 17 years back makes the customer under 18 whatever the current year.
		pick(profile, R.id.sp_customer_birth_year, "" + (Calendar.getInstance().get(Calendar.YEAR) - 17));
		pick(profile, R.id.sp_customer_birth_month, "jan");
		pick(profile, R.id.sp_customer_birth_day, "01");
		// The port is kept so the restarted server answers at the URLs set in startServer.
		int port = server.port();
		server.stop(); // the server is down when the districts are first asked for
		click(profile, R.id.btn_customer_profile_one);
		// Next both refuses the under-18 date and asks for the districts, which fail while the
		// server is down and show a toast.
		assertEquals("Below 18 years customer are not eligible for information update.", text(profile, R.id.txt_first_page_validation));
		waitUntil(() -> "Sorry, the service you requested is currently unavailable, Please come back later".equals(latestToast()));
		server = OperatorServer.start(port); // and up again for the next try
		// The new server needs its clock set again, as startServer did for the first.
		server.setClock(LocalDateTime.of(2026, 12, 14, 8, 30));
		pick(profile, R.id.sp_customer_birth_year, "1985");
		pick(profile, R.id.sp_customer_birth_month, "mar");
		pick(profile, R.id.sp_customer_birth_day, "05");
		// With a 1985 birth date the page passes and the districts now load.
		click(profile, R.id.btn_customer_profile_one);

		shows(profile, R.id.ll_profile_part_two);
		click(profile, R.id.btn_customer_profile_two);
		assertEquals("Permanent Address", text(profile, R.id.txt_validation_page2));
		// Ticking this box shows the separate present-address fields and changes the message.
		click(profile, R.id.cb_permanent_present_relation);
		assertEquals("Permanent Address!", text(profile, R.id.txt_validation1_page2));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_nonsame).getVisibility());
		type(profile, R.id.et_permanent_address, "12 Lake Road");
		pick(profile, R.id.sp_district_name_permanent, "Dhaka");
		pick(profile, R.id.sp_thana_name_permanent, "Gulshan");
		type(profile, R.id.et_present_address, "4 Station Road");
		pick(profile, R.id.sp_district_name_present, "Chittagong");
		click(profile, R.id.btn_customer_profile_two);
		// Everything but the present thana is filled, so that is the field the message names.
		assertEquals("Present Thana", text(profile, R.id.txt_validation_page2));
		pick(profile, R.id.sp_thana_name_present, "Kotwali");
		click(profile, R.id.btn_customer_profile_two);

		shows(profile, R.id.ll_profile_part_three);
		pick(profile, R.id.sp_identify_type, "National ID");
		type(profile, R.id.et_identyfi_no, "12345");
		click(profile, R.id.btn_customer_profile_three);
		// Five digits are refused; 1234567890123 has 13 and passes.
		assertEquals("NID must be 13 or 17 digit", text(profile, R.id.txt_thirdpge_validationtext));
		type(profile, R.id.et_identyfi_no, "1234567890123");
		type(profile, R.id.et_email_address, "karim@example");
		click(profile, R.id.btn_customer_profile_three);
		// An address without a dot after @ is refused.
		assertEquals("Enter valid email!", text(profile, R.id.txt_thirdpge_validationtext));
		type(profile, R.id.et_email_address, "karim@example.com");
		type(profile, R.id.et_alt_number, "01711111111");
		click(profile, R.id.btn_customer_profile_three);

		shows(profile, R.id.ll_profile_part_four);
		assertEquals("National ID Picture1", text(profile, R.id.txt_nid1));
		click(profile, R.id.btn_customer_profile_preview);
		assertEquals("Take Profile Picture.", text(profile, R.id.txt_validation_text));
		pickWithoutPath(profile, R.id.btn_profile_picture_browse); // no picture; the camera gives one
		// The camera fills the profile picture and both ID pictures.
		for (int button : new int[] { R.id.btn_profile_picture, R.id.btn_nid_picture, R.id.btn_nid2_picture })
			photo(profile, button);
		click(profile, R.id.btn_customer_profile_preview);
		assertEquals("Check the Term & Conditions", text(profile, R.id.txt_validation_text));
		((CheckBox) profile.findViewById(R.id.check_term)).setChecked(true);
		click(profile, R.id.btn_customer_profile_preview);

		shows(profile, R.id.ll_profile_part_preview);
		click(profile, R.id.btn_customer_profile_change); // the second page keeps its choices
		click(profile, R.id.btn_customer_profile_one);
		// Waits for the district lists to reload before reading the spinners.
		waitUntil(AppTestCase::noProgressDialog);
		assertEquals("Dhaka", chosen(profile, R.id.sp_district_name_permanent));
		assertEquals("Gulshan", chosen(profile, R.id.sp_thana_name_permanent));
		assertEquals("Chittagong", chosen(profile, R.id.sp_district_name_present));
		assertEquals("Kotwali", chosen(profile, R.id.sp_thana_name_present));
		click(profile, R.id.btn_customer_profile_two);
		click(profile, R.id.btn_customer_profile_three);
		((CheckBox) profile.findViewById(R.id.check_term)).setChecked(true);
		click(profile, R.id.btn_customer_profile_preview);
		shows(profile, R.id.ll_profile_part_preview);
		assertEquals("Abdul Karim", text(profile, R.id.txt__name));
		assertEquals("Abdul Hamid", text(profile, R.id.txt_preview_father_name));
		// The day is zero-padded, the month number is unpadded, then the year: 5 March 1985 shows
		// as 05-3-1985.
		assertEquals("05-3-1985", text(profile, R.id.txt_preview_dateofbirth));
		assertEquals("Male", text(profile, R.id.txt_preview_sex));
		assertEquals("Dhaka", text(profile, R.id.txt_preview_permanent_district));
		assertEquals("Gulshan", text(profile, R.id.txt_preview_permanent_thana));
		assertEquals("Chittagong", text(profile, R.id.txt_preview_present_district));
		assertEquals("Kotwali", text(profile, R.id.txt_preview_present_thana));
		assertEquals("National ID", text(profile, R.id.txt_preview_alt_identity_type));
		assertEquals("1234567890123", text(profile, R.id.txt_preview_alt_identity_number));
		for (int image : new int[] { R.id.iv_preview_profile_picture, R.id.iv_preview_idintity_picture,
				R.id.iv_preview_idintity_picture2 })
			assertNotNull(((ImageView) profile.findViewById(image)).getDrawable());

		click(profile, R.id.btn_customer_profile_save);
		// The saved number carries the leading 0 that the prefilled field lacks.
		assertEquals("Information of 01900000000 has been saved and is pending approval.", dialogMessage());
		// The negative button returns to the menu.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		menu = next(profile, MenuActivity.class);
		verify(menu, "01900000000", R.id.radio_sms); // the server keeps the record
		// The server's record is dated from its clock.
		assertTrue(dialogMessage().startsWith("The customer information of 01900000000 was saved on 14-Dec-2026"));
	}
}
