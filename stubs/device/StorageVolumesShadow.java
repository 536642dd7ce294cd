package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Stand-in for the device's storage volumes. Robolectric gives one app folder without the
 * device's layout; this gives the internal storage at /storage/emulated/0 and an SD card volume
 * at /storage/0A1B-2C3D, each with its Android/data/&lt;package&gt;/files folder, as a phone does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StorageVolumesShadow extends ShadowContextImpl {

    public static final File INTERNAL_ROOT = new File("/storage/emulated/0");
    public static final File SD_ROOT = new File("/storage/0A1B-2C3D");

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        // The type argument is ignored, unlike Android, which adds that subfolder under files.
        String appFiles = "Android/data/" + org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "/files";
        return new File[]{new File(INTERNAL_ROOT, appFiles), new File(SD_ROOT, appFiles)};
    }
}
