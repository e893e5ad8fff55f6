/*
 * Builds the list of storage volumes the app can use. It adds the primary external storage when
 * its state is mounted. It then adds one removable card located through the app-specific external
 * directories or, if that yields nothing usable, every path from a fixed list that checkAvailable
 * accepts. setContext must run before getVolumes, which reads the context for resources and
 * directories. Each getVolumes call clears and refills the same list object and returns it, so a
 * list returned earlier changes on the next call.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Provides access to the supported storage volumes. */
public class StorageVolumeFinder {

    /**
     * Null until setContext is called; getVolumes and getExternalSdPath dereference it without a
     * check.
     */
    private Context context;

    /**
     * Reassigned only on getVolumes calls that find primary storage mounted and resolve its label,
     * so otherwise it keeps the volume from an earlier call.
     */
    private StorageVolume mainVolume;

    /**
     * Raw list created on the first getVolumes call and reused afterwards; it is the object
     * getVolumes returns.
     */
    private ArrayList volumes;

    /**
     * Appends without checking for duplicates, so the list order is the order in which getVolumes
     * adds volumes.
     */
    private void addVolume(StorageVolume volume) {
        volumes.add(volume);
    }

    /**
     * Return the path to external sdcard.
     * */
    private String getExternalSdPath(Context context) {
        // An empty result tells getVolumes that no card directory was found.
        String path = "";
        // Returns one entry per shared storage device; an entry is null when that storage is
        // unavailable, hence the null skip below.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 0) {
            for (File dir: dirs) {
                if (dir == null)
                    continue;
                String dirPath = dir.getAbsolutePath();
                // Paths containing "emulated" are taken as primary storage and skipped; each
                // non-emulated match overwrites path, so with several cards the last one wins.
                if (!dirPath.contains("emulated")) {
                    String packagePath = "/Android/data/";
                    String fullPackagePath = dir.getParent();
                    int index = fullPackagePath.lastIndexOf(packagePath);
                    // Strips the "Android/data/..." tail from the parent: for
                    // "/storage/CARD/Android/data/pkg/files" the parent is
                    // "/storage/CARD/Android/data/pkg", the substring is "Android/data/pkg", and
                    // the result is "/storage/CARD/". If the marker is absent, index is -1, the
                    // whole string is replaced and path becomes "".
                    path = fullPackagePath.replace(fullPackagePath.substring(index + 1), "");
                }
            }
        }
        return path;
    }

    /**
     * Initialize the volume finder context.
     * 
     * @param context The application context */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Return a list of available volumes.
     * 
     * @return List of mounted storage volumes that are available. */
    public ArrayList getVolumes() {
        // Reuses the existing list so callers holding it see the refreshed contents.
        if (volumes == null) {
            volumes = new ArrayList();
        } else {
            volumes.clear();
        }

        // Only the exact MEDIA_MOUNTED state adds the primary volume; read-only or other states
        // skip it.
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // If the label resource cannot be found, the exception skips the primary volume
                // entirely rather than adding it without a label. The appended separator makes the
                // path end in "/".
                mainVolume = new StorageVolume(context.getResources().getString(
                        ResourceLookup.stringId("storage_external")),
                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator,
                        null, null);
                // Every volume is bound to the context before it is added to the list.
                mainVolume.bindContext(context);
                addVolume(mainVolume);
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Stays null if the label lookup fails; card volumes are still created, just with a null
        // label.
        String cardLabel = null;
        try {
            cardLabel = context.getResources().getString(ResourceLookup.stringId("storage_card"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        // Set only when the directory-derived card passes checkAvailable; otherwise the fixed-path
        // probing below runs.
        boolean sdcardFound = false;
        String sdpath = getExternalSdPath(context);
        // TextUtils.isEmpty covers both null and "", so an empty result from getExternalSdPath
        // skips straight to probing.
        if (!TextUtils.isEmpty(sdpath)) {
            StorageVolume externalSDVolume = new StorageVolume(cardLabel, sdpath, "", "");
            // A derived path that fails checkAvailable is dropped, and sdcardFound stays false so
            // the probes still run.
            if (externalSDVolume.checkAvailable()) {
                externalSDVolume.bindContext(context);
                addVolume(externalSDVolume);
                sdcardFound = true;
            }
        }

        /* otherwise probe well-known mount points for sd cards */
        if (!sdcardFound) {
            // Each probe is independent and runs in this order, so several paths can be added, and
            // one card reachable under two of them appears twice.
            StorageVolume extSD0Volume = new StorageVolume(cardLabel, "/storage/sdcard/", "", "");
            if (extSD0Volume.checkAvailable()) {
                extSD0Volume.bindContext(context);
                addVolume(extSD0Volume);
            }

            StorageVolume extSD1Volume = new StorageVolume(cardLabel, "/storage/sdcard1/", "", "");
            if (extSD1Volume.checkAvailable()) {
                extSD1Volume.bindContext(context);
                addVolume(extSD1Volume);
            }

            StorageVolume extSD2Volume = new StorageVolume(cardLabel, "/storage/sdcard2/", "", "");
            if (extSD2Volume.checkAvailable()) {
                extSD2Volume.bindContext(context);
                addVolume(extSD2Volume);
            }

            StorageVolume extSD3Volume = new StorageVolume(cardLabel, "/storage/external_sd/", "", "");
            if (extSD3Volume.checkAvailable()) {
                extSD3Volume.bindContext(context);
                addVolume(extSD3Volume);
            }

            StorageVolume extSD4Volume = new StorageVolume(cardLabel, "/storage/external_sd1/", "", "");
            if (extSD4Volume.checkAvailable()) {
                extSD4Volume.bindContext(context);
                addVolume(extSD4Volume);
            }

            StorageVolume extSD5Volume = new StorageVolume(cardLabel, "/storage/external_sd2/", "", "");
            if (extSD5Volume.checkAvailable()) {
                extSD5Volume.bindContext(context);
                addVolume(extSD5Volume);
            }

            StorageVolume extSD6Volume = new StorageVolume(cardLabel, "/storage/ext_sd/", "", "");
            if (extSD6Volume.checkAvailable()) {
                extSD6Volume.bindContext(context);
                addVolume(extSD6Volume);
            }

            StorageVolume extSD7Volume = new StorageVolume(cardLabel, "/storage/extSdCard/", "", "");
            if (extSD7Volume.checkAvailable()) {
                extSD7Volume.bindContext(context);
                addVolume(extSD7Volume);
            }

            StorageVolume extSD8Volume = new StorageVolume(cardLabel, "/storage/sdcard-ext/", "", "");
            if (extSD8Volume.checkAvailable()) {
                extSD8Volume.bindContext(context);
                addVolume(extSD8Volume);
            }

            StorageVolume extSD9Volume = new StorageVolume(cardLabel, "/storage/sdcard1-ext/", "", "");
            if (extSD9Volume.checkAvailable()) {
                extSD9Volume.bindContext(context);
                addVolume(extSD9Volume);
            }

            StorageVolume extSD10Volume = new StorageVolume(cardLabel, "/storage/sdcard2-ext/", "", "");
            if (extSD10Volume.checkAvailable()) {
                extSD10Volume.bindContext(context);
                addVolume(extSD10Volume);
            }

            StorageVolume extSD11Volume = new StorageVolume(cardLabel, "/storage/sd/", "", "");
            if (extSD11Volume.checkAvailable()) {
                extSD11Volume.bindContext(context);
                addVolume(extSD11Volume);
            }

            StorageVolume extSD12Volume = new StorageVolume(cardLabel, "/storage/sd1/", "", "");
            if (extSD12Volume.checkAvailable()) {
                extSD12Volume.bindContext(context);
                addVolume(extSD12Volume);
            }

            StorageVolume extSD13Volume = new StorageVolume(cardLabel, "/storage/sd2/", "", "");
            if (extSD13Volume.checkAvailable()) {
                extSD13Volume.bindContext(context);
                addVolume(extSD13Volume);
            }

            // Paths are used exactly as written; some, like this one, lack the trailing "/" the
            // earlier paths carry.
            StorageVolume extSD14Volume = new StorageVolume(cardLabel, "/storage/sdcard0/external_sdcard", "", "");
            if (extSD14Volume.checkAvailable()) {
                extSD14Volume.bindContext(context);
                addVolume(extSD14Volume);
            }

            StorageVolume extSD15Volume = new StorageVolume(cardLabel, "/mnt/extsdcard", "", "");
            if (extSD15Volume.checkAvailable()) {
                extSD15Volume.bindContext(context);
                addVolume(extSD15Volume);
            }

            StorageVolume extSD16Volume = new StorageVolume(cardLabel, "/mnt/sdcard/external_sd", "", "");
            if (extSD16Volume.checkAvailable()) {
                extSD16Volume.bindContext(context);
                addVolume(extSD16Volume);
            }

            StorageVolume extSD17Volume = new StorageVolume(cardLabel, "/mnt/media_rw/sdcard1", "", "");
            if (extSD17Volume.checkAvailable()) {
                extSD17Volume.bindContext(context);
                addVolume(extSD17Volume);
            }

            StorageVolume extSD18Volume = new StorageVolume(cardLabel, "/removable/microsd", "", "");
            if (extSD18Volume.checkAvailable()) {
                extSD18Volume.bindContext(context);
                addVolume(extSD18Volume);
            }

            StorageVolume extSD19Volume = new StorageVolume(cardLabel, "/mnt/emmc", "", "");
            if (extSD19Volume.checkAvailable()) {
                extSD19Volume.bindContext(context);
                addVolume(extSD19Volume);
            }

            StorageVolume extSD20Volume = new StorageVolume(cardLabel, "/storage/removable/sdcard1", "", "");
            if (extSD20Volume.checkAvailable()) {
                extSD20Volume.bindContext(context);
                addVolume(extSD20Volume);
            }

            // The "/data" paths get the same checkAvailable test as the mount points above.
            StorageVolume extSD21Volume = new StorageVolume(cardLabel, "/data/sdext", "", "");
            if (extSD21Volume.checkAvailable()) {
                extSD21Volume.bindContext(context);
                addVolume(extSD21Volume);
            }
            StorageVolume extSD22Volume = new StorageVolume(cardLabel, "/data/sdext2", "", "");
            if (extSD22Volume.checkAvailable()) {
                extSD22Volume.bindContext(context);
                addVolume(extSD22Volume);
            }

            StorageVolume extSD23Volume = new StorageVolume(cardLabel, "/data/sdext3", "", "");
            if (extSD23Volume.checkAvailable()) {
                extSD23Volume.bindContext(context);
                addVolume(extSD23Volume);
            }

            StorageVolume extSD24Volume = new StorageVolume(cardLabel, "/data/sdext4", "", "");
            if (extSD24Volume.checkAvailable()) {
                extSD24Volume.bindContext(context);
                addVolume(extSD24Volume);
            }

            StorageVolume extSD25Volume = new StorageVolume(cardLabel, "/sdcard1", "", "");
            if (extSD25Volume.checkAvailable()) {
                extSD25Volume.bindContext(context);
                addVolume(extSD25Volume);
            }

            StorageVolume extSD26Volume = new StorageVolume(cardLabel, "/sdcard2", "", "");
            if (extSD26Volume.checkAvailable()) {
                extSD26Volume.bindContext(context);
                addVolume(extSD26Volume);
            }

            StorageVolume extSD27Volume = new StorageVolume(cardLabel, "/storage/microsd", "", "");
            if (extSD27Volume.checkAvailable()) {
                extSD27Volume.bindContext(context);
                addVolume(extSD27Volume);
            }
        }

        // Empty when nothing is mounted, the label lookup fails and no probe passes; never null
        // once this method has run.
        return volumes;
    }
}
