/*
 * Shows the particle effects held in the Unity activity's particleItems, with a thumbnail, lock
 * icon, download state and selection highlight on each row. A tap does one of three things: it
 * clears the particle, applies a downloaded one by messaging the Unity AssetBundle object, or
 * starts a DownloadTask guarded by the shared particleDownloadInProgress flag. Items marked as
 * from assets are Blowfish-decrypted from the APK assets to their local path when that file is
 * absent. Their thumbnails are copied once into a hidden folder under appFolderPath. Selection is
 * shared through the static lastTheme and selectedParticleIndex of UnityPlayerActivity plus this
 * adapter's selectedPath. A locked item opens a bottom dialog, and dismissing that dialog restores
 * the previous choice.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadTask;
import app.video.maker.model.AssetBundleItem;
import app.video.maker.network.NetworkChecker;
import app.util.AppConfig;
import app.video.maker.util.AppConstants;
import app.util.AppLogger;
import app.util.PreferenceHelper;

import com.bumptech.glide.Glide;
import com.melveren.beats.activity.UnityPlayerActivity;
import com.melveren.beats.application.MyApplication;
import com.melveren.beats.view.DonutProgress;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.squareup.picasso.Picasso;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.ParticleViewHolder> {
    /**
     * Must be the UnityPlayerActivity, since binding, counting and the selection check cast it to
     * reach particleItems and selectedParticle.
     */
    public Context context;
    /**
     * An empty string means nothing is selected yet. The first bind fills it from the Unity
     * activity's selectedParticle.
     */
    public String selectedPath = "";

    /**
     * Placeholders Picasso shows while a thumbnail loads; every entry has the same colour, so
     * whichever one randomPlaceholder picks looks the same.
     */
    public ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444")),
            new ColorDrawable(Color.parseColor("#444444")), new ColorDrawable(Color.parseColor("#444444"))
    };

    public ParticleAdapter(Context context) {
        this.context = context;
    }


    /**
     * Copies in 1024-byte chunks until read returns -1; it neither flushes nor closes either
     * stream, so callers own both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Restores an encrypted asset to a file; a wrong key, bad padding or missing asset surfaces as
     * the thrown exception.
     */
    public final void decryptAsset(Context context, String assetName, File zipFilePath) throws Exception {
        cipherAsset(Cipher.DECRYPT_MODE, context, assetName, zipFilePath);
    }

    /**
     * Runs the given cipher mode over the whole asset at once: the asset is read fully into
     * memory, transformed with a single doFinal, and the result is written to zipFilePath,
     * replacing any existing file.
     */
    public final void cipherAsset(int cipherMode, Context context, String assetName, File zipFilePath) throws Exception {
        // The key string from AppConfig is encoded with the platform default charset and used as
        // the Blowfish key.
        byte[] keyBytes = AppConfig.getCipherKey(context).getBytes();
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(cipherMode, sks);
        InputStream inputStream = context.getAssets().open(assetName);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, buffer);
        } finally {
            inputStream.close();
        }
        // Nothing is written to disk until doFinal succeeds, so a failed decrypt creates no
        // partial output file.
        byte[] decodedBytes = cipher.doFinal(buffer.toByteArray());
        // The parent directory of zipFilePath must already exist, or this throws.
        FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
        try {
            fileOutputStream.write(decodedBytes);
        } finally {
            fileOutputStream.close();
        }
    }

    public final Uri getBundleUri(String bundleName, String dirPath, Context context) {

        String file_name = bundleName;
        File outFile = new File(dirPath, file_name);
        // Any existing file at that name is reused as is, with no check of its size or contents.
        if (outFile.exists()) {
            return Uri.fromFile(outFile);
        }
        File dir = new File(dirPath);
        // mkdirs also creates missing parents; its result is not checked, so a failure shows up as
        // an IOException when the output file is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }


        InputStream input = null;
        OutputStream output = null;

        try {

            String assetDir = "asset_particle_bundle";

            input = context.getAssets().open(assetDir + "/" + bundleName);

            // dirPath now names the same file as outFile.
            dirPath = dirPath + File.separator + file_name;

            output = new FileOutputStream(new File(dirPath));
            copyStream(input, output);
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partly written copy keeps the existence check above from treating it as
            // complete on the next call.
            outFile.delete();
            return null;
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return Uri.fromFile(outFile);
    }

    public ColorDrawable randomPlaceholder() {
        Random r = new Random();
        // nextInt(length) gives an index from 0 to 7 for the eight entries.
        int randomNumber = r.nextInt(placeholderColors.length);
        return placeholderColors[randomNumber];
    }

    @Override
    public ParticleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View particalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_particle_item, parent, false);

        // Return a new holder instance
        return new ParticleViewHolder(particalView);
    }

    @Override
    public void onBindViewHolder(ParticleViewHolder holder, final int position) {
        // Get the data model based on position
        final AssetBundleItem particleItem = ((UnityPlayerActivity) context).particleItems.get(position);
        ParticleViewHolder.getTitle(holder).setText(particleItem.getName());
        if (selectedPath.equals("")) {
            selectedPath = MyApplication.unityActivity.selectedParticle;
        }

        {
            // Unlocked theme ids are stored as one string joined by MyApplication.listSeparator.
            // The backslash makes split treat that separator literally, even when it is a regex
            // metacharacter.
            String allAddedString = PreferenceHelper.getInstance(context).getString("pref_key_watch_bundle_ads", "");
            String[] extraAdded = null;
            if (!allAddedString.equals("")) {
                try {
                    extraAdded = allAddedString.split("\\" + MyApplication.listSeparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An id counts as unlocked only when it equals a stored entry, so a stored "12" does
            // not unlock id "1".
            if (extraAdded != null && Arrays.asList(extraAdded).contains(particleItem.getThemeId())) {
                // This changes the shared item itself, so the unlock also counts in the click
                // handler's locked check; nothing here sets it back to locked.
                particleItem.setLocked(false);
            }
            if (particleItem.isLocked()) {
                ParticleViewHolder.getLockIcon(holder).setVisibility(View.VISIBLE);
            } else {
                ParticleViewHolder.getLockIcon(holder).setVisibility(View.GONE);
            }
        }


        if (particleItem.isFromAssets()) {
            // Asset thumbnails are first copied to the .asset_particle_bundle folder under
            // appFolderPath, and Picasso loads the copy by file Uri.
            String bundleDir = MyApplication.appFolderPath + File.separator + ".asset_particle_bundle";
            Picasso.get().load(getBundleUri(particleItem.getThumbnailPath(), bundleDir, context)).placeholder(randomPlaceholder()).into(ParticleViewHolder.getThumbnail(holder));
        } else {
            // An empty thumbnail path shows the built-in none drawable through Glide; any other
            // path goes to Picasso as a string, which Picasso parses as a URI.
            if (particleItem.getThumbnailPath().equals("")) {
                Glide.with(context).load(R.drawable.none).into(ParticleViewHolder.getThumbnail(holder));
            } else {
                Picasso.get().load(particleItem.getThumbnailPath()).placeholder(randomPlaceholder()).into(ParticleViewHolder.getThumbnail(holder));
            }
        }

        // A selectedParticleIndex of -1 means no pick yet. In that case the highlight follows the
        // second field of selectedParticle split on listSeparator, so selectedParticle must contain
        // that separator or index 1 throws. Otherwise the highlight follows lastTheme.
        if (UnityPlayerActivity.selectedParticleIndex == -1) {
            if (!((UnityPlayerActivity) context).selectedParticle.split("\\" + MyApplication.listSeparator)[1].equals(particleItem.getThemeId())) {
                ParticleViewHolder.getBorder(holder).setSelected(false);
            } else {
                ParticleViewHolder.getBorder(holder).setSelected(true);
            }
        } else {
            if (!UnityPlayerActivity.lastTheme.equals(particleItem.getThemeId())) {
                ParticleViewHolder.getBorder(holder).setSelected(false);
            } else {
                ParticleViewHolder.getBorder(holder).setSelected(true);
            }
        }

        // Downloaded is checked before downloading, so an item with both flags shows neither the
        // icon nor the ring; only an item with neither flag shows the download icon.
        if (particleItem.isDownloaded()) {
            ParticleViewHolder.getDownloadIcon(holder).setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        } else if (particleItem.isDownloading()) {
            ParticleViewHolder.getDownloadIcon(holder).setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(particleItem.getProgress());
        } else {
            ParticleViewHolder.getDownloadIcon(holder).setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }

        // The listener captures this bind's item and position; every notify call rebinds the rows
        // and installs fresh listeners.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty source path marks the no-particle entry. Unity is told to remove the
                // particle and selectedParticleIndex is set to this row. lastTheme keeps the last
                // applied theme id, which the bind uses for the highlight once the index is no
                // longer -1.
                if (particleItem.getSourcePath().equals("")) { //NO PARTICLE
                    UnityPlayer.UnitySendMessage("AssetBundle", "removeParticle", "");
                    UnityPlayerActivity.selectedParticleIndex = position;
                    notifyDataSetChanged();
                    return;
                }
                if (particleItem.isDownloaded()) {//ALREADY DOWNLOADED
                    // The item can be marked downloaded while its local file is gone. In that case
                    // it is rebuilt, by decrypting the asset or extracting the source file. A
                    // decrypt failure shows a toast and nothing is sent to Unity.
                    if (!new File(particleItem.getLocalPath()).exists()) {//EXTRACT
                        if (particleItem.isFromAssets()) {
                            try {
                                decryptAsset(context, particleItem.getSourcePath(), new File(particleItem.getLocalPath()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "some thing Wrong", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            AppConfig.extractFile(context, new File(particleItem.getSourcePath()), new File(particleItem.getLocalPath()));
                        }
                    }
                    // The Unity message joins the theme id and local path with a question mark;
                    // theme id "12" with path "/files/p12" gives "12?/files/p12".
                    String particle = particleItem.getThemeId() + "?" + particleItem.getLocalPath();
                    AppLogger.debug("finalString", particle);

                    // Asset items skip the lock check: selectedPath is updated, the change is
                    // sent, and this row is redrawn.
                    if (particleItem.isFromAssets()) {
                        selectedPath = particle;
                        changeParticle(particle, position, particleItem);
                        notifyItemChanged(position);
                    } else {
                        // showThemeDialog is called before changeParticle, so it receives the
                        // selectedParticleIndex and selectedPath from before this tap.
                        // changeParticle then overwrites the index and applies the locked particle
                        // while the dialog is open. For a locked item the selectedPath field is
                        // not updated.
                        if (particleItem.isLocked()) {//NOT FREE
                            showThemeDialog(position, particleItem.getThemeId(), particleItem.getName(), UnityPlayerActivity.selectedParticleIndex, selectedPath, particle);
                        } else selectedPath = particle;
                        changeParticle(particle, position, particleItem);
                    }
                } else {//NEED TO DOWNLOAD ITEM
                    // particleDownloadInProgress gates downloads: once set here, further taps on
                    // undownloaded items only show "Please wait...", and CategoryAdapter blocks
                    // category changes.
                    if (!particleItem.isDownloading()) { // Item is not currently downoad so we can download it
                        if (NetworkChecker.isOnline(context)) {
                            if (!MyApplication.unityActivity.particleDownloadInProgress) {
                                // The flag is set before the task is created, so a second tap here
                                // or in CategoryAdapter sees it at once.
                                MyApplication.unityActivity.particleDownloadInProgress = true;

                                // The item and row switch to the downloading look with zero
                                // progress, matching what a rebind of a downloading item would
                                // show.
                                particleItem.setDownloading(true);

                                holder.progress.setVisibility(View.VISIBLE);
                                ParticleViewHolder.getDownloadIcon(holder).setVisibility(View.GONE);
                                holder.progress.setProgress(0.0F);
                                new DownloadTask(particleItem, context);

                                // Logs the download under the VFX analytics event, with the item's
                                // id as text.
                                MyApplication.getInstance().logEvent(AppConstants.VFX_ANALYTICS_NUMBER, String.valueOf(particleItem.getId()));

                            } else {
                                Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Offline taps only show the no_internet message; no flag or item
                            // state changes.
                            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The first argument is the full message for Unity, which callers build as themeId?localPath.
     * The method returns early when the tapped item's theme is already lastTheme, so repeated taps
     * send nothing and leave selectedParticleIndex unchanged. Otherwise it records the theme and
     * row, sends changeParticle to the AssetBundle object, and rebinds so the highlight moves.
     */
    public final void changeParticle(String themeId, int position, AssetBundleItem particleItem) {
        if (UnityPlayerActivity.lastTheme.equals(particleItem.getThemeId())) {
            return;
        } else {
            UnityPlayerActivity.lastTheme = particleItem.getThemeId();
            UnityPlayerActivity.selectedParticleIndex = position;
            UnityPlayer.UnitySendMessage("AssetBundle", "changeParticle", themeId);
            notifyDataSetChanged();
        }
    }

    /**
     * The selectedPath parameter shadows the field, so the field is reached through
     * ParticleAdapter.this. Dismissing the dialog restores the given selectedParticleIndex and
     * previousString, and tells Unity to load that previous particle.
     */
    public final void showThemeDialog(final int position, String themeId, String themeName, final int selectedParticleIndex, final String previousString, final String selectedPath) {

        // The dialog is cancelable, so a back press runs the cancel listener below.
        final android.app.AlertDialog.Builder dialogBuilder =
                new android.app.AlertDialog.Builder(this.context, R.style.AppAlertDialogExit);
        dialogBuilder.setCancelable(true);

        LayoutInflater inflater =
                LayoutInflater.from(this.context);
        final View dialogContent =
                inflater.inflate(R.layout.part_ad_dialog, null);
        dialogBuilder.setView(dialogContent);
        final android.app.AlertDialog dialog = dialogBuilder.create();


        // The window exists once create() has run; its attributes are changed before show() so the
        // dialog sits at the bottom of the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParam = window.getAttributes();
        windowParam.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        windowParam.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParam);
        Button watchVideo = (Button) dialogContent.findViewById(R.id.btnWatchVideo);
        Button cancel = (Button) dialogContent.findViewById(R.id.btnCancle);
        TextView tvThemeName = (TextView) dialogContent.findViewById(R.id.themeName);
        tvThemeName.setText(themeName);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnityPlayerActivity.selectedParticleIndex = selectedParticleIndex;
                // The assignment inside the argument restores the field and passes the same
                // previous value to Unity in one step.
                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadParticleNow", ParticleAdapter.this.selectedPath = previousString);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        // Runs the same restore as the Cancel button when the dialog is cancelled by a back press.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UnityPlayerActivity.selectedParticleIndex = selectedParticleIndex;
                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadParticleNow", ParticleAdapter.this.selectedPath = previousString);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });


        dialog.show();


    }

    @Override
    public int getItemCount() {
        // Counted from the activity's particleItems, the same list that each bind reads.
        return ((UnityPlayerActivity) context).particleItems.size();
    }

    /**
     * Static nested holder that caches the row views by id; onBindViewHolder reaches them through
     * the static getters.
     */
    public static class ParticleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        public ImageView lockIcon;
        public ImageView downloadIcon;
        public DonutProgress progress;
        public LinearLayout border;

        public ParticleViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.lockIcon = (ImageView) itemView.findViewById(R.id.ivLock);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.icDownload);
            this.progress = (DonutProgress) itemView.findViewById(R.id.tvCounter);
            this.border = (LinearLayout) itemView.findViewById(R.id.llBorder);
            this.title = (TextView) itemView.findViewById(R.id.tvName);
        }

        public static TextView getTitle(ParticleViewHolder holder) {
            return holder.title;
        }

        public static ImageView getLockIcon(ParticleViewHolder holder) {
            return holder.lockIcon;
        }

        public static ImageView getThumbnail(ParticleViewHolder holder) {
            return holder.thumbnail;
        }

        public static LinearLayout getBorder(ParticleViewHolder holder) {
            return holder.border;
        }

        public static ImageView getDownloadIcon(ParticleViewHolder holder) {
            return holder.downloadIcon;
        }
    }
}
