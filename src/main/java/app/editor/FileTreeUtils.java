package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.galvimex.mobilelatex.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for workspace files: Dropbox paths and uploads, sizes, the settings Dropbox button and
 * the time of the last sync.
 */
public final class FileTreeUtils {
    /** Time of the last listing of the Dropbox account; a sync that is not forced waits 300 s. */
    public static volatile long syncTimestamp;

    private FileTreeUtils() {
    }

    /** The Dropbox path of a workspace file: its path under root, starting with "/". */
    public static String relativePath(File file, File root) {
        String path = file.getAbsolutePath();
        String rootPath = root.getAbsolutePath();
        // file is expected to lie under root; a file outside it keeps its full absolute path.
        if (path.startsWith(rootPath)) {
            path = path.substring(rootPath.length());
        }
        // On Android the separator is already '/', so this replace changes nothing there.
        path = path.replace(File.separatorChar, '/');
        // For example, root /data/w and file /data/w/ch1/a.tex give "/ch1/a.tex", and the root
        // itself gives "/".
        return path.startsWith("/") ? path : "/" + path;
    }

    /** Uploads one file to the remote path, overwriting the remote copy. */
    public static void uploadFile(File file, DbxClientV2 client, String remotePath) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            // OVERWRITE replaces any remote file at the path instead of failing or choosing
            // another name.
            client.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        }
    }

    /** Uploads every file under folder, each to its path relative to root. */
    public static void uploadFolder(File folder, DbxClientV2 client, File root) throws DbxException, IOException {
        // listFiles returns null for a non-directory or an unreadable folder, and then nothing is
        // uploaded.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Nested folders recurse with the same root so their files keep full relative
                // paths; a folder with no files creates nothing remotely.
                uploadFolder(child, client, root);
            } else {
                uploadFile(child, client, relativePath(child, root));
            }
        }
    }

    /**
     * Sets the settings dialog's Dropbox button and auto-backup switch from the login state: the
     * switch shows only while an access token is stored.
     */
    public static void setupDropboxButton(Context context, SharedPreferences prefs, Button button,
            SwitchMaterial autoBackup, DropboxHelper helper) {
        if (helper.prefs.contains("access_token")) {
            button.setText(context.getString(R.string.dropbox_logout));
            autoBackup.setVisibility(View.VISIBLE);
            autoBackup.setChecked(prefs.getBoolean("dropbox_auto_backup", false));
        } else {
            button.setText(context.getString(R.string.dropbox_connect));
            autoBackup.setVisibility(View.GONE);
        }
    }

    /** A byte count as text with one decimal, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        // For example, 1048576 bytes gives exponent 2 and "1.0 MB".
        int group = (int) (Math.log10(size) / Math.log10(1024.0));
        return String.format("%.1f %s", size / Math.pow(1024.0, group), units[group]);
    }

    /** The total size of the files under folder; an unreadable folder counts as 0. */
    public static long folderSize(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return 0L;
        }
        long size = 0L;
        for (File child : children) {
            // Sizes of nested folders add up recursively; folder entries add nothing of their own.
            size += child.isDirectory() ? folderSize(child) : child.length();
        }
        return size;
    }

    /**
     * Exports file into the picked tree dest: a folder becomes a folder of the same name holding
     * copies of its contents, a file a document of the same name.
     */
    public static void copyTree(android.content.ContentResolver resolver, File file,
            androidx.documentfile.provider.DocumentFile dest) throws IOException {
        if (file.isDirectory()) {
            androidx.documentfile.provider.DocumentFile dir = dest.createDirectory(file.getName());
            File[] children = file.listFiles();
            // If the directory cannot be created or listed, that subtree is skipped without an
            // error.
            if (dir == null || children == null) {
                return;
            }
            for (File child : children) {
                copyTree(resolver, child, dir);
            }
        } else {
            androidx.documentfile.provider.DocumentFile doc = dest.createFile("application/octet-stream", file.getName());
            // If the document cannot be created, the file is skipped without an error.
            if (doc == null) {
                return;
            }
            try (InputStream in = new FileInputStream(file);
                    java.io.OutputStream out = resolver.openOutputStream(doc.getUri())) {
                // A null stream writes nothing and leaves an empty document.
                if (out != null) {
                    kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
                }
            }
        }
    }

    /**
     * Imports the picked document src as parent/name: a folder with all its contents, a file as a
     * copy of its bytes.
     */
    public static void copyTree(android.content.ContentResolver resolver,
            androidx.documentfile.provider.DocumentFile src, File parent, String name) throws IOException {
        File target = new File(parent, name);
        if (src.isDirectory()) {
            target.mkdirs();
            for (androidx.documentfile.provider.DocumentFile child : src.listFiles()) {
                copyTree(resolver, child, target, child.getName());
            }
        } else {
            try (InputStream in = resolver.openInputStream(src.getUri());
                    java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                // A null input stream leaves target created but empty, because FileOutputStream
                // has already created the file.
                if (in != null) {
                    kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
                }
            }
        }
    }
}
