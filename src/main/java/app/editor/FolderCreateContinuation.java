package app.editor;

import android.widget.Toast;

import com.galvimex.mobilelatex.R;

import java.io.File;

/**
 * Coroutine body that ends an attempt to create a folder; every mode calls downloadFile with the
 * same folder and name.
 */
public final class FolderCreateContinuation extends z2.f implements f3.p_2 {
    public final int state;
    public final File folder;
    public final String name;
    public final DropboxBrowser owner;

    public FolderCreateContinuation(DropboxBrowser owner, String folderName, File targetFolder, x2.d_2 completion, int state) {
        super(completion);
        this.state = state;
        this.owner = owner;
        this.name = folderName;
        this.folder = targetFolder;
    }

    @Override
    public final Object g(Object p1, Object p2) {
        switch (this.state) {
            case 0: return ((FolderCreateContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
            case 1: return ((FolderCreateContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
            case 2: return ((FolderCreateContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
            default: return ((FolderCreateContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
        }
    }

    @Override
    public final x2.d_2 j(Object p1, x2.d_2 completion) {
        switch (this.state) {
            case 0: return new FolderCreateContinuation(owner, name, folder, completion, 0);
            case 1: return new FolderCreateContinuation(owner, name, folder, completion, 1);
            case 2: return new FolderCreateContinuation(owner, name, folder, completion, 2);
            default: return new FolderCreateContinuation(owner, name, folder, completion, 3);
        }
    }

    @Override
    public final Object k(Object obj) {
        switch (this.state) {
            case 0: l2.a_2.L(obj); this.owner.downloadFile(this.folder, this.name); return t2.g_2.a;
            case 1: l2.a_2.L(obj); this.owner.downloadFile(this.folder, this.name); return t2.g_2.a;
            // Mode 2 is the failure path: it shows a toast and then refreshes like the others.
            case 2: l2.a_2.L(obj); Toast.makeText(this.owner.activity, R.string.msg_create_folder_failed, Toast.LENGTH_SHORT).show(); this.owner.downloadFile(this.folder, this.name); return t2.g_2.a;
            default: l2.a_2.L(obj); this.owner.downloadFile(this.folder, this.name); return t2.g_2.a;
        }
    }
}
