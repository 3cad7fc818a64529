/*
 * Fragment whose onCreateView returns null, so Android gives it no view of its own and adds
 * nothing to the container.
 */
package wrench.app.holla.fragments.TourGuide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Second extends Fragment {



    Button nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return null ;
    }}
