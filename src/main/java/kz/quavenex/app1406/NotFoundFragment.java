/*
 * Inflates the fixed "not found" layout as the screen's whole view; it holds no state and reads
 * nothing from the activity.
 */
package kz.quavenex.app1406;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells the user that the search found nothing.
 */
public class NotFoundFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here; the fragment manager adds it to
        // the container.
        return inflater.inflate(R.layout.not_found_fragment, null);
    }
}
