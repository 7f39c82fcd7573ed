// Stand-in for the support-v13 library's FragmentCompat (support-v13 is not served by any registry): the
// permission-result callback type.
package android.support.v13.app;

public class FragmentCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
