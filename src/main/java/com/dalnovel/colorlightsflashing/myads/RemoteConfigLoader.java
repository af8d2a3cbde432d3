/*
 * Connects the ad code to Firebase. fetchConfig fetches and activates Remote Config, then passes
 * the value for a key to the activity's dispatchPreference. fetchImage downloads a Storage file
 * into a temporary file and passes it to storeAdFile, carrying the key and integer unchanged so
 * the caller can tell which request finished. fetchConfig forwards a value whether or not the
 * fetch succeeded, while a failed download produces no callback.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class RemoteConfigLoader {
    String tag = getClass().getSimpleName();
    private FirebaseRemoteConfig configInstance;
    FirebaseStorage storage;
    StorageReference storageRef;
    MainActivity activity;


    private void showDownloadedImage(String key, File file, Integer value) {
        activity.storeAdFile(key, value, file);
    }

    private void applyConfigValue(String key, String value) {
        activity.dispatchPreference(key, value);
    }

    public RemoteConfigLoader(MainActivity activity) {
        this.activity = activity;
        configInstance = FirebaseRemoteConfig.getInstance();
        try {
            // If Storage cannot be set up, storageRef stays null and each later fetchImage fails
            // inside its own catch.
            storage = FirebaseStorage.getInstance();
            storageRef = storage.getReference();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fetchImage(final String key, final String filename, final Integer value) {
        try {
            Log.i(tag, "Fetching image: " + filename);
            StorageReference imageRef = storageRef.child(filename);
            try {
                // createTempFile makes a new unique file on each call, so concurrent downloads do
                // not overwrite one another.
                final File temp = File.createTempFile("images", "png");

                imageRef.getFile(temp).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        showDownloadedImage(key, temp, value);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Only the partial file is removed; no result is passed on, so the caller
                        // never hears about this request.
                        temp.delete();
                    }
                });
                // A downloaded file is only removed when the VM exits, so it stays readable after
                // the download callback.
                temp.deleteOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fetchConfig(final String key, final boolean showToast) {
        try {
            Log.i(tag, "Fetching config: " + key);
            // 3600 is the cache expiration in seconds, so within an hour of a successful fetch the
            // cached values are used instead of contacting the server.
            configInstance.fetch(3600)

                    .addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Succeeded",
                                            Toast.LENGTH_SHORT).show();

                                // Once the config is successfully fetched it must be activated before newly fetched
                                // values are returned.
                                configInstance.activateFetched();
                            } else {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Failed",
                                            Toast.LENGTH_SHORT).show();
                            }

                            // This runs after success and after failure alike, so the caller gets
                            // the currently active value, which may come from an earlier fetch or
                            // be empty.
                            String value = configInstance.getString(key);
                            applyConfigValue(key, value);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
