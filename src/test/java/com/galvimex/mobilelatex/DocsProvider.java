/*
 * Serves a folder on disk as a documents provider for Robolectric tests, and each document id is a
 * path relative to the static root. The static document and tree helpers build URIs, and streams()
 * registers file-backed input and output suppliers with the shadow ContentResolver, so opening a
 * URI reads or writes the matching file under root. query() answers single-document and
 * child-listing queries from the file system and registers streams for each child it lists. call()
 * handles createDocument by making the file or folder and returning its URI. root must be set
 * before any of these run, since every path is resolved against it.
 */
package com.galvimex.mobilelatex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the system pickers hand back, for the tests: documents and trees under {@link #root}, the
 * document id being the path below it. Answers the calls DocumentFile and ContentResolver make
 * (query of the document columns and of a tree's children, the streams, createDocument).
 * Register with Robolectric.setupContentProvider(DocsProvider.class, AUTHORITY).
 */
public class DocsProvider extends ContentProvider {
    /**
     * Authority under which tests register this provider; every URI built here uses it.
     */
    public static final String AUTHORITY = "test.docs";
    /**
     * Static, so the provider instance Robolectric creates and the static helpers share it; a test
     * sets it before building URIs or querying.
     */
    public static File root;

    /**
     * Builds a plain document URI and registers its streams; for id "sub/a.tex", reads and writes
     * go to root/sub/a.tex.
     */
    public static Uri document(String id) {
        return streams(DocumentsContract.buildDocumentUri(AUTHORITY, id));
    }

    /**
     * The document's bytes: Robolectric's ContentResolver reads and writes registered streams
     * (a ParcelFileDescriptor from openFile cannot be closed on Java 17 without opening java.io).
     */
    private static Uri streams(Uri uri) {
        // The file is fixed when the URI is registered, but each supplier call opens a new stream,
        // so reads see the current contents; FileOutputStream truncates the file when it opens it.
        File file = new File(root, DocumentsContract.getDocumentId(uri));
        ShadowContentResolver resolver = Shadow.extract(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // The supplier may not throw a checked exception, so a missing file surfaces as
                // UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /**
     * Only builds the URI; the tree's children get their streams when query() lists them.
     */
    public static Uri tree(String id) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // With no projection the four basic columns are returned; flags appear only when asked
        // for.
        String[] columns = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        String id = DocumentsContract.getDocumentId(uri);
        // Child listings end in "children", as DocumentsContract builds them for a tree; any other
        // URI is a query for the document itself.
        if ("children".equals(uri.getLastPathSegment())) {
            for (String name : new File(root, id).list()) {
                addRow(cursor, columns, id + "/" + name);
                // Registers the child's tree-based URI, the form a DocumentFile from a tree opens,
                // so it can be read or written right after the listing.
                streams(DocumentsContract.buildDocumentUriUsingTree(uri, id + "/" + name));
            }
        } else {
            addRow(cursor, columns, id);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String[] columns, String id) {
        File file = new File(root, id);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Fills each requested column in projection order; a column not handled here gets
            // null.
            switch (columns[i]) {
                case Document.COLUMN_DOCUMENT_ID: row[i] = id; break;
                case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                // Every file gets the same generic binary type; only directories are told apart.
                case Document.COLUMN_MIME_TYPE: row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream"; break;
                case Document.COLUMN_SIZE: row[i] = file.length(); break;
                // Every document claims write support and folder creation, so callers don't refuse
                // to write or create.
                case Document.COLUMN_FLAGS: row[i] = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE; break;
                default: row[i] = null;
            }
        }
        cursor.addRow(row);
    }

    /** DocumentsContract.createDocument: a folder or an empty file named as asked, in the parent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:createDocument".equals(method)) {
            return null;
        }
        // DocumentsContract.createDocument passes the parent under "uri" and reads the new
        // document's URI back from the same key.
        Uri parent = extras.getParcelable("uri");
        // For parent id "sub" and display name "a.tex" the new id is "sub/a.tex".
        String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
        File file = new File(root, id);
        try {
            // A directory MIME type makes a folder and any other type an empty file; both calls
            // return false when the name already exists, and that, like an IOException, returns
            // null with no URI.
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !file.mkdir() : !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        // Streams are registered before returning, so the caller can write the new file at once.
        out.putParcelable("uri", streams(DocumentsContract.buildDocumentUriUsingTree(parent, id)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
