/*
 * Shows a two-tab smiley picker: a radio group switches a child area between the emoji set and the
 * user's favorites. newInstance stores a uid and a bundle as arguments, and onCreate reads them
 * back for the favorites tab. The view step renumbers the radio buttons to 0 and 1 so the check
 * listener can map ids to tabs, and onViewCreated selects tab 0. While the picker is visible, the
 * activity's open_smiley button shows a keyboard icon, and that icon is set back when the view is
 * destroyed.
 */
package com.zalvotec.who.message.sendpanel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zalvotec.who.R;
import com.zalvotec.who.message.EmojiFragment;
import com.zalvotec.who.message.FavoriteEmojiFragment;

/**
 * 表情/表情回的根容器
 */
public class SmileysContainerFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {


    protected Bundle args;


    protected String uid;

    /**
     * Values travel in the fragment arguments, which the framework restores when it recreates the
     * fragment, so onCreate reads them again.
     */
    public static SmileysContainerFragment newInstance(String uid, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBundle("bundle", bundle);
        SmileysContainerFragment fragment = new SmileysContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            args = getArguments().getBundle("bundle");

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The buttons' ids are overwritten with 0 and 1, which are the only checkedId values
        // onCheckedChanged handles. This must happen before the check(0) call in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_smileys_container, null);
        RadioGroup tab = (RadioGroup) view.findViewById(R.id.tab);
        view.findViewById(R.id.emoji_smileys).setId(0);
        view.findViewById(R.id.emoji_favorite).setId(1);
        tab.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup tab = (RadioGroup) view.findViewById(R.id.tab);
        // Checking tab 0 fires onCheckedChanged, so the emoji fragment is shown as soon as the
        // view exists.
        tab.check(0);
        ((ImageView) getActivity().findViewById(R.id.open_smiley)).setImageResource(R.drawable.chat_keyboard);


    }

    @Override
    public void onDestroyView() {
        // The button is looked up again because the activity view may no longer contain it when
        // this runs.
        if (getActivity().findViewById(R.id.open_smiley) != null)
            ((ImageView) getActivity().findViewById(R.id.open_smiley)).setImageResource(R.drawable.keyboard_emoji);
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (checkedId == 0) {
            EmojiFragment myEmojiFromGifFragment = (EmojiFragment) fragmentManager.findFragmentByTag("emoji_smileys");
            if (myEmojiFromGifFragment == null) {
                myEmojiFromGifFragment = new EmojiFragment();
                fragmentManager.beginTransaction().add(myEmojiFromGifFragment, "emoji_smileys");
            }
            fragmentManager.beginTransaction().replace(R.id.smileys_layout, myEmojiFromGifFragment).commit();
        } else if (checkedId == 1){
            FavoriteEmojiFragment favoriteEmojiFragment= (FavoriteEmojiFragment) fragmentManager.findFragmentByTag("favorite");
            if(favoriteEmojiFragment==null){
                favoriteEmojiFragment=FavoriteEmojiFragment.newInstance(uid,args);
                fragmentManager.beginTransaction().add(favoriteEmojiFragment,"favorite");
            }
            fragmentManager.beginTransaction().replace(R.id.smileys_layout,favoriteEmojiFragment).commit();
        }
    }
}
