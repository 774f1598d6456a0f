/*
 * Builds the "find" screen, which switches between two child tab fragments and opens the download
 * and play-history screens from two header icons. onCreateView inflates the layout and wires the
 * listeners, then onActivityCreated builds a FragmentNavigator that shows the tab fragments in
 * R.id.frame_find. Checking a radio button asks the navigator to show the matching position and
 * recolors both buttons. The navigator saves its state with the fragment, so the selected tab
 * comes back after the fragment is re-created.
 */
package com.raldator.android.askway.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aspsine.fragmentnavigator.FragmentNavigator;
import com.aspsine.fragmentnavigator.FragmentNavigatorAdapter;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.MyDownload;
import com.raldator.android.askway.activity.PlayHistoryActivity;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.fragment.findfragment.FindGratisFragment;
import com.raldator.android.askway.fragment.findfragment.FindPayFragment;

public class FindFragment extends BaseFragment {

    /**
     * View references are filled in by initView and are valid only once onCreateView has run.
     */
    private RadioGroup findTools;
    private RadioButton rbPay;
    private RadioButton rbGratis;
    private ImageView imgFindHistory;
    private ImageView imgFindDownload;


    /**
     * Assigned only in onActivityCreated, so the radio listener and onSaveInstanceState depend on
     * that step having run first.
     */
    private FragmentNavigator navigator;

    public static FindFragment newInstance() {
        // The arguments Bundle is empty; callers get a fragment with no parameters.
        Bundle args = new Bundle();
        FindFragment fragment = new FindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself;
        // container only supplies layout params.
        View view = inflater.inflate(R.layout.frame_main_find, container, false);
        initView(view);
        getData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the child fragment manager, so the tab fragments are nested inside this fragment
        // and live inside the R.id.frame_find container.
        navigator = new FragmentNavigator(getChildFragmentManager(), new FindTabAdapter(), R.id.frame_find);
        // State is restored first so that getCurrentPosition below returns the saved tab, falling
        // back to the default of 0 on a fresh start.
        navigator.onCreate(savedInstanceState);
        navigator.setDefaultPosition(0);
        navigator.showFragment(navigator.getCurrentPosition());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the navigator's current position so that onCreate above can restore it.
        navigator.onSaveInstanceState(outState);
    }

    private void getData() {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from views with any other id fall through and do nothing.
            switch (v.getId()) {
                case R.id.img_find_download:
                    startActivity(MyDownload.class);
                    break;
                case R.id.img_find_history:
                    startActivity(PlayHistoryActivity.class);
                    break;

            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Example: checking rb_find_gratis shows position 1 (FindGratisFragment), gives that
            // button colorPrimaryDark and turns rb_find_pay white. Each branch recolors both
            // buttons so the pair always shows one highlighted.
            switch (checkedId) {
                case R.id.rb_find_pay:
                    navigator.showFragment(0);
                    rbPay.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbGratis.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.rb_find_gratis:
                    navigator.showFragment(1);
                    rbGratis.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbPay.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };

    /**
     * Maps navigator positions 0 and 1 to the two tab fragments. The navigator calls it to create
     * and name each page.
     */
    private class FindTabAdapter implements FragmentNavigatorAdapter {


        @Override
        public Fragment onCreateFragment(int position) {
            // Returns null for any position other than 0 or 1; getCount of 2 keeps the navigator
            // within that range.
            switch (position) {
                case 0:
                    return new FindPayFragment();
                case 1:
                    return new FindGratisFragment();
            }
            return null;
        }

        @Override
        public String getTag(int position) {
            // The simple class name gives each position a distinct tag for its fragment in the
            // child manager.
            switch (position) {
                case 0:
                    return FindPayFragment.class.getSimpleName();
                case 1:
                    return FindGratisFragment.class.getSimpleName();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void initView(View view) {
        findTools = (RadioGroup) view.findViewById(R.id.rg_find_Tools);
        rbPay = (RadioButton) view.findViewById(R.id.rb_find_pay);
        rbGratis = (RadioButton) view.findViewById(R.id.rb_find_gratis);
        // Registered before the navigator exists, so any checked-change event has to arrive after
        // onActivityCreated.
        findTools.setOnCheckedChangeListener(onCheckedChangeListener);

        imgFindHistory = (ImageView) view.findViewById(R.id.img_find_history);
        imgFindHistory.setOnClickListener(onClickListener);
        imgFindDownload = (ImageView) view.findViewById(R.id.img_find_download);
        imgFindDownload.setOnClickListener(onClickListener);
    }
}
