/*
 * Serves one temporary directory as a documents tree whose root id is "pictures", with each file
 * in it named "pictures/" plus the file name. install() must run first: it creates the directory,
 * registers the provider with Robolectric under AUTHORITY and sets the static folder that every
 * method resolves ids against. Queries read the file system on each call, and createDocument and
 * openDocument act on real files there.
 */
package com.velralin;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The device's storage as the folder picker offers it: one folder ("pictures") in a temporary directory.
 */
public class FolderProvider extends DocumentsProvider {

    static final String AUTHORITY = "com.velralin.test.storage";
    static File folder;

    /**
     * Installs the provider; returns the tree the dealer picks.
     */
    static Uri install() throws IOException {
        // The created directory's name only starts with "pictures"; file() maps the id "pictures"
        // to it whatever its full name is.
        folder = java.nio.file.Files.createTempDirectory("pictures").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        // Holders of MANAGE_DOCUMENTS may reach the provider directly; other apps need a URI
        // grant, which this flag permits.
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "pictures");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void row(MatrixCursor cursor, String id, File file) {
        cursor.newRow().add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, id)
                .add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(DocumentsContract.Document.COLUMN_MIME_TYPE, file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "image/jpeg")
                .add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE)
                .add(DocumentsContract.Document.COLUMN_SIZE, file.length());
    }

    private static File file(String id) {
        // The nine-character "pictures/" prefix is cut off, so "pictures/a.jpg" resolves to a.jpg
        // inside folder.
        return id.equals("pictures") ? folder : new File(folder, id.substring("pictures/".length()));
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor roots = new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID, DocumentsContract.Root.COLUMN_DOCUMENT_ID});
        roots.newRow().add(DocumentsContract.Root.COLUMN_ROOT_ID, "pictures").add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, "pictures");
        return roots;
    }

    private static MatrixCursor documents() {
        return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.COLUMN_SIZE});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = documents();
        row(cursor, documentId, file(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = documents();
        // Parent id and sort order are ignored: the tree is flat, so any parent lists the files
        // directly in folder.
        for (File child : folder.listFiles()) {
            row(cursor, "pictures/" + child.getName(), child);
        }
        return cursor;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws java.io.FileNotFoundException {
        try {
            // If the name already exists, createNewFile returns false without error and the same
            // id comes back.
            new File(folder, displayName).createNewFile();
        } catch (IOException e) {
            // The override may only throw FileNotFoundException, so other IO failures are rethrown
            // as one with the same message.
            throw new java.io.FileNotFoundException(e.getMessage());
        }
        return "pictures/" + displayName;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // The added slash keeps an id such as "pictures2" from counting as a child of "pictures".
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
