// Stand-in for Firebase Storage's StorageReference: a path inside the local folder named by the
// system property colorlights.storage.
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    /** Path below the root, without leading or trailing slashes; "" for the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference to path under this one. */
    public StorageReference child(String path) {
        String relative = trimSlashes(path);
        // An empty or all-slash path returns this reference; the real child throws
        // IllegalArgumentException for an empty name.
        if (relative.isEmpty()) {
            return this;
        }
        return new StorageReference(this.path.isEmpty() ? relative : this.path + "/" + relative);
    }

    /** Copies the stored file into destination on a background thread. */
    public FileDownloadTask getFile(final File destination) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source =
                new TaskCompletionSource<FileDownloadTask.TaskSnapshot>();
        final String folder = System.getProperty(FirebaseStorage.FOLDER_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (folder == null || folder.isEmpty()) {
                    source.setException(new FileNotFoundException(
                            "System property " + FirebaseStorage.FOLDER_PROPERTY + " is not set"));
                    return;
                }
                File stored = new File(folder, path);
                if (path.isEmpty() || !stored.isFile()) {
                    // A missing file fails with FileNotFoundException here; the real task fails
                    // with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
                    source.setException(new FileNotFoundException("No stored file " + stored));
                    return;
                }
                try {
                    source.setResult(new FileDownloadTask.TaskSnapshot(copy(stored, destination)));
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        }, "StorageDownload").start();
        return new FileDownloadTask(source.getTask());
    }

    private static long copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                }
                return total;
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
