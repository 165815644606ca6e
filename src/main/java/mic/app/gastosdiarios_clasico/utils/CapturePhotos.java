/*
 * Holds the photos of one movement as a list of files, shared by the display, dialog, save and
 * name methods. The calling screen sets the image views and layout, calls takePhotoFromCamera or
 * takePhotoFromGallery, and must pass the results on to attendImageFromCamera or
 * attendImageFromGallery. Nothing here retries after a permission is granted; the picker starts
 * only when dispatchIntentCamera or dispatchIntentGallery is called. To keep a record,
 * saveTempPhotos moves the files and getPhotoNames gives the text to store. setPhotos rebuilds the
 * list from stored names.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;

/**
 * Up to three photos of one movement, from the camera or the gallery. New photos wait in the
 * folder files/temp until saveTempPhotos moves them to files/photos; the picture column holds
 * their names joined with ",". Requests go through the fragment when there is one, so its
 * onRequestPermissionsResult and onActivityResult receive them: permissions 1003 camera and 1004
 * gallery, results 1001 camera and 1002 gallery.
 */
public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";
    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "mic.app.gastosdiarios_clasico.fileprovider";
    /**
     * Checked by isFull before any picker starts.
     */
    private static final int MAX_PHOTOS = 3;

    private final Context context;
    private final Activity activity;
    private final Fragment fragment;
    private final Function func;
    /**
     * Order is display order: index i is shown in imageViews[i] and removed by dialogViewPhoto(i).
     * Entries point to files/temp until saved, then to files/photos.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * Empty until setImageViews, so loadPhotos touches no views before then.
     */
    private ImageView[] imageViews = new ImageView[0];
    private LinearLayout layoutPhotos;
    /**
     * Set by dispatchIntentCamera and read by attendImageFromCamera once the camera returns.
     */
    private File cameraFile;

    public CapturePhotos(Context context, Fragment fragment) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.fragment = fragment;
        func = new Function(context);
    }

    public CapturePhotos(Activity activity) {
        this(activity, null);
    }

    public void setImageViews(ImageView photo1, ImageView photo2, ImageView photo3) {
        imageViews = new ImageView[]{photo1, photo2, photo3};
        loadPhotos();
    }

    public void setLayoutPhotos(LinearLayout layoutPhotos) {
        this.layoutPhotos = layoutPhotos;
        loadPhotos();
    }

    public void takePhotoFromCamera() {
        // isFull also shows the limit toast, so the caller needs no message of its own.
        if (isFull()) return;
        if (isGranted(Manifest.permission.CAMERA)) {
            dispatchIntentCamera();
        } else {
            requestPermission(Manifest.permission.CAMERA, 1003);
        }
    }

    /**
     * Below Android 13 the storage permission is asked first; newer versions need none for picking.
     */
    public void takePhotoFromGallery() {
        if (isFull()) return;
        if (Build.VERSION.SDK_INT >= 33 || isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            dispatchIntentGallery();
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1004);
        }
    }

    /**
     * The camera app writes into a file chosen here, shared through the FileProvider.
     */
    public void dispatchIntentCamera() {
        // The file name is chosen before the camera starts, so the result is found here rather
        // than in the returned intent.
        cameraFile = newTempFile();
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without the write grant, the camera app could not write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, 1001);
    }

    public void dispatchIntentGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startForResult(intent, 1002);
    }

    public void attendImageFromCamera() {
        // A cancelled capture leaves the file empty or missing, and File.length() gives 0 for a
        // missing file, so nothing is added.
        if (cameraFile != null && cameraFile.length() > 0) {
            photos.add(cameraFile);
            loadPhotos();
        }
        // Cleared in every case, so a second call cannot add the same file twice.
        cameraFile = null;
    }

    /**
     * The picked image is copied into a temporary file, since the gallery's URI may not last.
     */
    public void attendImageFromGallery(Intent data) {
        // A cancelled pick returns no data and is ignored.
        if (data == null || data.getData() == null) return;
        File file = newTempFile();
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while (in != null && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The photo is added only after the copy finished without an exception.
            photos.add(file);
            loadPhotos();
        } catch (IOException | SecurityException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Shows the photo at index in a dialog, where it can also be removed from the record.
     */
    public void dialogViewPhoto(int index) {
        // An index past the end does nothing, for example index 2 when only two photos exist.
        if (index >= photos.size()) return;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_photo);
        ImageView imagePhoto = dialog.findViewById(R.id.imagePhoto);
        // Sample size 1 decodes full size. The thumbnails use 8, which keeps one pixel in 8 per
        // side, so a 4000x3000 image becomes 500x375.
        imagePhoto.setImageBitmap(getBitmap(photos.get(index), 1));
        dialog.findViewById(R.id.buttonClose).setOnClickListener(view -> dialog.dismiss());
        // The index is captured when the dialog opens and removed on delete.
        dialog.findViewById(R.id.buttonDelete).setOnClickListener(view -> onDeletePhotoClick(dialog, index));
        dialog.show();
    }

    /**
     * Moves the temporary photos into the photos folder; their names stay the same.
     */
    public void saveTempPhotos() {
        File folder = getFolder("photos");
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            File saved = new File(folder, photo.getName());
            // Files already in photos are skipped. If renameTo fails, the entry keeps its temp
            // path and its name is unchanged.
            if (!photo.equals(saved) && photo.renameTo(saved)) {
                photos.set(i, saved);
            }
        }
    }

    public String getPhotoNames() {
        List<String> names = new ArrayList<>();
        for (File photo : photos) {
            names.add(photo.getName());
        }
        // Files a.jpg and b.jpg give "a.jpg,b.jpg"; an empty list gives an empty string.
        return String.join(",", names);
    }

    public void clearPhotos() {
        photos.clear();
        loadPhotos();
    }

    /**
     * Names are resolved in files/photos and their existence is not checked. This does not refresh
     * the views, so loadPhotos or setImageViews must follow.
     */
    public void setPhotos(List<ModelPhoto> list) {
        photos.clear();
        for (ModelPhoto photo : list) {
            photos.add(new File(getFolder("photos"), photo.getPicture()));
        }
    }

    /**
     * Shows one ImageView per photo and hides the rest, and the whole row when there are none.
     */
    public void loadPhotos() {
        // Bounded by the number of image views, so photos beyond the third are kept in the list
        // but not shown.
        for (int i = 0; i < imageViews.length; i++) {
            boolean hasPhoto = i < photos.size();
            imageViews[i].setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            if (hasPhoto) imageViews[i].setImageBitmap(getBitmap(photos.get(i), 8));
        }
        if (layoutPhotos != null) {
            layoutPhotos.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void onDeletePhotoClick(Dialog dialog, int index) {
        // Only the list entry goes; the file stays on disk.
        photos.remove(index);
        loadPhotos();
        dialog.dismiss();
    }

    private boolean isFull() {
        if (photos.size() >= MAX_PHOTOS) {
            func.toast(R.string.message_photos_max);
            return true;
        }
        return false;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private File newTempFile() {
        // Millis plus the current count, for example photo_<millis>_2.jpg when two photos are
        // held. This keeps two files made in the same millisecond apart while the count differs.
        return new File(getFolder("temp"), "photo_" + System.currentTimeMillis() + "_" + photos.size() + ".jpg");
    }

    private File getFolder(String name) {
        File folder = new File(context.getFilesDir(), name);
        // A failed mkdirs is only logged, and the folder is returned anyway.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.i(TAG, "Cannot create " + folder);
        }
        return folder;
    }

    private Bitmap getBitmap(File file, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null) then
        // shows no image.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
