/*
 * Keeps an ordered list of up to three photo file names for a record and shows them in three
 * thumbnail slots. Camera and gallery requests first check permissions, then start an activity
 * from the host fragment. The attend methods, called from the fragment's onActivityResult, turn
 * the result into a temp JPG and add its name with addPhoto. addPhoto and every removal redraw the
 * slots through loadPhotos. savePhotos moves the list into permanent images, and getPhotoNames
 * gives the names that remain.
 */
package mic.app.gastosdiarios.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.FileManager;

/**
 * Up to three photos for a new record, taken with the camera or picked from the gallery. They
 * wait in the app folder's temp/ until savePhotos() stores them in images/ under the same names.
 * Permission requests and activities are started from the host fragment, so its
 * onRequestPermissionsResult (1003 camera, 1004 gallery) and onActivityResult (1001 camera,
 * 1002 gallery) receive the answers.
 */
public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";
    /**
     * Limit shared by the take methods, which return at once when it is reached, and by addPhoto.
     */
    private static final int MAX_PHOTOS = 3;
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    private static final int PERMISSION_CAMERA = 1003;
    private static final int PERMISSION_GALLERY = 1004;
    /**
     * Folder name passed to FileManager for every pending photo; reads and deletes before
     * savePhotos all use it.
     */
    private static final String TEMP = "temp";
    private Context context;
    private Fragment fragment;
    private CustomDialog dialog;
    private FileManager fileManager;
    private Function func;
    private SharedPreferences preferences;
    /**
     * Empty until setImageViews is called, so loadPhotos draws nothing before that.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * File names only, not paths. List order is slot order, and a name appears at most once.
     */
    private List<String> photos = new ArrayList<>();

    public CapturePhotos(Context context, Activity activity, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        dialog = new CustomDialog(context, activity);
        fileManager = new FileManager(context, activity);
        func = new Function(context);
        preferences = func.getSharedPreferences();
    }

    /** The three thumbnail slots; slot i shows photo i. */
    public void setImageViews(ImageView image1, ImageView image2, ImageView image3) {
        imageViews = Arrays.asList(image1, image2, image3);
    }

    public void takePhotoFromCamera() {
        // A full list is ignored silently, with no request and no message.
        if (photos.size() >= MAX_PHOTOS) return;
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions must be granted; if either is missing, both are requested under one
        // code.
        if (isGranted(permissions)) dispatchIntentCamera();
        else fragment.requestPermissions(permissions, PERMISSION_CAMERA);
    }

    public void takePhotoFromGallery() {
        if (photos.size() >= MAX_PHOTOS) return;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (isGranted(permissions)) dispatchIntentGallery();
        else fragment.requestPermissions(permissions, PERMISSION_GALLERY);
    }

    /** The camera writes into a new temp JPG whose name FileManager keeps in "file_image". */
    public void dispatchIntentCamera() {
        fileManager.createFolders();
        File file = fileManager.createTempJPG();
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    public void dispatchIntentGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            fragment.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /** RESULT_OK of 1001: the photo is in the temp file named by "file_image". */
    public void attendImageFromCamera() {
        String name = preferences.getString("file_image", "");
        File file = fileManager.getFileJPG(name, TEMP);
        // File.length() is 0 when the file is missing or nothing was written, so a cancelled
        // capture adds nothing.
        if (!name.isEmpty() && file.length() > 0) addPhoto(name);
    }

    /** RESULT_OK of 1002: the picked image is copied into a new temp JPG. */
    public void attendImageFromGallery(Intent data) {
        // A gallery result without a URI adds no photo.
        if (data == null || data.getData() == null) return;
        fileManager.createFolders();
        File file = fileManager.createTempJPG();
        // try-with-resources closes both streams; the copy goes in 8192-byte chunks until read
        // returns -1.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
            // After any read or write failure, the new temp file is not added to the list.
            return;
        }
        addPhoto(file.getName());
    }

    /**
     * Stores each photo in images/ as an upright JPEG (FileManager.compressBitmap) and removes the
     * temp file. A photo that cannot be decoded is dropped from the list.
     */
    public void savePhotos() {
        // The list is rebuilt from successful saves only, so a photo whose compression fails is
        // dropped as well. Its temp file then stays, since delete runs only after a successful
        // save.
        List<String> saved = new ArrayList<>();
        for (String name : photos) {
            File temp = fileManager.getFileJPG(name, TEMP);
            Bitmap bitmap = decode(temp);
            if (bitmap != null && fileManager.compressBitmap(bitmap, fileManager.createFileImage(name))) {
                saved.add(name);
                temp.delete();
            }
        }
        photos = saved;
    }

    /** The names for the record's "picture" column. */
    public String getPhotoNames() {
        return func.listToString(photos);
    }

    public void clearPhotos() {
        // Only forgets the names and blanks the slots; the temp files stay on disk.
        photos.clear();
        loadPhotos();
    }

    /** Shows photo i with a button that removes it from the record. */
    public void dialogViewPhoto(int i) {
        // An index past the current list, such as an empty slot being tapped, opens no dialog.
        if (i >= photos.size()) return;

        final String photo = photos.get(i);
        final Dialog dialogPhoto = dialog.buildDialog(R.layout.dialog_view_photo, true);
        TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
        if (textTitle != null) textTitle.setText(photo);
        final PhotoView imagePhoto = dialogPhoto.findViewById(R.id.imagePhoto);
        Button buttonDelete = dialog.setButtonDialog(R.id.buttonDelete);
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // The image is loaded once the view has its size, which Picasso resizes to.
        imagePhoto.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = imagePhoto.getViewTreeObserver();
                // The listener removes itself so the image loads only once. Returning false skips
                // this first frame, which has no image yet.
                if (obs.isAlive()) obs.removeOnPreDrawListener(this);
                fileManager.setPicassoImage(photo, imagePhoto, TEMP);
                return false;
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temp file is deleted only if the name was still in the list. Reloading
                // shifts later photos one slot to the left.
                if (photos.remove(photo)) fileManager.getFileJPG(photo, TEMP).delete();
                loadPhotos();
                dialogPhoto.dismiss();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPhoto.dismiss();
            }
        });
    }

    private void addPhoto(String name) {
        // A duplicate or a fourth name is ignored, but the slots are still redrawn.
        if (photos.size() < MAX_PHOTOS && !photos.contains(name)) photos.add(name);
        loadPhotos();
    }

    private void loadPhotos() {
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView slot = imageViews.get(i);
            if (i < photos.size()) fileManager.setPicassoImage(photos.get(i), slot, TEMP);
            else slot.setImageResource(0);
        }
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            // Fails on the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Decodes at most about 1600 px on the long side and turns the image upright (EXIF). */
    private Bitmap decode(File file) {
        if (!file.exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int rotation = func.getRotation(file.getAbsolutePath());
        if (bitmap != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The value is used as degrees by postRotate; createBitmap with filtering gives a new,
            // rotated bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
