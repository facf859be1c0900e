// Stand-in for BSImagePicker (com.asksira.bsimagepicker): a bottom sheet with a camera tile, a
// gallery tile and a grid of the device's pictures (MediaStore). The picked picture is handed to
// the host (parent fragment or activity implementing OnSingleImageSelectedListener) as a file://
// Uri, so uri.getPath() is a readable file: camera shots are written to
// getExternalFilesDir(Pictures) through the FileProvider authority given to the Builder, and
// pictures from the system gallery are copied to the cache folder first.
package com.asksira.bsimagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BSImagePicker extends BottomSheetDialogFragment {

    /** Implemented by the host activity (or parent fragment) to get the picked picture. */
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri);
    }

    /**
     * This Builder keeps only the provider authority and the two tile switches, while the
     * library's Builder also sets the span count, grid spacing, peek height, an image limit and
     * multi-select.
     */
    public static class Builder {
        private final String providerAuthority;
        private boolean showCamera = true;
        private boolean showGallery = true;

        public Builder(String providerAuthority) {
            this.providerAuthority = providerAuthority;
        }

        public Builder hideCameraTile() {
            showCamera = false;
            return this;
        }

        public Builder hideGalleryTile() {
            showGallery = false;
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            Bundle args = new Bundle();
            args.putString(ARG_AUTHORITY, providerAuthority);
            args.putBoolean(ARG_CAMERA, showCamera);
            args.putBoolean(ARG_GALLERY, showGallery);
            picker.setArguments(args);
            return picker;
        }
    }

    private static final String ARG_AUTHORITY = "providerAuthority";
    private static final String ARG_CAMERA = "showCamera";
    private static final String ARG_GALLERY = "showGallery";
    private static final String STATE_CAMERA_FILE = "cameraFile";
    private static final int REQUEST_CAMERA = 7001;
    private static final int REQUEST_GALLERY = 7002;
    private static final int TILE_CAMERA = 0;
    private static final int TILE_GALLERY = 1;
    private static final int TILE_IMAGE = 2;

    private File cameraFile;

    public BSImagePicker() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            cameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final List<Object> tiles = new ArrayList<>();
        if (args.getBoolean(ARG_CAMERA, true)) tiles.add(TILE_CAMERA);
        if (args.getBoolean(ARG_GALLERY, true)) tiles.add(TILE_GALLERY);
        tiles.addAll(queryImages(c));

        RecyclerView grid = new RecyclerView(c);
        grid.setBackgroundColor(Color.WHITE);
        int pad = dp(c, 2);
        grid.setPadding(pad, pad, pad, pad);
        grid.setLayoutManager(new GridLayoutManager(c, 3));
        grid.setAdapter(new TileAdapter(tiles));
        return grid;
    }

    /** The device's pictures, newest first: a file path, or a content Uri when there is no path. */
    private static List<Object> queryImages(Context c) {
        List<Object> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && images.size() < 300) {
                String path = cursor.getString(1);
                if (path != null && new File(path).canRead()) {
                    images.add(new File(path));
                } else {
                    images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                }
            }
        } catch (RuntimeException e) {
            // No permission or no media provider: only the tiles are offered.
        }
        return images;
    }

    private class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Object> tiles;

        TileAdapter(List<Object> tiles) {
            this.tiles = tiles;
        }

        @Override
        public int getItemViewType(int position) {
            Object t = tiles.get(position);
            return t instanceof Integer ? (Integer) t : TILE_IMAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            ImageView view = new ImageView(c);
            int m = dp(c, 2);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(c, 110));
            lp.setMargins(m, m, m, m);
            view.setLayoutParams(lp);
            if (viewType == TILE_IMAGE) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setBackgroundColor(Color.parseColor("#E0E0E0"));
                view.setImageResource(viewType == TILE_CAMERA
                        ? android.R.drawable.ic_menu_camera : android.R.drawable.ic_menu_gallery);
                view.setContentDescription(viewType == TILE_CAMERA ? "Camera" : "Gallery");
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object tile = tiles.get(position);
            ImageView view = (ImageView) holder.itemView;
            if (!(tile instanceof Integer)) Glide.with(view).load(tile).into(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tile instanceof Integer && (Integer) tile == TILE_CAMERA) {
                        openCamera();
                    } else if (tile instanceof Integer) {
                        openGallery();
                    } else if (tile instanceof File) {
                        deliver(Uri.fromFile((File) tile));
                    } else {
                        deliverCopy((Uri) tile);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }
    }

    private void openCamera() {
        Context c = getContext();
        File dir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = c.getFilesDir();
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output;
        try {
            output = FileProvider.getUriForFile(c, getArguments().getString(ARG_AUTHORITY), cameraFile);
        } catch (RuntimeException e) {
            output = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No gallery app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            // Camera apps that return only a thumbnail in "data" get it saved to the file.
            if ((!cameraFile.exists() || cameraFile.length() == 0) && data != null
                    && data.getParcelableExtra("data") instanceof Bitmap) {
                Bitmap thumb = data.getParcelableExtra("data");
                try (OutputStream out = new FileOutputStream(cameraFile)) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    return;
                }
            }
            if (cameraFile.exists() && cameraFile.length() > 0) deliver(Uri.fromFile(cameraFile));
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            Uri picked = data.getData();
            if ("file".equals(picked.getScheme())) deliver(picked);
            else deliverCopy(picked);
        }
    }

    /** Copies a content Uri's picture to the cache folder and hands over that file. */
    private void deliverCopy(Uri content) {
        Context c = getContext();
        File copy = new File(c.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = c.getContentResolver().openInputStream(content);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot open " + content);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(c, "Cannot read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        deliver(Uri.fromFile(copy));
    }

    private void deliver(Uri uri) {
        OnSingleImageSelectedListener listener = null;
        Fragment parent = getParentFragment();
        if (parent instanceof OnSingleImageSelectedListener) {
            listener = (OnSingleImageSelectedListener) parent;
        } else if (getActivity() instanceof OnSingleImageSelectedListener) {
            listener = (OnSingleImageSelectedListener) getActivity();
        }
        if (listener != null) listener.onSingleImageSelected(uri);
        dismissAllowingStateLoss();
    }

    private static int dp(Context c, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }
}
