/*
 * Lets a user enter or edit one vehicle record: vehicle type and company picked from string-array
 * popups, registration, policy number and model typed in, policy dates, optional fitness, permit
 * and tax date pairs, and two sets of document images (policy copy and RC copy). onCreate reads a
 * parcelled VehicleListGetSet and an option of "insert" or "update" from the "bundle" extra and
 * fills the form from them. The two image lists live on that object; entries whose image_from
 * equals the delete string are hidden, not counted and not posted as images. New images come from
 * the gallery or the camera through onActivityResult, each getting a fresh id from
 * getNewImagePosition. The add/update button runs getValidation, which copies every field into the
 * string fields, and then AddVehicleDetails posts them through GlobalClass and closes the screen
 * when the server reports success.
 */
package com.bradavik.transport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bradavik.transport.getset_package.PcRcImageGetSet;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.UserDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is split between the views, the string fields copied from them, and
 * vehicleListGetSet. The image lists on vehicleListGetSet are the only store for picked and
 * deleted images, so every add, display and post goes through that one object.
 */
public class AddUpdateVehicle extends AppCompatActivity {

  /**
   * Compared case-insensitively with "insert" and "update". Any other value leaves the title and
   * button text at their layout defaults, and AddVehicleDetails then posts no image entries at
   * all.
   */
  private String option = "";
  /**
   * Supplies the vehicle id and the two image lists. onActivityResult appends to those lists in
   * place, and doInBackground reads them. The text values on it are only the ones loaded in
   * onCreate, unless viewImages has rebuilt the object from the current form.
   */
  private VehicleListGetSet vehicleListGetSet;

  private GlobalClass globalClass;
  private UserDetails userDetails;

  /**
   * Both are plain text views that change only through the getVehicleList popup, so their text is
   * always empty, loaded from the parcel, or one entry of the matching string array.
   */
  private AppCompatTextView vehicleSelectTextView, companySelectTextView;
  private AppCompatEditText registrationNoEditText, policyNoEditText, vehicleModelEditText;
  private AppCompatTextView startdateTextView, enddateTextView, fc_start_date, fc_end_date,
      perimit_start_date, perimit_end_date, tax_start_date, tax_end_date;
  private LinearLayout fc_start_LinearLayout,
      fc_end_LinearLayout,
      perimit_start_LinearLayout,
      perimit_end_LinearLayout,
      tax_start_LinearLayout,
      tax_end_LinearLayout;
  /**
   * The checkboxes only show or hide their date rows. The dates stay in the views whether hidden
   * or not, and are still read and posted.
   */
  private CheckBox fcDateCheckBox, perimetCheckBox, taxCheckBox;
  private AppCompatButton policyCopyButton, rcCopyButton, addUpdateButton;
  /**
   * One horizontal list per image type, each rebuilt with a new DisplayAdapter by displayImages
   * after every change.
   */
  private RecyclerView policyCopyRecyclerView, rcCopyRecyclerView;

  /**
   * Set by the policy or RC button just before the image popup opens. onActivityResult reads it to
   * decide which list the returned images join, so it must hold one of those two strings when a
   * result arrives.
   */
  private String imageType = "";
  /**
   * The temp file created in captureImage. Case 1 of onActivityResult uses it for the stored path
   * and the media scan, so it must stay set until the camera result returns.
   */
  private File photoFile = null;
  /**
   * Content URI for photoFile, handed to the camera as EXTRA_OUTPUT so that the camera writes the
   * picture straight into that file.
   */
  private Uri cameraPhotoURI;
  /**
   * Kept as a field so that VehicleListAdapter's row click can dismiss it. Each getVehicleList
   * call replaces it, so a click always closes the most recently opened popup.
   */
  private Dialog vehicleListDialog = null;

  /**
   * Filled by getValidation, and by viewImages. Read by AddVehicleDetails on its background
   * thread.
   */
  private String vehicle_type = "";
  private String vehicle_no = "";
  private String policy_no = "";
  private String company_name = "";
  private String vehicle_model = "";
  /**
   * These strings hold trimmed view text and are empty when a field is blank. They are in
   * yyyy-MM-dd when the date came from a picker; loaded values keep whatever format the parcel
   * had.
   */
  private String start_date = "";
  private String end_date = "";
  private String start_fc_date = "";
  private String end_fc_date = "";
  private String perimiteStartDate = "";
  private String perimiteEndDate = "";
  private String taxStartDate = "";
  private String taxEndDate = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_update_vehicle);

    // The launching intent must carry a Bundle under "bundle" that holds a VehicleListGetSet under
    // "vehicleListGetSet". Both are dereferenced below without checks.
    Bundle bundle = getIntent().getBundleExtra("bundle");

    vehicleListGetSet = bundle.getParcelable("vehicleListGetSet");
    // Defaults to an empty string when absent, which matches neither mode below.
    option = bundle.getString("option", "");

    globalClass = new GlobalClass(getApplicationContext());
    userDetails = new UserDetails(getApplicationContext());

    // The up arrow this enables is handled in onOptionsItemSelected, where it simply finishes the
    // screen.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (option.equalsIgnoreCase("insert")) {
      setTitle(getString(R.string.add_vehicle));
    } else if (option.equalsIgnoreCase("update")) {
      setTitle(getString(R.string.update_vehicle));
    }
    vehicleSelectTextView = findViewById(R.id.vehicle_select);
    registrationNoEditText = findViewById(R.id.registrationNoEditText);
    policyNoEditText = findViewById(R.id.policyNoEditText);
    vehicleModelEditText = findViewById(R.id.vehicleModelEditText);
    companySelectTextView = findViewById(R.id.company_select);

    fc_start_LinearLayout = findViewById(R.id.fc_start_LinearLayout);
    fc_end_LinearLayout = findViewById(R.id.fc_end_LinearLayout);
    perimit_start_LinearLayout = findViewById(R.id.perimit_start_LinearLayout);
    perimit_end_LinearLayout = findViewById(R.id.perimit_end_LinearLayout);
    tax_start_LinearLayout = findViewById(R.id.tax_start_LinearLayout);
    tax_end_LinearLayout = findViewById(R.id.tax_end_LinearLayout);

    startdateTextView = findViewById(R.id.start_date);
    enddateTextView = findViewById(R.id.end_date);
    fc_start_date = findViewById(R.id.fc_start_date);
    fc_end_date = findViewById(R.id.fc_end_date);
    perimit_start_date = findViewById(R.id.perimit_start_date);
    perimit_end_date = findViewById(R.id.perimit_end_date);
    tax_start_date = findViewById(R.id.tax_start_date);
    tax_end_date = findViewById(R.id.tax_end_date);

    fcDateCheckBox = findViewById(R.id.fcDateCheckBox);
    perimetCheckBox = findViewById(R.id.perimetCheckBox);
    taxCheckBox = findViewById(R.id.taxCheckBox);

    // Visibility follows the checkbox at each click only. The rows' starting visibility comes from
    // the layout, and loaded dates do not change any checkbox.
    fcDateCheckBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (fcDateCheckBox.isChecked()) {
              fc_start_LinearLayout.setVisibility(View.VISIBLE);
              fc_end_LinearLayout.setVisibility(View.VISIBLE);
            } else {
              fc_start_LinearLayout.setVisibility(View.GONE);
              fc_end_LinearLayout.setVisibility(View.GONE);
            }
          }
        });
    perimetCheckBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (perimetCheckBox.isChecked()) {
              perimit_start_LinearLayout.setVisibility(View.VISIBLE);
              perimit_end_LinearLayout.setVisibility(View.VISIBLE);
            } else {
              perimit_start_LinearLayout.setVisibility(View.GONE);
              perimit_end_LinearLayout.setVisibility(View.GONE);
            }
          }
        });
    taxCheckBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (taxCheckBox.isChecked()) {
              tax_start_LinearLayout.setVisibility(View.VISIBLE);
              tax_end_LinearLayout.setVisibility(View.VISIBLE);
            } else {
              tax_start_LinearLayout.setVisibility(View.GONE);
              tax_end_LinearLayout.setVisibility(View.GONE);
            }
          }
        });

    policyCopyButton = findViewById(R.id.policyCopyButton);
    rcCopyButton = findViewById(R.id.rcCopyButton);
    addUpdateButton = findViewById(R.id.addUpdateButton);

    policyCopyRecyclerView = findViewById(R.id.policyCopyRecyclerView);
    // reverseLayout is true, so items are laid out from the end edge and the first list entry sits
    // at that end.
    policyCopyRecyclerView.setLayoutManager(
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
    policyCopyRecyclerView.addItemDecoration(
        new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.HORIZONTAL));

    rcCopyRecyclerView = findViewById(R.id.rcCopyRecyclerView);
    rcCopyRecyclerView.setLayoutManager(
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
    rcCopyRecyclerView.addItemDecoration(
        new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.HORIZONTAL));

    // Both selectors share getVehicleList; only the string array, the target view and the popup
    // title differ.
    vehicleSelectTextView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String[] stringArray = getResources().getStringArray(R.array.vehicleList);
            getVehicleList(stringArray, vehicleSelectTextView, "Select Vehicle");
          }
        });
    companySelectTextView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String[] stringArray = getResources().getStringArray(R.array.companyList);
            getVehicleList(stringArray, companySelectTextView, "Select Company");
          }
        });
    // Picking a policy start date also overwrites the end date with start plus one year less one
    // day. A date picked on the end field afterwards is kept, until the start is picked again.
    startdateTextView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Calendar.getInstance() gives the current date and time, so the picker opens on today
            // rather than on the date already in the field.
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    String formattedDate = sdf.format(myCalendar.getTime());
                    startdateTextView.setText(formattedDate);
                    // getEndDate works on the string just formatted, so both fields use the same
                    // yyyy-MM-dd pattern.
                    enddateTextView.setText(getEndDate(formattedDate));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    // The end date is taken as picked. Nothing here compares it with the start date, so an end
    // before the start is accepted.
    enddateTextView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                    enddateTextView.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    // Like the policy start, a fitness start also fills the fitness end through getEndDate and
    // overwrites whatever the end field held.
    fc_start_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    String forDate = sdf.format(myCalendar.getTime());
                    fc_start_date.setText(sdf.format(myCalendar.getTime()));
                    // For example, a pick of 2024-03-15 sets the fitness end to 2025-03-14.
                    fc_end_date.setText(getEndDate(forDate));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    fc_end_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    fc_end_date.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    // Unlike the policy and fitness starts, the permit start does not fill its end date; both
    // permit dates are picked separately.
    perimit_start_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    perimit_start_date.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    perimit_end_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    perimit_end_date.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    // The tax start also leaves its end date alone, the same as the permit pair.
    tax_start_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    tax_start_date.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });
    tax_end_date.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                    tax_end_date.setText(sdf.format(myCalendar.getTime()));
                  }
                };
            DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                    AddUpdateVehicle.this,
                    date,
                    // set DatePickerDialog to point to today's date when it loads up
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
          }
        });

    // imageType must be set before getImagePopup, since the result handler reads it only once the
    // picker or camera returns.
    policyCopyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            imageType = getString(R.string.policyCopy);
            getImagePopup();
          }
        });
    rcCopyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            imageType = getString(R.string.rcCopy);
            getImagePopup();
          }
        });
    // getValidation runs on the UI thread and fills the string fields before the task starts, so
    // doInBackground reads values that are already settled.
    addUpdateButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            if (getValidation()) {
              new AddVehicleDetails().execute();
            }
          }
        });

    // These run after the listeners are attached. Setting text from code fires no click listener,
    // so loaded end dates are not recomputed here.
    vehicleSelectTextView.setText(vehicleListGetSet.getVehicle_type());
    registrationNoEditText.setText(vehicleListGetSet.getVehicle_no());
    policyNoEditText.setText(vehicleListGetSet.getPolicy_no());
    companySelectTextView.setText(vehicleListGetSet.getCompany_name());
    vehicleModelEditText.setText(vehicleListGetSet.getVehicle_model());
    startdateTextView.setText(vehicleListGetSet.getStart_date());
    enddateTextView.setText(vehicleListGetSet.getEnd_date());
    fc_start_date.setText(vehicleListGetSet.getFc_start_date());
    fc_end_date.setText(vehicleListGetSet.getFc_end_date());
    perimit_start_date.setText(vehicleListGetSet.getPerimite_start_date());
    perimit_end_date.setText(vehicleListGetSet.getPerimite_end_date());
    tax_start_date.setText(vehicleListGetSet.getTax_start_date());
    tax_end_date.setText(vehicleListGetSet.getTax_end_date());

    // The count in brackets leaves out entries marked delete. A list holding two local images and
    // one deleted image shows "(2)".
    policyCopyButton.setText(
        getString(R.string.policyCopy)
            + " ("
            + getPcRcArrayList(getString(R.string.policyCopy)).size()
            + ")");
    rcCopyButton.setText(
        getString(R.string.rcCopy)
            + " ("
            + getPcRcArrayList(getString(R.string.rcCopy)).size()
            + ")");
    displayImages(
        policyCopyRecyclerView,
        vehicleListGetSet.getPcImageArrayList(),
        getString(R.string.policyCopy));
    displayImages(
        rcCopyRecyclerView, vehicleListGetSet.getRcImageArrayList(), getString(R.string.rcCopy));

    if (option.equalsIgnoreCase("insert")) {
      addUpdateButton.setText(getString(R.string.add));
    } else if (option.equalsIgnoreCase("update")) {
      addUpdateButton.setText(getString(R.string.update));
    }
  }

  /**
   * Rebuilds the shown list from vehicleListGetSet on each call, filtered by getPcRcArrayList, and
   * installs a new adapter rather than notifying the old one.
   */
  private void displayImages(
      RecyclerView rv, ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList, String pcRcCopyType) {

    pcRcImageGetSetArrayList = getPcRcArrayList(pcRcCopyType);
    rv.setAdapter(new DisplayAdapter(pcRcImageGetSetArrayList, pcRcCopyType));
  }

  /**
   * Returns a new list holding the same element objects in their original order, minus those whose
   * image_from equals the delete string. For example, [local id 1, delete id 2, server id 3] gives
   * [id 1, id 3]. A type matching neither string gives an empty list.
   */
  private ArrayList<PcRcImageGetSet> getPcRcArrayList(String pcRcCopyType) {
    ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList = new ArrayList<>();
    if (pcRcCopyType.equalsIgnoreCase(getString(R.string.policyCopy))) {

      for (int i = 0; i < vehicleListGetSet.getPcImageArrayList().size(); i++) {
        if (!vehicleListGetSet
            .getPcImageArrayList()
            .get(i)
            .getImage_from()
            .equalsIgnoreCase(getString(R.string.delete))) {
          pcRcImageGetSetArrayList.add(vehicleListGetSet.getPcImageArrayList().get(i));
        }
      }
    } else if (pcRcCopyType.equalsIgnoreCase(getString(R.string.rcCopy))) {

      for (int i = 0; i < vehicleListGetSet.getRcImageArrayList().size(); i++) {
        if (!vehicleListGetSet
            .getRcImageArrayList()
            .get(i)
            .getImage_from()
            .equalsIgnoreCase(getString(R.string.delete))) {
          pcRcImageGetSetArrayList.add(vehicleListGetSet.getRcImageArrayList().get(i));
        }
      }
    }
    return pcRcImageGetSetArrayList;
  }

  private void checkKeyBoardStatus() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Every item returns true, so any menu item is reported as handled, while only home closes the
    // screen.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  /**
   * Adds one year less one day to a yyyy-MM-dd string, so the result falls on the day before the
   * start's anniversary. The input must use the same pattern the pickers format with. On a parse
   * failure this returns null, and setText(null) then blanks the end field.
   */
  public String getEndDate(String forDate) {
    try {

      // The parse pattern must match the pickers' pattern. A loaded date in another form fails to
      // parse and lands in the catch.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      Date myDate = simpleDateFormat.parse(forDate);

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(myDate);
      // Adding the year first matters for 29 February. 2024-02-29 plus one year clamps to
      // 2025-02-28, and minus one day gives 2025-02-27. An ordinary date such as 2024-03-15 gives
      // 2025-03-14.
      calendar.add(Calendar.YEAR, 1);
      calendar.add(Calendar.DAY_OF_MONTH, -1);

      return simpleDateFormat.format(calendar.getTime());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Snapshots the form into a new VehicleListGetSet, opens the image screen and closes this one,
   * so the parcel is the only carrier of unsaved input. The bundle goes under "BUNDLE", not the
   * "bundle" key read in onCreate.
   */
  private void viewImages(String imageType) {
    Bundle bundle = new Bundle();
    Intent intent = new Intent(this, ImageView.class);
    // Besides building the parcel, these reads overwrite the shared string fields with the current
    // form text.
    vehicle_type = vehicleSelectTextView.getText().toString().trim();
    vehicle_no = registrationNoEditText.getText().toString().trim();
    policy_no = policyNoEditText.getText().toString().trim();
    company_name = companySelectTextView.getText().toString().trim();
    vehicle_model = vehicleModelEditText.getText().toString().trim();
    start_date = startdateTextView.getText().toString().trim();
    end_date = enddateTextView.getText().toString().trim();
    start_fc_date = fc_start_date.getText().toString().trim();
    end_fc_date = fc_end_date.getText().toString().trim();
    perimiteStartDate = perimit_start_date.getText().toString().trim();
    perimiteEndDate = perimit_end_date.getText().toString().trim();
    taxStartDate = tax_start_date.getText().toString().trim();
    taxEndDate = tax_end_date.getText().toString().trim();
    // The new object keeps the old vehicle id and the current image lists, so images picked so far
    // travel with the parcel together with the typed text.
    vehicleListGetSet =
        new VehicleListGetSet(
            vehicleListGetSet.getVehicle_id(),
            vehicle_type,
            vehicle_no,
            policy_no,
            vehicle_model,
            company_name,
            start_date,
            end_date,
            start_fc_date,
            end_fc_date,
            perimiteStartDate,
            perimiteEndDate,
            taxStartDate,
            taxEndDate,
            vehicleListGetSet.getPcImageArrayList(),
            vehicleListGetSet.getRcImageArrayList());

    bundle.putParcelable("vehicleListGetSet", vehicleListGetSet);
    bundle.putString("option", option);
    bundle.putString("imageType", imageType);
    intent.putExtra("BUNDLE", bundle);
    startActivity(intent);
    finish();
  }

  /**
   * Each check runs even after an earlier one fails, so every missing field shows its error at
   * once. Whitespace-only input counts as empty because of the trim. Fitness, permit and tax dates
   * are never required, even when their checkbox is ticked.
   */
  private boolean getValidation() {
    boolean isValidate = true;
    vehicle_type = vehicleSelectTextView.getText().toString().trim();
    vehicle_no = registrationNoEditText.getText().toString().trim();
    policy_no = policyNoEditText.getText().toString().trim();
    company_name = companySelectTextView.getText().toString().trim();
    vehicle_model = vehicleModelEditText.getText().toString().trim();
    start_date = startdateTextView.getText().toString().trim();
    end_date = enddateTextView.getText().toString().trim();
    start_fc_date = fc_start_date.getText().toString().trim();
    end_fc_date = fc_end_date.getText().toString().trim();
    perimiteStartDate = perimit_start_date.getText().toString().trim();
    perimiteEndDate = perimit_end_date.getText().toString().trim();
    taxStartDate = tax_start_date.getText().toString().trim();
    taxEndDate = tax_end_date.getText().toString().trim();

    if (vehicle_type.equalsIgnoreCase("")) {
      vehicleSelectTextView.setError("Select vehicle");
      isValidate = false;
    }
    if (vehicle_no.equalsIgnoreCase("")) {
      registrationNoEditText.setError("Enter your Registration Number");
      isValidate = false;
    }
    if (policy_no.equalsIgnoreCase("")) {
      policyNoEditText.setError("Enter your Police Number");
      isValidate = false;
    }
    if (company_name.equalsIgnoreCase("")) {
      companySelectTextView.setError("Select Company");
      isValidate = false;
    }
    if (vehicle_model.equalsIgnoreCase("")) {
      vehicleModelEditText.setError("Enter Vehicle Model");
      isValidate = false;
    }
    if (start_date.equalsIgnoreCase("")) {
      startdateTextView.setError("Select Date");
      isValidate = false;
    }
    if (end_date.equalsIgnoreCase("")) {
      enddateTextView.setError("select Date");
      isValidate = false;
    }
    // Each image type needs at least one entry not marked delete. Deleted server images do not
    // count toward this.
    if (getPcRcArrayList(getString(R.string.policyCopy)).size() < 1) {
      policyCopyButton.setError("Required");
      isValidate = false;
    }
    if (getPcRcArrayList(getString(R.string.rcCopy)).size() < 1) {
      rcCopyButton.setError("Required");
      isValidate = false;
    }
    return isValidate;
  }

  /**
   * Shows a two-choice dialog. Each choice starts its own flow and then dismisses the dialog, and
   * a touch outside cancels without picking anything.
   */
  private void getImagePopup() {
    final Dialog dialog = new Dialog(this, R.style.AlertDialogTheme);
    View view = View.inflate(getApplicationContext(), R.layout.item_add_image_popup, null);

    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.setCanceledOnTouchOutside(true);

    dialog.setContentView(view);
    dialog.show();

    // The folder is created, if missing, each time the popup opens. The gallery path does not use
    // it; it is only passed on to captureImage.
    File mainFolderFile =
        new File(Environment.getExternalStorageDirectory() + File.separator + "Insurance Tacker");

    if (!mainFolderFile.exists()) {
      mainFolderFile.mkdir();
    }
    CardView add_camera = view.findViewById(R.id.add_camera);
    CardView add_gallery = view.findViewById(R.id.add_gallery);

    add_gallery.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Request code 0 pairs with case 0 in onActivityResult, which reads the result's ClipData,
            // or its data when a single image comes back without ClipData.
            Intent intent =
                new Intent(Intent.ACTION_PICK)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(
                Intent.createChooser(intent, "--- Select Images ---"), 0);
            dialog.dismiss();
          }
        });

    add_camera.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            captureImage(mainFolderFile);
            dialog.dismiss();
          }
        });
  }

  /**
   * File names take the form Image_<millis>_<random>.jpg, because createTempFile inserts a unique
   * part between the prefix and the ".jpg" suffix. Any exception, from the folder, the file or the
   * URI, is printed and no camera opens.
   */
  private void captureImage(File mainFolderFile) {
    try {
      String imageFileName = "Image_" + String.valueOf(System.currentTimeMillis()) + "_";
      File image =
          new File(
              mainFolderFile.getAbsolutePath(),
              Environment.getExternalStorageDirectory() + File.separator + "Camera Images");
      if (!image.exists()) {
        image.mkdirs();
      }
      photoFile = File.createTempFile(imageFileName, ".jpg", image);

      if (photoFile != null) {
        Toast.makeText(this, "its access", Toast.LENGTH_SHORT).show();
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match a FileProvider declared under that name. getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths,
        // which ends in the catch below.
        cameraPhotoURI =
            FileProvider.getUriForFile(
                this, "com.bradavik.transport.fileprovider", photoFile);
        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoURI);
        // Request code 1 pairs with case 1 in onActivityResult.
        startActivityForResult(i, 1);
      } else {
        Toast.makeText(this, "  its not access", Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Results other than RESULT_OK add nothing, yet the button counts below are still refreshed. Any
   * exception is printed, and stops both the rest of the batch and the count refresh.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      if (resultCode == RESULT_OK) {
        switch (requestCode) {
          case 0:
            // A multi-select result arrives as ClipData, while a single pick may set only the data
            // URI. Wrapping that URI in a one-item ClipData lets one loop handle both cases.
            ClipData clipData = data.getClipData();
            if (clipData == null && data.getData() != null) {
              clipData = ClipData.newRawUri("", data.getData());
            }
            if (clipData != null) {
              // Takes the list object held on vehicleListGetSet, so additions land there directly.
              // If imageType matches neither string, a throwaway list is filled and nothing is
              // shown.
              ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList = new ArrayList<>();
              if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                pcRcImageGetSetArrayList = vehicleListGetSet.getPcImageArrayList();
              } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                pcRcImageGetSetArrayList = vehicleListGetSet.getRcImageArrayList();
              }
              for (int i = 0; i < clipData.getItemCount(); i++) {
                // The stored value is a file path, or null when the query returns no cursor.
                // DisplayAdapter later decodes it as a local file.
                String path = getRealPathFromURI(clipData.getItemAt(i).getUri());

                // The id is recomputed after each add, so images in one batch get distinct ids.
                // With existing ids 1 and 3, a two-image pick assigns 2 and then 4.
                String newImagePosition = getNewImagePosition(pcRcImageGetSetArrayList);
                PcRcImageGetSet pcRcImageGetSet =
                    new PcRcImageGetSet(
                        newImagePosition, path, imageType, getString(R.string.local));
                pcRcImageGetSetArrayList.add(pcRcImageGetSet);
              }
              if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                vehicleListGetSet.setPcImageArrayList(pcRcImageGetSetArrayList);

                displayImages(
                    policyCopyRecyclerView,
                    vehicleListGetSet.getPcImageArrayList(),
                    getString(R.string.policyCopy));
              } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                vehicleListGetSet.setRcImageArrayList(pcRcImageGetSetArrayList);

                displayImages(
                    rcCopyRecyclerView,
                    vehicleListGetSet.getRcImageArrayList(),
                    getString(R.string.rcCopy));
              }
            }

            break;
          case 1:
            // The broadcast asks the media scanner to index the new file so that other apps can
            // see it.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScannerIntent.setData(Uri.fromFile(photoFile));
            sendBroadcast(mediaScannerIntent);
            // The path comes from photoFile, not from the result intent, because EXTRA_OUTPUT made
            // the camera write into that file.
            String path = photoFile.getAbsolutePath();
            ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList = new ArrayList<>();
            if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
              pcRcImageGetSetArrayList = vehicleListGetSet.getPcImageArrayList();
            } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
              pcRcImageGetSetArrayList = vehicleListGetSet.getRcImageArrayList();
            }

            String newImagePosition = getNewImagePosition(pcRcImageGetSetArrayList);
            PcRcImageGetSet pcRcImageGetSet =
                new PcRcImageGetSet(newImagePosition, path, imageType, getString(R.string.local));
            pcRcImageGetSetArrayList.add(pcRcImageGetSet);
            if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
              vehicleListGetSet.setPcImageArrayList(pcRcImageGetSetArrayList);

              displayImages(
                  policyCopyRecyclerView,
                  vehicleListGetSet.getPcImageArrayList(),
                  getString(R.string.policyCopy));
            } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
              vehicleListGetSet.setRcImageArrayList(pcRcImageGetSetArrayList);

              displayImages(
                  rcCopyRecyclerView,
                  vehicleListGetSet.getRcImageArrayList(),
                  getString(R.string.rcCopy));
            }

            break;
          default:
            break;
        }
      }
      // The counts use getPcRcArrayList, so they leave out entries marked delete, the same as in
      // onCreate.
      policyCopyButton.setText(
          getString(R.string.policyCopy)
              + " ("
              + getPcRcArrayList(getString(R.string.policyCopy)).size()
              + ")");
      rcCopyButton.setText(
          getString(R.string.rcCopy)
              + " ("
              + getPcRcArrayList(getString(R.string.rcCopy)).size()
              + ")");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the smallest positive integer, as a string, that no entry uses as its pcrc_id. Deleted
   * entries are still in the list, so their ids stay taken. With ids "1", "2" and "4" the loop
   * rejects 1 and 2 and returns "3". An empty list gives "1". Non-numeric ids never match, so they
   * take up no number.
   */
  private String getNewImagePosition(ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList) {
    int i = 1;
    boolean continueLoop = true;
    while (continueLoop) {
      boolean isUnique = true;
      for (int j = 0; j < pcRcImageGetSetArrayList.size(); j++) {
        if (pcRcImageGetSetArrayList.get(j).getPcrc_id().equalsIgnoreCase(String.valueOf(i))) {
          isUnique = false;
        }
      }
      if (isUnique) {
        continueLoop = false;
      } else {
        i++;
      }
    }
    return String.valueOf(i);
  }

  /**
   * Reads the file path column for the chosen image. getColumnIndexOrThrow throws when the
   * provider does not offer that column, and the caller's catch then ends the batch. The cursor is
   * closed before the path is returned.
   */
  public String getRealPathFromURI(Uri contentUri) {
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
    if (cursor == null) {
      return null;
    } else {
      int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      String path = cursor.getString(columnIndex);
      cursor.close();
      return path;
    }
  }

  /**
   * Opens a list popup of the given strings. Tapping a row writes that string into the target view
   * and closes the popup, and the close button or a touch outside leaves the view unchanged.
   */
  private void getVehicleList(
      String[] stringArray, AppCompatTextView appCompatTextView, String title) {
    vehicleListDialog = new Dialog(this, R.style.AlertDialogTheme);
    vehicleListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = View.inflate(this, R.layout.vehicle_list_popup_design, null);
    vehicleListDialog.setContentView(view);

    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    // copyFrom keeps the dialog's existing window attributes, so only the width set next differs
    // from the defaults.
    layoutParams.copyFrom(vehicleListDialog.getWindow().getAttributes());
    layoutParams.width = globalClass.getDisplayWidth(AddUpdateVehicle.this, 90);

    vehicleListDialog.getWindow().setAttributes(layoutParams);
    vehicleListDialog.setCanceledOnTouchOutside(true);

    vehicleListDialog.show();

    AppCompatTextView title_popup = view.findViewById(R.id.title_popup);
    title_popup.setText(title);

    AppCompatButton closeButton = view.findViewById(R.id.closeButton);
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            vehicleListDialog.dismiss();
          }
        });

    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
    VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(stringArray, appCompatTextView);
    recyclerView.setAdapter(vehicleListAdapter);
  }

  private void getDateMethod() {}

  /**
   * Binds one image view per entry. The list is already filtered, so deleted entries never appear;
   * an entry whose image_from is neither local nor server gets no image and no click.
   */
  private class DisplayAdapter
      extends RecyclerView.Adapter<DisplayAdapter.MyImageViewHolder> {

    private ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList;
    private String pcRcCopyType;

    public DisplayAdapter(
        ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList, String pcRcCopyType) {
      this.pcRcImageGetSetArrayList = pcRcImageGetSetArrayList;
      this.pcRcCopyType = pcRcCopyType;
    }

    @Override
    public int getItemCount() {
      return pcRcImageGetSetArrayList.size();
    }

    @Override
    public MyImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.display_images, parent, false);
      return new MyImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyImageViewHolder holder, final int position) {
      try {
        String image_from = pcRcImageGetSetArrayList.get(position).getImage_from();
        if (image_from.equalsIgnoreCase(getString(R.string.local))
            || image_from.equalsIgnoreCase(getString(R.string.server))) {
          String image = pcRcImageGetSetArrayList.get(position).getImage();
          if (image_from.equalsIgnoreCase(getString(R.string.local))) {
            // Local images are decoded at full size from the stored path on the UI thread.
            // decodeFile returns null for a missing or unreadable file, which leaves the view
            // empty.
            Bitmap bitmap =
                BitmapFactory.decodeFile(new File(image).getAbsolutePath());
            holder.image.setImageBitmap(bitmap);
          } else if (image_from.equalsIgnoreCase(getString(R.string.server))) {
            // Server images are loaded by URL through Glide, with a loading placeholder, an error
            // image on failure, and a center crop with rounded corners.
            Glide.with(AddUpdateVehicle.this)
                .load(image)
                .apply(
                    new RequestOptions()
                        .placeholder(R.drawable.default_loading)
                        .error(R.drawable.not_found_image)
                        .transforms(new CenterCrop(), new RoundedCorners(1)))
                .into(holder.image);
          }
          // Tapping any image snapshots the form and leaves this screen through viewImages, with
          // this adapter's image type.
          holder.image.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  viewImages(pcRcCopyType);
                }
              });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public class MyImageViewHolder extends RecyclerView.ViewHolder {

      private AppCompatImageView image;

      public MyImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
      }
    }
  }

  /**
   * Shows a blocking progress dialog, posts the form on a background thread, then handles the JSON
   * reply on the UI thread. It relies on getValidation having filled the string fields first.
   */
  public class AddVehicleDetails extends AsyncTask<Void, Void, Void> {

    /**
     * Built together with the task, so the task has to be created on the UI thread, as the button
     * click does.
     */
    private SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(AddUpdateVehicle.this, SweetAlertDialog.PROGRESS_TYPE);
    private String vehicleDetail = "";

    @Override
    protected void onPreExecute() {
      sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
      sweetAlertDialog.setCancelable(false);
      sweetAlertDialog.setTitleText("Loading...").show();
    }

    @Override
    protected Void doInBackground(Void... voids) {

      ArrayList<PostDataGetSet> postDataGetSetArrayList = new ArrayList<>();
      postDataGetSetArrayList.add(new PostDataGetSet("option", option));
      postDataGetSetArrayList.add(
          new PostDataGetSet("vehicle_id", vehicleListGetSet.getVehicle_id()));
      postDataGetSetArrayList.add(new PostDataGetSet("vehicle_type", vehicle_type));
      postDataGetSetArrayList.add(new PostDataGetSet("vehicle_no", vehicle_no));
      postDataGetSetArrayList.add(new PostDataGetSet("policy_no", policy_no));
      postDataGetSetArrayList.add(new PostDataGetSet("company_name", company_name));
      postDataGetSetArrayList.add(new PostDataGetSet("vehicle_model", vehicle_model));
      postDataGetSetArrayList.add(new PostDataGetSet("start_date", start_date));
      postDataGetSetArrayList.add(new PostDataGetSet("end_date", end_date));

      postDataGetSetArrayList.add(new PostDataGetSet("start_fc_date", start_fc_date));
      postDataGetSetArrayList.add(new PostDataGetSet("end_fc_date", end_fc_date));
      postDataGetSetArrayList.add(new PostDataGetSet("perimiteStartDate", perimiteStartDate));
      postDataGetSetArrayList.add(new PostDataGetSet("perimiteEndDate", perimiteEndDate));
      postDataGetSetArrayList.add(new PostDataGetSet("taxStartDate", taxStartDate));
      postDataGetSetArrayList.add(new PostDataGetSet("taxEndDate", taxEndDate));

      // Sent in both modes, taken from the stored user details under "user_id".
      postDataGetSetArrayList.add(
          new PostDataGetSet("user_id", userDetails.getUserDetails("user_id")));

      // On insert, every entry not marked delete is posted, whether local or server, keyed
      // "<image_type>_<index>". The index is the position in the full list, so skipped entries
      // leave gaps: a list [local, delete, local] gives suffixes _0 and _2.
      if (option.equalsIgnoreCase("insert")) {
        for (int i = 0; i < vehicleListGetSet.getPcImageArrayList().size(); i++) {
          if (!vehicleListGetSet
              .getPcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.delete))) {

            // The key prefix is the image type stored when the image was added, so policy and RC
            // entries with the same index still get different keys.
            postDataGetSetArrayList.add(
                new PostDataGetSet(
                    vehicleListGetSet.getPcImageArrayList().get(i).getImage_type() + "_" + i,
                    vehicleListGetSet.getPcImageArrayList().get(i).getImage()));
          }
        }
        for (int i = 0; i < vehicleListGetSet.getRcImageArrayList().size(); i++) {
          if (!vehicleListGetSet
              .getRcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.delete))) {

            postDataGetSetArrayList.add(
                new PostDataGetSet(
                    vehicleListGetSet.getRcImageArrayList().get(i).getImage_type() + "_" + i,
                    vehicleListGetSet.getRcImageArrayList().get(i).getImage()));
          }
        }

      } else if (option.equalsIgnoreCase("update")) {

        // On update, only local images are posted as new uploads; server images are left out. The
        // pcrc_ids of deleted entries from both lists go into one JSON array.
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < vehicleListGetSet.getPcImageArrayList().size(); i++) {
          if (vehicleListGetSet
              .getPcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.local))) {
            postDataGetSetArrayList.add(
                new PostDataGetSet(
                    vehicleListGetSet.getPcImageArrayList().get(i).getImage_type() + "_" + i,
                    vehicleListGetSet.getPcImageArrayList().get(i).getImage()));
          } else if (vehicleListGetSet
              .getPcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.delete))) {
            jsonArray.put(vehicleListGetSet.getPcImageArrayList().get(i).getPcrc_id());
          }
        }
        for (int i = 0; i < vehicleListGetSet.getRcImageArrayList().size(); i++) {
          if (vehicleListGetSet
              .getRcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.local))) {
            postDataGetSetArrayList.add(
                new PostDataGetSet(
                    vehicleListGetSet.getRcImageArrayList().get(i).getImage_type() + "_" + i,
                    vehicleListGetSet.getRcImageArrayList().get(i).getImage()));
          } else if (vehicleListGetSet
              .getRcImageArrayList()
              .get(i)
              .getImage_from()
              .equalsIgnoreCase(getString(R.string.delete))) {
            jsonArray.put(vehicleListGetSet.getRcImageArrayList().get(i).getPcrc_id());
          }
        }
        // Always sent in update mode, as "[]" when nothing was deleted.
        postDataGetSetArrayList.add(new PostDataGetSet("delete_pcrc_ids", jsonArray.toString()));
      }

      // The raw reply string is kept for onPostExecute, which parses it on the UI thread.
      vehicleDetail = globalClass.postPhpResult(globalClass.vehiclePagePHP, postDataGetSetArrayList);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      sweetAlertDialog.dismiss();
      try {
        // An empty reply shows nothing: the progress dialog closes and the form stays as it was.
        if (!vehicleDetail.equalsIgnoreCase("")) {
          JSONObject jsonObject = new JSONObject(vehicleDetail);
          String message = jsonObject.getString("message");
          // Success is recognised only by these two exact message texts, compared without case.
          // Any other message is shown as a toast, and the screen stays open with its input
          // intact.
          if (message.equalsIgnoreCase("Added Your Vehicle...")
              || message.equalsIgnoreCase("Update Your Vehicle...")) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            vehicleSelectTextView.setText(null);
            registrationNoEditText.setText(null);
            policyNoEditText.setText(null);
            companySelectTextView.setText(null);
            vehicleModelEditText.setText(null);
            startdateTextView.setText(null);
            enddateTextView.setText(null);
            fc_start_date.setText(null);
            fc_end_date.setText(null);
            perimit_start_date.setText(null);
            perimit_end_date.setText(null);
            tax_start_date.setText(null);
            tax_end_date.setText(null);
            // Clearing the lists in place also empties the lists held by the parcel object passed
            // in, before the screen finishes.
            vehicleListGetSet.getPcImageArrayList().clear();
            vehicleListGetSet.getRcImageArrayList().clear();
            policyCopyButton.setText(
                getString(R.string.policyCopy)
                    + " ("
                    + vehicleListGetSet.getPcImageArrayList().size()
                    + ")");
            rcCopyButton.setText(
                getString(R.string.rcCopy) + " (" + vehicleListGetSet.getRcImageArrayList().size() + ")");
            finish();
          } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // When the reply is not JSON or has no "message" key, the raw reply text is shown instead.
        Toast.makeText(getApplicationContext(), vehicleDetail, Toast.LENGTH_SHORT).show();
      }
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Serves both selection popups. Each instance writes into the view it was built with and closes
   * whatever dialog vehicleListDialog currently holds.
   */
  public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListViewHolder> {

    private String[] stringArray;
    private AppCompatTextView appCompatTextView;

    public VehicleListAdapter(String[] stringArray, AppCompatTextView appCompatTextView) {
      this.stringArray = stringArray;
      this.appCompatTextView = appCompatTextView;
    }

    @Override
    public int getItemCount() {
      return stringArray.length;
    }

    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_text_view_vehicle, parent, false);
      return new VehicleListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VehicleListViewHolder holder, final int position) {
      holder.textView.setText(stringArray[position]);
      holder.textView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The position is fixed when the row is bound, so it always indexes into this
              // adapter's own array.
              appCompatTextView.setText(stringArray[position]);
              vehicleListDialog.dismiss();
            }
          });
    }

    public class VehicleListViewHolder extends RecyclerView.ViewHolder {

      public AppCompatTextView textView;

      public VehicleListViewHolder(View v) {
        super(v);
        textView = v.findViewById(R.id.textView);
      }
    }
  }
}
