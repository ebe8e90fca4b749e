package ru.meldatro.radio.viewmodel.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import ru.meldatro.radio.viewmodel.activities.MainActivity;

/**
 * Base of every screen shown in MainActivity's content_frame.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity this fragment is attached to, set in onAttach, before onCreate.
     */
    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    /**
     * Asked by MainActivity before it handles back itself.
     * @return true if the press was consumed
     */
    public boolean onBackPressed() {
        return false;
    }
}
