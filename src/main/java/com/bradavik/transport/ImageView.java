/*
 * Lets the user view, add and remove one vehicle record's images of a single kind, the one whose
 * string resource (R.string.policyCopy or R.string.rcCopy) matches the "imageType" extra. onCreate
 * copies the record from the "BUNDLE" extra, and later changes edit that copy: gallery or camera
 * results are appended in onActivityResult, deleteImage drops or marks entries, and displayImages
 * rebuilds the thumbnail strip from the entries not marked delete. The adapter and the delete
 * dialog share deleteImageID, the id of the image last put in the large view. The send button, or
 * deleting the last image, returns the edited copy to AddUpdateVehicle, while Back and the home
 * arrow return the record as it came.
 */
package com.bradavik.transport;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bradavik.transport.getset_package.PcRcImageGetSet;
import com.bradavik.transport.getset_package.VehicleListGetSet;
import com.bradavik.transport.global_class.MyImage;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ImageView extends AppCompatActivity {
    private RecyclerView imagesRecyclerView;
    private GifImageView singleImage;
    private FloatingActionButton addImageFloatingButton, sendImageFloatingButton;
    private RecyclerView.Adapter adapter;
    private VehicleListGetSet vehicleListGetSet;
    /**
     * option is read from the launching bundle and handed back unchanged to AddUpdateVehicle;
     * imageType, compared case-insensitively with R.string.policyCopy and R.string.rcCopy, picks
     * which of the record's two image lists the methods read and write, and also becomes the
     * screen title.
     */
    private String option = "", imageType = "";
    /**
     * Set by captureImage just before the camera starts and read when request code 1 comes back,
     * so it must still hold that file when onActivityResult runs; it stays null if creating the
     * temp file threw.
     */
    private File photoFile = null;
    /**
     * Id of the entry shown in singleImage, which the delete menu acts on; while it is empty the
     * delete confirmation does nothing.
     */
    private String deleteImageID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // The home arrow enabled here is handled in onOptionsItemSelected the same way as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        singleImage = findViewById(R.id.singleImage);
        addImageFloatingButton = findViewById(R.id.addImageFloatingButton);
        sendImageFloatingButton = findViewById(R.id.sendImageFloatingButton);

        addImageFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImagePopup();
            }
        });

        sendImageFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitModifyActivity();
            }
        });

        // get Bundle
        Intent intent = getIntent();
        Bundle intentBundle = intent.getBundleExtra("BUNDLE");
        vehicleListGetSet = intentBundle.getParcelable("vehicleListGetSet");
        // The bundle keeps handing out this same object, so edit a copy: Back (exitActivity) then
        // still finds the record as it came.
        Parcel parcel = Parcel.obtain();
        vehicleListGetSet.writeToParcel(parcel, 0);
        // Rewinds the parcel so the CREATOR reads from the first byte written rather than from the
        // end of the data.
        parcel.setDataPosition(0);
        // A fresh object rebuilt from the parcel, so the additions and deletions below land on it
        // and not on the instance that exitActivity reads back from the intent.
        vehicleListGetSet = VehicleListGetSet.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        option = intentBundle.getString("option", "");
        imageType = intentBundle.getString("imageType", "");
        setTitle(imageType);

        // set recyclerView
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.HORIZONTAL);
        imagesRecyclerView.addItemDecoration(itemDecoration);

        // display image
        displayImages();
    }

    private void displayImages() {
        // A new adapter is built on every change instead of notifying the old one, because
        // getPcRcArrayList returns a fresh filtered list each time; binding it then also resets
        // singleImage and deleteImageID.
        adapter = new DisplayAdapter(getPcRcArrayList());
        imagesRecyclerView.setAdapter(adapter);
    }

    private void getImagePopup() {
        // Tapping outside cancels the popup with nothing launched; each card dismisses it after
        // starting its own source.
        final Dialog dialog = new Dialog(this, R.style.AlertDialogTheme);
        View view = View.inflate(this, R.layout.item_add_image_popup, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

        // cardView
        CardView addCameraCard = view.findViewById(R.id.add_camera);
        CardView addGalleryCard = view.findViewById(R.id.add_gallery);

        addGalleryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks a gallery pick; EXTRA_ALLOW_MULTIPLE lets a picker that
                // supports it return several images, which then arrive as ClipData.
                Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "--- Select Images ---"), 0);
                dialog.dismiss();
            }
        });

        addCameraCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
                dialog.dismiss();
            }
        });

    }

    private void captureImage() {
        try {
            // The prefix is "Image_" plus the current millisecond count; createTempFile appends
            // its own random digits and ".jpg", so two captures in the same millisecond still get
            // distinct files.
            String imageFileName = "Image_" + String.valueOf(System.currentTimeMillis()) + "_";
            photoFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            if (photoFile != null) {
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size picture into photoFile through this content
                // URI; FileProvider resolves the URI only when the authority string matches a
                // provider the app declares.
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.bradavik.transport.fileprovider", photoFile));
                // Request code 1 marks a camera capture; the result carries no image, so
                // onActivityResult takes the picture from photoFile.
                startActivityForResult(pictureIntent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks or captures return another result code and leave the record unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        // A single image may come back as the result's data, without ClipData.
                        ClipData clipData = data.getClipData();
                        // Wrapping the lone URI in a one-item ClipData lets the loop below handle
                        // single and multiple picks the same way.
                        if (clipData == null && data.getData() != null) {
                            clipData = ClipData.newRawUri("", data.getData());
                        }
                        if (clipData != null) {
                            ArrayList<PcRcImageGetSet> arrayList = new ArrayList<>();
                            // If imageType matches neither string, arrayList stays this new empty
                            // list: picked images are added to it, but it is never stored and the
                            // strip is not redrawn.
                            if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                                arrayList = vehicleListGetSet.getPcImageArrayList();
                            } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                                arrayList = vehicleListGetSet.getRcImageArrayList();
                            }

                            // Each picked URI is turned into a file path, passed through
                            // MyImage.compressImage, and stored under the path that call returns
                            // with source R.string.local; an exception on any item skips it, the
                            // remaining items, and the setter and redraw below.
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri imageUri = clipData.getItemAt(i).getUri();
                                String realPath = getRealPathFromURI(imageUri);
                                String resultPath = new MyImage(getApplicationContext()).compressImage(realPath);
                                // Computed against the list that already holds this pick's earlier
                                // items, so ids within one pick differ; with existing ids 1 and 2,
                                // a three-image pick gets 3, 4 and 5.
                                String image_id = getNewImagePosition(arrayList);
                                arrayList.add(new PcRcImageGetSet(image_id, resultPath, imageType, getString(R.string.local)));
                            }

                            if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                                vehicleListGetSet.setPcImageArrayList(arrayList);
                                displayImages();
                            } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                                vehicleListGetSet.setRcImageArrayList(arrayList);
                                displayImages();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Asks the media scanner to index the new file; the stored path is the
                        // camera file itself, whereas gallery picks are stored under the path
                        // returned by compressImage.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(photoFile)));
                        String imagePath = photoFile.getAbsolutePath();

                        ArrayList<PcRcImageGetSet> arrayList = new ArrayList<>();
                        if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                            arrayList = vehicleListGetSet.getPcImageArrayList();
                        } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                            arrayList = vehicleListGetSet.getRcImageArrayList();
                        }

                        // add New Image
                        String image_id = getNewImagePosition(arrayList);
                        arrayList.add(new PcRcImageGetSet(image_id, imagePath, imageType, getString(R.string.local)));

                        if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                            vehicleListGetSet.setPcImageArrayList(arrayList);
                            displayImages();
                        } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                            vehicleListGetSet.setRcImageArrayList(arrayList);
                            displayImages();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Returns, as text, the smallest positive integer not already used as an id in arrayList,
     * comparing as strings without case; ids "1", "3", "2" give "4", ids "2", "3" give "1", and an
     * empty list gives "1". Each candidate rescans the whole list, so the cost grows with the
     * square of its size.
     */
    private String getNewImagePosition(ArrayList<PcRcImageGetSet> arrayList) {
        boolean continueLoop = true;
        int count = 1;
        while (continueLoop) {
            boolean isUnique = true;
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getPcrc_id().equalsIgnoreCase(String.valueOf(count))) {
                    isUnique = false;
                }
            }
            if (isUnique) {
                continueLoop = false;
            } else {
                count++;
            }
        }
        return String.valueOf(count);
    }

    @Override
    public void onBackPressed() {
        // Back returns the record as it arrived, dropping every add and delete made on this
        // screen.
        exitActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home arrow behaves exactly like Back.
        if (id == android.R.id.home) {
            exitActivity();
            return true;
        } else if (id == R.id.imageDelete) {
            deleteImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new list without the entries marked delete, the ones shown.
     */
    private ArrayList<PcRcImageGetSet> getPcRcArrayList() {
        // The result shares its entry objects with the record, but adding to or removing from it
        // leaves the record's lists unchanged; an imageType matching neither string yields an
        // empty list.
        ArrayList<PcRcImageGetSet> imageArrayList = new ArrayList<>();

        if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
            for (int i = 0; i < vehicleListGetSet.getPcImageArrayList().size(); i++) {
                if (!vehicleListGetSet.getPcImageArrayList().get(i).getImage_from().equalsIgnoreCase(getString(R.string.delete))) {
                    imageArrayList.add(vehicleListGetSet.getPcImageArrayList().get(i));
                }
            }
        } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
            for (int i = 0; i < vehicleListGetSet.getRcImageArrayList().size(); i++) {
                if (!vehicleListGetSet.getRcImageArrayList().get(i).getImage_from().equalsIgnoreCase(getString(R.string.delete))) {
                    imageArrayList.add(vehicleListGetSet.getRcImageArrayList().get(i));
                }
            }
        }

        return imageArrayList;
    }

    private void deleteImage() {
        // The dialog acts on deleteImageID, the image most recently put into singleImage by a bind
        // or a thumbnail tap.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("You want to Delete?");
        sweetAlertDialog.setCancelText("No");
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.setConfirmText("Yes");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();

                // With nothing shown yet, the confirmation only closes the dialog.
                if (!deleteImageID.equalsIgnoreCase("")) {
                    // The stored list itself, so that entries marked delete earlier stay in it
                    // and are still sent for deletion.
                    ArrayList<PcRcImageGetSet> arrayList = imageType.equalsIgnoreCase(getString(R.string.policyCopy))
                            ? vehicleListGetSet.getPcImageArrayList() : vehicleListGetSet.getRcImageArrayList();
                    // The loop stops at the first matching id, so removing index i cannot disturb
                    // later iterations.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getPcrc_id().equalsIgnoreCase(deleteImageID)) {
                            // delete image
                            if (arrayList.get(i).getImage_from().equalsIgnoreCase(getString(R.string.server))) {
                                arrayList.get(i).setImage_from(getString(R.string.delete));
                            } else {
                                arrayList.remove(i);
                            }

                            // set array List
                            if (imageType.equalsIgnoreCase(getString(R.string.policyCopy))) {
                                vehicleListGetSet.setPcImageArrayList(arrayList);
                            } else if (imageType.equalsIgnoreCase(getString(R.string.rcCopy))) {
                                vehicleListGetSet.setRcImageArrayList(arrayList);
                            }

                            // display Images
                            displayImages();

                            // The large view then moves to the last visible entry in list order,
                            // and deleteImageID follows it, so a second delete targets that image;
                            // with visible ids 1, 2, 3, deleting 2 shows 3. If no visible entries
                            // remain, exitModifyActivity returns the edited record.
                            ArrayList<PcRcImageGetSet> imageArrayList = getPcRcArrayList();
                            if (imageArrayList.size() > 0) {
                                deleteImageID = imageArrayList.get(imageArrayList.size() - 1).getPcrc_id();
                                String imagePath = imageArrayList.get(imageArrayList.size() - 1).getImage();
                                String image_from = imageArrayList.get(imageArrayList.size() - 1).getImage_from();
                                if (image_from.equalsIgnoreCase(getString(R.string.local))) {
                                    File localImg = new File(imagePath);
                                    // Decodes the whole file on the main thread; a missing or
                                    // unreadable file yields a null bitmap, which clears the view.
                                    Bitmap myBitmap = BitmapFactory.decodeFile(localImg.getAbsolutePath());
                                    singleImage.setImageBitmap(myBitmap);
                                } else if (image_from.equalsIgnoreCase(getString(R.string.server))) {
                                    Glide.with(ImageView.this).load(imagePath).
                                            apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(1))).into(singleImage);
                                }
                            } else {
                                exitModifyActivity();
                            }
                            break;
                        }
                    }
                }
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Shows one thumbnail per entry of the list it was built with and never reads the record
     * again, which is why displayImages replaces the adapter after each change.
     */
    private class DisplayAdapter extends RecyclerView.Adapter<DisplayAdapter.MyImageViewHolder> {
        private ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList;

        public DisplayAdapter(ArrayList<PcRcImageGetSet> pcRcImageGetSetArrayList) {
            this.pcRcImageGetSetArrayList = pcRcImageGetSetArrayList;
        }

        @Override
        public int getItemCount() {
            return pcRcImageGetSetArrayList.size();
        }

        @Override
        public MyImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new MyImageViewHolder(layoutInflater.inflate(R.layout.display_images, parent, false));
        }

        @Override
        public void onBindViewHolder(MyImageViewHolder holder, int position) {
            try {
                final AppCompatImageView image = holder.image;

                // An entry whose source is neither local nor server is skipped, so its holder
                // keeps whatever it showed when last recycled.
                final String image_from = pcRcImageGetSetArrayList.get(position).getImage_from();

                if (image_from.equalsIgnoreCase(getString(R.string.local)) || image_from.equalsIgnoreCase(getString(R.string.server))) {
                    final String imagePath = pcRcImageGetSetArrayList.get(position).getImage();
                    // singleImage and DeleteImageId
                    deleteImageID = pcRcImageGetSetArrayList.get(position).getPcrc_id();
                    if (image_from.equalsIgnoreCase(getString(R.string.local))) {
                        File localImg = new File(imagePath);
                        // One decoded bitmap fills both the thumbnail and the large view; the file
                        // is decoded again on each bind.
                        Bitmap myBitmap = BitmapFactory.decodeFile(localImg.getAbsolutePath());
                        singleImage.setImageBitmap(myBitmap);
                        image.setImageBitmap(myBitmap);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is read when the tap happens, making this entry the
                                // delete target and showing its bitmap in the large view.
                                deleteImageID = pcRcImageGetSetArrayList.get(position).getPcrc_id();
                                singleImage.setImageBitmap(myBitmap);
                            }
                        });
                    } else if (image_from.equalsIgnoreCase(getString(R.string.server))) {
                        // The same path is loaded separately into the large view and the
                        // thumbnail, each with a loading placeholder and a not-found image on
                        // error; RoundedCorners(1) rounds by one pixel after the center crop.
                        Glide.with(ImageView.this).load(imagePath).
                                apply(new RequestOptions().placeholder(R.drawable.default_loading).error(R.drawable.not_found_image).
                                        transforms(new CenterCrop(), new RoundedCorners(1))).into(singleImage);
                        Glide.with(ImageView.this).load(imagePath).
                                apply(new RequestOptions().placeholder(R.drawable.default_loading).error(R.drawable.not_found_image).
                                        transforms(new CenterCrop(), new RoundedCorners(1))).into(image);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteImageID = pcRcImageGetSetArrayList.get(position).getPcrc_id();
                                Glide.with(ImageView.this).load(imagePath).
                                        apply(new RequestOptions().error(R.drawable.not_found_image).
                                                transforms(new CenterCrop(), new RoundedCorners(1))).into(singleImage);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // A failure while binding one item is printed and leaves only that thumbnail
                // unfilled.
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
     * Starts AddUpdateVehicle with the edited copy and the original option under the key "bundle"
     * (lower case, unlike the "BUNDLE" key this screen reads), then finishes so this screen leaves
     * the back stack.
     */
    private void exitModifyActivity() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(ImageView.this, AddUpdateVehicle.class);
        bundle.putParcelable("vehicleListGetSet", vehicleListGetSet);
        bundle.putString("option", option);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the parcelable still held by the launching intent, which onCreate copied rather than
     * edited, so every add or delete made here is dropped.
     */
    private void exitActivity() {
        Intent intent = getIntent();
        Bundle intentBundle = intent.getBundleExtra("BUNDLE");

        Bundle bundle = new Bundle();
        Intent addUpdateVehicleIntent = new Intent(ImageView.this, AddUpdateVehicle.class);
        bundle.putParcelable("vehicleListGetSet", intentBundle.getParcelable("vehicleListGetSet"));
        bundle.putString("option", intentBundle.getString("option", ""));
        addUpdateVehicleIntent.putExtra("bundle", bundle);
        startActivity(addUpdateVehicleIntent);
        finish();
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value, or null
     * when the resolver gives no cursor; onActivityResult passes the result straight to
     * compressImage.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

}
