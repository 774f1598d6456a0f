/*
 * Builds the "lecture" screen, a two-tab page for subscribed and recommended content with header
 * icons that open downloads and play history. onCreateView inflates the layout and attaches the
 * listeners. onActivityCreated creates a FragmentNavigator over R.id.frame_lecture that restores
 * or defaults the visible tab. Radio checks switch the navigator between positions 0 and 1 and
 * swap the button colors. onSaveInstanceState passes the navigator's state into the fragment's
 * saved bundle.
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
import com.raldator.android.askway.fragment.lecturefragment.LectureLeftFragment;
import com.raldator.android.askway.fragment.lecturefragment.LectureRightFragment;

public class LectureFragment extends BaseFragment {

    /**
     * Kept as fields because the checked-change listener recolors them; the other views are local
     * to initView.
     */
    private RadioButton rbSubscribe;
    private RadioButton rbRecommend;

    /**
     * Created in onActivityCreated; it is null until then, and both the listener and
     * onSaveInstanceState use it.
     */
    private FragmentNavigator navigator;

    public static LectureFragment newInstance() {
        // No arguments are put in the Bundle.
        Bundle args = new Bundle();
        LectureFragment fragment = new LectureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is not attached here; the fragment framework attaches the returned
        // view.
        View view = inflater.inflate(R.layout.frame_main_lecture, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Child fragment manager keeps the two tab fragments owned by this fragment, shown in
        // R.id.frame_lecture.
        navigator = new FragmentNavigator(getChildFragmentManager(), new LectureTabAdapter(), R.id.frame_lecture);
        // Must run before getCurrentPosition so a re-created fragment returns to the saved tab
        // instead of the default 0.
        navigator.onCreate(savedInstanceState);
        navigator.setDefaultPosition(0);
        navigator.showFragment(navigator.getCurrentPosition());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab for the restore in onActivityCreated.
        navigator.onSaveInstanceState(outState);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two header icons have cases; other ids are ignored.
            switch (v.getId()) {
                case R.id.img_lecture_download:
                    startActivity(MyDownload.class);
                    break;
                case R.id.img_lecture_history:
                    startActivity(PlayHistoryActivity.class);
                    break;

            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Example: checking rb_lecture_subscribe shows position 0 (LectureLeftFragment), sets
            // that button to colorPrimaryDark and rbRecommend to white.
            switch (checkedId) {
                case R.id.rb_lecture_subscribe:
                    navigator.showFragment(0);
                    rbSubscribe.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbRecommend.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.rb_lecture_recommend:
                    navigator.showFragment(1);
                    rbRecommend.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbSubscribe.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };

    /**
     * Page source for the navigator, with exactly two positions.
     */
    private class LectureTabAdapter implements FragmentNavigatorAdapter {


        @Override
        public Fragment onCreateFragment(int position) {
            // Builds pages through each class's newInstance factory; positions other than 0 and 1
            // yield null.
            switch (position) {
                case 0:
                    return LectureLeftFragment.newInstance();
                case 1:
                    return LectureRightFragment.newInstance();
            }
            return null;
        }

        @Override
        public String getTag(int position) {
            // Tags are the simple class names, one per position, so the two pages stay distinct.
            switch (position) {
                case 0:
                    return LectureLeftFragment.class.getSimpleName();
                case 1:
                    return LectureRightFragment.class.getSimpleName();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void initView(View view) {
        // The group and icons are locals; only their listeners hold on to them.
        RadioGroup lectureTools = (RadioGroup) view.findViewById(R.id.rg_lecture_Tools);
        rbSubscribe = (RadioButton) view.findViewById(R.id.rb_lecture_subscribe);
        rbRecommend = (RadioButton) view.findViewById(R.id.rb_lecture_recommend);
        lectureTools.setOnCheckedChangeListener(onCheckedChangeListener);

        ImageView imgLectureHistory = (ImageView) view.findViewById(R.id.img_lecture_history);
        imgLectureHistory.setOnClickListener(onClickListener);
        ImageView imgLectureDownload = (ImageView) view.findViewById(R.id.img_lecture_download);
        imgLectureDownload.setOnClickListener(onClickListener);
    }
}
