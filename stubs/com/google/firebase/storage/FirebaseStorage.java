// Stand-in for Firebase Storage: serves files from a local folder named by the system property
// colorlights.storage instead of from a Cloud Storage bucket.
package com.google.firebase.storage;

public class FirebaseStorage {
    /** System property holding the folder that plays the bucket. */
    static final String FOLDER_PROPERTY = "colorlights.storage";

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            // Unlike the real getInstance, this one needs no initialised FirebaseApp; the real one
            // throws IllegalStateException without one.
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
