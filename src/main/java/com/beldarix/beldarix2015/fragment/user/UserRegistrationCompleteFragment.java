/*
 * Shows a fully expanded, non-draggable bottom sheet where the user completes a profile with
 * surname, name, gender, birthday and favourite club. The fields are prefilled from UserData's
 * UserSessionInfo. The complete button runs verifyStep, which copies each valid value into
 * UserSessRegData, and only then calls UserData.doSaveUserDetails. The fragment observes UserData
 * from attach to detach: on code 0 it dismisses itself if every field passes, or otherwise refills
 * the form. The birthday is kept as Unix seconds in one field that the date picker, fillFields and
 * verifyStep all share.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class UserRegistrationCompleteFragment extends BottomSheetDialogFragment implements Observer {
	public static final String TAG = "UserProfileFragment";
	private EditText lastNameInput;
	private EditText firstNameInput;
	private RadioGroup genderGroup;
	private RadioButton femaleButton, maleButton;
	private EditText birthdayInput;
	private Spinner clubSpinner;
	/**
	 * Birthday in seconds since the epoch, set by the date picker or by fillFields; verifyStep
	 * saves this value, not the text shown in birthdayInput.
	 */
	private long birthday;
	private DatePickerDialog datePickerDialog;
	private ArrayAdapter<CharSequence> clubAdapter;
	private MaterialButton completeButton;

	public BeldaRixActivity mActivity;

    public UserRegistrationCompleteFragment() { }

	/**
	 * The arguments Bundle stays empty; nothing in the fragment reads from it.
	 */
	public static UserRegistrationCompleteFragment create() {
		UserRegistrationCompleteFragment fragment = new UserRegistrationCompleteFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mActivity = (BeldaRixActivity) context;
		} catch (ClassCastException e) {
			// Only a BeldaRixActivity host is accepted; any other context fails here at attach
			// time.
			throw new ClassCastException(context.toString() + " must implement onViewSelected");
		}
		// Paired with deleteObserver in onDetach, so UserData updates reach update only while the
		// fragment is attached.
		UserData.getInstance(mActivity).addObserver(this);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_reg_complete, container, false);

		lastNameInput = view.findViewById(R.id.surname);
		firstNameInput = view.findViewById(R.id.name);
		genderGroup = view.findViewById(R.id.gender);
		femaleButton = view.findViewById(R.id.gender_female);
		maleButton = view.findViewById(R.id.gender_male);

		birthdayInput = view.findViewById(R.id.birthday);
		birthdayInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is built by initDatePicker, which onCreateView runs before this
				// listener can be clicked.
				datePickerDialog.show();
			}
		});
		clubSpinner = view.findViewById(R.id.clubSpinner);

		// Create an ArrayAdapter using the string array and a default spinner layout
		clubAdapter = ArrayAdapter.createFromResource(mActivity,
				R.array.club_arrays, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		clubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		clubSpinner.setAdapter(clubAdapter);

		// Must run before fillFields, because fillFields calls datePickerDialog.updateDate; the
		// club lookup there also needs clubAdapter, which is set just above.
		initDatePicker();
		fillFields();

		completeButton = view.findViewById(R.id.completa_registrazione);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (verifyStep()) {
					// Saving starts only after every field has passed and been copied into
					// UserSessRegData by verifyStep.
					UserData.doSaveUserDetails(mActivity);
				}
			}
		});

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		UserData.getInstance(mActivity).deleteObserver(this);
	}
	private void initDatePicker() {
		// The picker opens on today's date unless fillFields later moves it to a stored birthday.
		Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				// Milliseconds are truncated to whole seconds, so 946684800000 becomes 946684800;
				// the calendar is midnight of the chosen day in the default time zone.
				birthday = newDate.getTimeInMillis() / 1000;
				birthdayInput.setText(Utils.DateTime.getDate(birthday));
				datePickerDialog.dismiss();
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		// Dates later than the current moment cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
	}

	private void fillFields() {
		lastNameInput.setText(UserData.getInstance(mActivity).UserSessionInfo.user_lastname);
		firstNameInput.setText(UserData.getInstance(mActivity).UserSessionInfo.user_firstname);
		String gender = UserData.getInstance(mActivity).UserSessionInfo.user_gender;
		if (gender != null) {
			// A gender other than "F" or "M" leaves both buttons unchecked, and a null gender
			// leaves them unchanged.
			femaleButton.setChecked(gender.equals("F"));
			maleButton.setChecked(gender.equals("M"));
		}
		String dob = UserData.getInstance(mActivity).UserSessionInfo.user_birthday;
		if (dob != null && dob.length()>0) {
			Calendar calendar = Calendar.getInstance();
			// The stored value is in seconds, so it is multiplied by 1000 below for the calendar;
			// a non-numeric string throws NumberFormatException here.
			birthday = Long.valueOf(dob);
			calendar.setTimeInMillis(birthday * 1000L);
			datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			birthdayInput.setText(Utils.DateTime.getDate(birthday));
		}
		String favclub = UserData.getInstance(mActivity).UserSessionInfo.user_favclub;
		if (favclub != null && favclub.length()>0) {
			// Finds the club by its text among the adapter's items; with no stored club, the
			// spinner keeps its current selection.
			int pos = clubAdapter.getPosition(favclub);
			clubSpinner.setSelection(pos);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is never removed, so every layout pass reapplies these settings: fit to
		// content, fully expanded, not draggable and a peek height of 0.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View bottomSheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) bottomSheet);
				bottomSheetBehavior.setFitToContents(true);
				bottomSheetBehavior.setDraggable(false);
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				bottomSheetBehavior.setPeekHeight(0);
			}
		});
	}

	public void update(Observable observable, Object data) {
		// Only code 0 from UserData is handled here, and data must be an Integer or the cast
		// throws.
		if ((observable instanceof UserData)&&((Integer)data==0)) {
			// verifyStep also writes the current field values into UserSessRegData, so this check
			// changes that data as a side effect.
			if (verifyStep()) {
				dismiss();
			} else {
				fillFields();
			}
		}
	}


	/**
	 * Checks surname, name, gender, birthday and club in that order and stops at the first
	 * failure, showing its error and focusing that field. Any fields that passed before the
	 * failure have already been written to UserSessRegData.
	 */
	public boolean verifyStep() {
		lastNameInput.setError(null);
		firstNameInput.setError(null);
		birthdayInput.setError(null);
		femaleButton.setError(null);

		String lastname = lastNameInput.getText().toString();
		// format check
		if (TextUtils.isEmpty(lastname)) {
			lastNameInput.setError(getString(R.string.inserisci_cognome));
			lastNameInput.requestFocus();
			return false;
		}
		UserData.getInstance(mActivity).UserSessRegData.user_lastname = lastname;

		String firstname = firstNameInput.getText().toString();
		// format check
		if (TextUtils.isEmpty(firstname)) {
			firstNameInput.setError(getString(R.string.inserisci_nome));
			firstNameInput.requestFocus();
			return false;
		}
		UserData.getInstance(mActivity).UserSessRegData.user_firstname = firstname;

		// Gender is taken from the checked button's visible text, not from the "F"/"M" codes that
		// fillFields reads; with no checked button it is an empty string, and the error is shown
		// on femaleButton.
		RadioButton checkedRadioButton = getView().findViewById(genderGroup.getCheckedRadioButtonId());
		String gender = checkedRadioButton == null ? "" : checkedRadioButton.getText().toString();
		if (TextUtils.isEmpty(gender)) {
			femaleButton.setError(getString(R.string.select_gender));
			femaleButton.requestFocus();
			return false;
		}
		UserData.getInstance(mActivity).UserSessRegData.user_gender = gender;

		String dob = birthdayInput.getText().toString();
		// format check
		if (TextUtils.isEmpty(dob)) {
			birthdayInput.setError(getString(R.string.birthday_blank));
			birthdayInput.requestFocus();
			return false;
		}

		UserData.getInstance(mActivity).UserSessRegData.user_birthday = String.valueOf(birthday);

		Object club = clubSpinner.getSelectedItem();
		// getSelectedItem is null only when the spinner has no selection, such as with an empty
		// adapter, and the message goes to a Toast because a Spinner shows no error text.
		if (club == null) {
			Toast.makeText(mActivity, getString(R.string.favclub_blank), Toast.LENGTH_LONG).show();
			return false;
		}

		UserData.getInstance(mActivity).UserSessRegData.user_favclub = clubSpinner.getSelectedItem().toString();
		return true;
	}
}
